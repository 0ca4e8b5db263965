/*
 * Rewrites a read-only SQL query so that it returns only rows the current request's user may see.
 * convertPermission parses the SQL with Druid to collect its tables, looks up each table's data
 * permissions in the user context under a key built by PermissionHandler, and asks the handler to
 * turn them into filter groups. Each group is rendered as one bracketed OR expression and added to
 * the statement through Druid's SQLUtils.addCondition. The groups are applied one at a time, each
 * to the result of the previous one. Statements that use a table for anything other than select
 * are rejected.
 */
package com.mimevex.bi.datapermission.impl;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.dialect.postgresql.visitor.PGSchemaStatVisitor;
import com.alibaba.druid.stat.TableStat;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.mimevex.bi.datapermission.PermissionConvertService;
import com.mimevex.bi.datapermission.PermissionHandler;
import com.mimevex.bi.datapermission.beans.QueryFilterBean;
import com.mimevex.bi.datapermission.beans.QueryFilterGroupBean;
import com.mimevex.bi.datapermission.beans.QueryFilterRangeBean;
import com.mimevex.bi.user.beans.UserModelPermission;
import com.mimevex.bi.user.utils.RequestUserContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PermissionConvertServiceImpl implements PermissionConvertService {

    /**
     * Supplies both the permission lookup key and the conversion of raw permissions into filter
     * groups; the key format must match the keys in the user's permission map.
     */
    @Autowired
    private PermissionHandler permissionHandler;


    /**
     * Order matters: dbType and the parsed table set are checked before the user context is read,
     * so malformed or non-select SQL fails even for a user with no permissions.
     */
    @Override
    public String convertPermission(String dbId, String dbType, String sql) {
        //判断dbType字段是否为空，否则抛出异常
        if (StringUtils.isEmpty(dbType)) {
            throw new RuntimeException("数据库配置错误");
        }
        Set<String> tables = getTables(sql, dbType);
        //获取SQL语句中的表，如果不存在则抛出异常
        if (CollectionUtils.isEmpty(tables)) {
            throw new RuntimeException("SQL语句错误");
        }

        //获取用户信息
        Map<String, List<UserModelPermission.DataPermission>> permissionsMap = RequestUserContext.get().getPermissionParamS();
        //如果传入的用户权限是空则不做任何处理
        if (CollectionUtils.isEmpty(permissionsMap)) {
            // A user with no permissions configured at all gets the query back unfiltered.
            return sql;
        }

        List<UserModelPermission.DataPermission> permissions = Lists.newArrayList();
        for (String table : tables) {
            // Permissions from every table in the query are pooled into one list; with the shown
            // handler, dbId "7" and table "orders" look up key "7.orders". Tables with no entry
            // contribute nothing.
            List<UserModelPermission.DataPermission> permissionTemp = permissionsMap.get(permissionHandler.getPermissionKey(dbId, table));
            if (!CollectionUtils.isEmpty(permissionTemp)) {
                permissions.addAll(permissionTemp);
            }
        }
        // If none of the query's tables has permissions, the SQL is returned exactly as given.
        if (!CollectionUtils.isEmpty(permissions)) {
            //获取权限配置的易于转换的类
            List<QueryFilterGroupBean> userPermissions = permissionHandler.getUserPermissions(permissions);
            //对SQL进行转换
            sql = addConditions(sql, userPermissions, dbType);
        }
        return sql;
    }

    /**
     * 向SQL添加多个条件
     *
     * @param sql              SQL语句
     * @param queryFilterGroupBeans 条件
     * @param dbType           数据库类型
     * @return 转换后的SQL
     */
    private String addConditions(String sql, List<QueryFilterGroupBean> queryFilterGroupBeans, String dbType) {
        // Each group is applied to the output of the previous one, so the final SQL carries one
        // added condition per non-empty group, in list order.
        String sqlTemp = sql;
        for (QueryFilterGroupBean queryFilterGroupBean : queryFilterGroupBeans) {
            sqlTemp = addCondition(sqlTemp, queryFilterGroupBean, dbType);
        }
        return sqlTemp;
    }

    /**
     * 向SQL添加一个条件
     *
     * @param sql                   SQL语句
     * @param queryFilterGroupBean 条件
     * @param dbType                数据库类型
     * @return 转换后的SQL
     */
    private String addCondition(String sql, QueryFilterGroupBean queryFilterGroupBean, String dbType) {
        // A group with no beans leaves the SQL untouched, for example one whose values were all
        // skipped by the handler.
        List<QueryFilterBean> queryFilterBeans = queryFilterGroupBean.getQueryFilterBeans();
        if (CollectionUtils.isEmpty(queryFilterBeans)) {
            return sql;
        }
        // 组装条件
        StringBuilder condtionTemp = new StringBuilder();
        condtionTemp.append("( ");
        // This is the length of the bare "( " prefix, which is 2; it is used below to tell whether
        // any bean has written text yet.
        int emptyLength = condtionTemp.length();
        int size = queryFilterBeans.size();
        for (int i = 0; i < size; i++) {
            QueryFilterBean queryFilterBean = queryFilterBeans.get(i);
            String field = queryFilterBean.getField();
            int beanStart = condtionTemp.length();
            // 添加值参数到条件中
            List<Object> values = queryFilterBean.getValues();
            boolean previousHasValue = false;
            if (!CollectionUtils.isEmpty(values)) {
                previousHasValue = true;
                addValues(condtionTemp, field, values);
            }
            // 添加区间参数到条件中
            List<QueryFilterRangeBean> ranges = queryFilterBean.getRanges();
            if (!CollectionUtils.isEmpty(ranges)) {
                // Only the first bean passes on whether it wrote a values clause, and that flag
                // tells addRanges to put an OR before its first range.
                addRanges(condtionTemp,field,i==0? previousHasValue:false,ranges);
            }
            // Beans are OR-ed within a group; a bean that writes no text adds no OR.
            if (beanStart > emptyLength && condtionTemp.length() > beanStart) {
                condtionTemp.insert(beanStart, " OR ");
            }
        }
        // A group whose beans write no text adds nothing.
        if (condtionTemp.length() == emptyLength) {
            return sql;
        }
        condtionTemp.append(" )");
        // An example of group text is "( t.f = 'a' OR ( t.d >= '1' AND t.d <= '5' ) )". Druid
        // parses the SQL in the lower-cased dialect and adds this text to the statement's WHERE
        // clause.
        return SQLUtils.addCondition(sql, condtionTemp.toString(), dbType.toLowerCase());
    }

    /**
     * Writes each range as "( field >= 'start' AND field <= 'end' )", dropping whichever bound is
     * null or empty; isFirst controls whether an OR precedes the next range written.
     */
    private void addRanges(StringBuilder condtionTemp,String field, boolean isFirst,List<QueryFilterRangeBean> ranges ){
        for (int i = 0; i < ranges.size(); i++) {
            QueryFilterRangeBean range = ranges.get(i);
            StringBuilder rangTemp = new StringBuilder();
            if (notEmpty(range.getStart())) {
                rangTemp.append(field);
                rangTemp.append(" >= ");
                rangTemp.append("'");
                rangTemp.append(escapeValue(range.getStart()));
                rangTemp.append("'");
            }
            if (notEmpty(range.getEnd())) {
                if (rangTemp.length() > 0) {
                    rangTemp.append(" AND ");
                }
                rangTemp.append(field);
                rangTemp.append(" <= ");
                rangTemp.append("'");
                rangTemp.append(escapeValue(range.getEnd()));
                rangTemp.append("'");
            }
            // 不给没有区间的条件分配权限
            if (rangTemp.length() == 0) {
                continue;
            }
            // Separates the range from a values clause or a range written earlier for the same bean.
            if (isFirst){
                condtionTemp.append(" OR ");
            }
            condtionTemp.append("( ");
            condtionTemp.append(rangTemp);
            condtionTemp.append(" )");
            // After one range is written, every later range of this bean is joined with OR.
            isFirst = true;
        }
    }

    /**
     * One value gives "field = 'v'"; several give "field IN ( 'a','b' )".
     */
    private void addValues(StringBuilder condtionTemp, String field, List<Object> values) {
        condtionTemp.append(field);
        if (values.size() == 1) {
            condtionTemp.append(" = ");
            condtionTemp.append("'");
            condtionTemp.append(escapeValue(values.get(0)));
            condtionTemp.append("'");
        } else {
            condtionTemp.append(" IN ");
            condtionTemp.append("( ");
            for (Object value : values) {
                condtionTemp.append("'");
                condtionTemp.append(escapeValue(value));
                condtionTemp.append("'");
                condtionTemp.append(",");
            }
            // Removes the trailing comma after the last value; values is never empty here because
            // the caller checks it.
            condtionTemp.setLength(condtionTemp.length()-1);
            condtionTemp.append(" )");
        }
    }

    // 转义单引号，防止值破坏SQL字符串字面量
    private String escapeValue(Object value) {
        // Doubling single quotes keeps a value such as it's inside its literal, written as
        // 'it''s'.
        return String.valueOf(value).replace("'", "''");
    }

    private boolean notEmpty(Object obj) {
        // Only null and the empty string count as empty, so a whitespace-only bound is still
        // written.
        return obj != null && !"".equals(obj);
    }

    /**
     * Collects the names of all tables referenced across every statement in the SQL. The input is
     * parsed in the given dialect, but each statement is walked with Druid's PostgreSQL schema
     * visitor.
     */
    private Set<String> getTables(String sql, String databaseType) {
        List<SQLStatement> stmtList = SQLUtils.parseStatements(sql, databaseType.toLowerCase());
        Set<String> tables = Sets.newHashSet();
        for (SQLStatement stmt : stmtList) {
            PGSchemaStatVisitor visitor = new PGSchemaStatVisitor();
            stmt.accept(visitor);
            //获取表名
            Map<TableStat.Name, TableStat> tabmap = visitor.getTables();
            for (Map.Entry<TableStat.Name, TableStat> tableStatEntry : tabmap.entrySet()) {
                String tableName = tableStatEntry.getKey().getName();
                //获取表的操作类型
                String stat = tableStatEntry.getValue().toString();
                // Each table's operation text must equal "select", ignoring case; otherwise the
                // whole conversion fails with an exception.
                if (!StringUtils.equalsAnyIgnoreCase("select", stat)) {
                    throw new RuntimeException("SQL语句中包含非查询语句");
                }
                tables.add(tableName);
            }
        }
        return tables;
    }
}
