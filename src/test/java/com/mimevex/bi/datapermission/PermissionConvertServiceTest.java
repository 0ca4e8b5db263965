/*
 * Checks how PermissionConvertService rewrites SELECT SQL with the user's data permissions, looked
 * up by the key dbId.table. Values become = or IN, and ranges become >= and <= bounds. A field's
 * conditions are ORed inside parentheses and ANDed onto any existing WHERE. Values of ALL in any
 * case, select types that write nothing, and tables without an entry leave the SQL unchanged.
 * Non-SELECT SQL, SQL without a table and an empty dbType throw.
 */
package com.mimevex.bi.datapermission;

import com.mimevex.bi.SecurityTestBase;
import com.mimevex.bi.platform.AuthSource;
import com.mimevex.bi.user.beans.UserInfo;
import com.mimevex.bi.user.beans.UserModelPermission.DataPermission;
import com.mimevex.bi.user.beans.UserModelPermission.DataPermission.DataPermissionValue;
import com.mimevex.bi.user.beans.UserModelPermission.DataPermission.DataPermissionValue.Range;
import com.mimevex.bi.user.utils.RequestUserContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PermissionConvertServiceTest extends SecurityTestBase {

    /**
     * A single unaliased table, so conditions are qualified with the table name orders.
     */
    private static final String SQL = "select * from orders";

    @Autowired
    private PermissionConvertService service;

    @Test
    void addsTheUsersDataPermissionsToSelectSql() {
        UserInfo user = user("carol", AuthSource.BI_LOGIN);
        user.setPermissionParamS(permissions("7.orders", permission(value("standardSelect", "north"))));

        // Full HTTP path: the user is cached under a token and the SQL is sent to /sql, whose
        // fixed dbId 7 makes the key 7.orders match.
        String sql = get("/sql?sql=" + SQL, String.class, TOKEN_HEADER, cacheUser(user)).getBody();

        // Rewritten SQL comes back reformatted, with uppercase keywords and newlines, so expected
        // strings include that layout.
        assertEquals("SELECT *\nFROM orders\nWHERE orders.region = 'north'", sql);
    }

    @Test
    void valuesGiveEqualsOrInAndRangesGiveBoundsOrEdWithinAGroup() {
        // Trace: it's becomes 'it''s'. a,b becomes IN ('a', 'b'). Range 1 to 9 becomes a >= '1'
        // AND <= '9' pair. Range null to 20 writes only <= '20'. The four are ORed inside
        // parentheses and ANDed after amount > 10.
        String sql = convert(SQL + " where amount > 10", permissions("7.orders", permission(value("standardSelect", "it's"),
                value("standardSelect", "a,b"), value("standardRange", null, range("1", "9"), range(null, "20")))));

        assertEquals("SELECT *\nFROM orders\nWHERE amount > 10\n\tAND (orders.region = 'it''s'\n\t\tOR orders.region IN ('a', 'b')\n"
                + "\t\tOR (orders.region >= '1'\n\t\t\tAND orders.region <= '9')\n\t\tOR orders.region <= '20')", sql);
    }

    @Test
    void aRangeOrAValueThatWritesNoTextAddsNoOr() {
        // A range with both ends null writes nothing. Only the 1 to 9 range remains, and being
        // alone it gets no OR and no outer parentheses.
        assertEquals("SELECT *\nFROM orders\nWHERE orders.region >= '1'\n\tAND orders.region <= '9'",
                convert(permissions("7.orders", permission(value("standardRange", null, range("1", "9"), range(null, null))))));
        // A standardRange value with no ranges adds nothing, leaving only the north equality.
        assertEquals("SELECT *\nFROM orders\nWHERE orders.region = 'north'",
                convert(permissions("7.orders", permission(value("standardRange", null), value("standardSelect", "north")))));
        // fuzzySelect writes no condition here. The SQL then comes back exactly as given, without
        // reformatting.
        assertEquals(SQL, convert(permissions("7.orders", permission(value("fuzzySelect", "x")))));
    }

    @Test
    void allIsIgnored() {
        // An ALL value drops the condition. Lowercase all is skipped too, as the next check shows
        // with north left alone.
        assertEquals(SQL, convert(permissions("7.orders", permission(value("standardSelect", "ALL")))));
        assertEquals("SELECT *\nFROM orders\nWHERE orders.region = 'north'",
                convert(permissions("7.orders", permission(value("standardSelect", "all"), value("standardSelect", "north")))));
    }

    @Test
    void tablesWithoutAnEntryOrNoPermissionMapLeaveTheSqlUnchanged() {
        // Permissions under 7.customers do not touch a query on orders, and a null map changes
        // nothing.
        assertEquals(SQL, convert(permissions("7.customers", permission(value("standardSelect", "north")))));
        assertEquals(SQL, convert(null));
    }

    @Test
    void refusesNonSelectSqlSqlWithoutATableAndAnEmptyDbType() {
        // An empty user is set so that each failure comes from the SQL or the dbType, not from a
        // missing user.
        RequestUserContext.set(new UserInfo());

        assertThrows(RuntimeException.class, () -> service.convertPermission("7", "mysql", "update orders set region = 'x'"));
        // select 1 names no table, so it is refused just like an update statement.
        assertThrows(RuntimeException.class, () -> service.convertPermission("7", "mysql", "select 1"));
        assertThrows(RuntimeException.class, () -> service.convertPermission("7", "", SQL));
    }

    private String convert(Map<String, List<DataPermission>> permissions) {
        return convert(SQL, permissions);
    }

    private String convert(String sql, Map<String, List<DataPermission>> permissions) {
        // Sets the user on this thread directly, without HTTP. SecurityTestBase clears it after
        // each test.
        UserInfo user = new UserInfo();
        user.setPermissionParamS(permissions);
        RequestUserContext.set(user);
        return service.convertPermission("7", "mysql", sql);
    }

    private static Map<String, List<DataPermission>> permissions(String key, DataPermission permission) {
        return Collections.singletonMap(key, Collections.singletonList(permission));
    }

    private static DataPermission permission(DataPermissionValue... values) {
        DataPermission permission = new DataPermission();
        // Every permission targets orders.region, which is why the expected conditions read
        // orders.region.
        permission.setTableRealName("orders");
        permission.setFieldRealName("region");
        permission.setDataPermissionValues(Arrays.asList(values));
        return permission;
    }

    private static DataPermissionValue value(String selectType, String value, Range... ranges) {
        DataPermissionValue permissionValue = new DataPermissionValue();
        permissionValue.setSelectType(selectType);
        permissionValue.setValue(value);
        // No ranges gives an empty list, not null.
        permissionValue.setRanges(Arrays.asList(ranges));
        return permissionValue;
    }

    private static Range range(String start, String end) {
        Range range = new Range();
        range.setStart(start);
        range.setEnd(end);
        return range;
    }
}
