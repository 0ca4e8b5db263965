/*
 * Turns a user's model data permissions into query filter groups. It builds one group per
 * permission entry and, inside it, one filter per permission value, skipping values equal to ALL.
 * Values of a standard type become comma-split value lists, and range types become a formatted
 * field expression with start/end pairs. The class is a stateless Spring component, and its key
 * method only joins a database id and a table name.
 */
package com.mimevex.bi.auth.permission.impl;

import com.google.common.collect.Lists;
import com.mimevex.bi.datapermission.beans.QueryFilterBean;
import com.mimevex.bi.datapermission.beans.QueryFilterGroupBean;
import com.mimevex.bi.datapermission.beans.QueryFilterRangeBean;
import com.mimevex.bi.auth.permission.PermissionHandler;
import com.mimevex.bi.datapermission.util.DataFormatUtils;
import com.mimevex.bi.user.beans.UserModelPermission;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 用户权限
 */
@Component
public class PermissionHandlerImpl implements PermissionHandler {

    /**
     * Database id "db1" and table "orders" give "db1.orders"; a null part is concatenated as the
     * text "null".
     */
    @Override public String getPermissionKey(String databaseId, String tableRealName) {
        return databaseId + "." + tableRealName;
    }

    @Override public List<QueryFilterGroupBean> getUserPermissions(List<UserModelPermission.DataPermission> models) {
        List<QueryFilterGroupBean> retList = Lists.newArrayList();
        // A null or empty input yields a new empty list, never null.
        if (CollectionUtils.isEmpty(models)) {
            return retList;
        }
        for (UserModelPermission.DataPermission item : models) {
            String dimTable = item.getTableRealName();
            String field = item.getFieldRealName();
            String fieldType = item.getFieldType();
            String fieldFormat = item.getFieldFormat();

            // The group is added even if every value is skipped, leaving it with an empty filter
            // list.
            QueryFilterGroupBean queryFilterGroupBean = new QueryFilterGroupBean();
            queryFilterGroupBean.setFieldRealName(field);
            queryFilterGroupBean.setTableRealName(dimTable);
            // This list is initialised so the add below has a list to append to.
            queryFilterGroupBean.setQueryFilterBeans(Lists.<QueryFilterBean>newArrayList());
            for (UserModelPermission.DataPermission.DataPermissionValue dataPermissionValue : item.getDataPermissionValues()) {
                QueryFilterBean retBean = new QueryFilterBean();
                retBean.setTableName(dimTable);
                String type = dataPermissionValue.getSelectType();
                String value = dataPermissionValue.getValue();

                //如果是权限ALL, 则忽略
                if ("ALL".equalsIgnoreCase(value)) {
                    continue;
                }
                String fieldExpression = null;

                // "standardSelect" matches in any case, but "standardText" matches only exactly.
                // The split does no trimming: "A, B" gives "A" and " B".
                if ("standardSelect".equalsIgnoreCase(type) || "standardText".equals(type)) {
                    fieldExpression = dimTable + "." + field;
                    retBean.setValues(Lists.newArrayList(value.split(",")));
                } else if (DataFormatUtils.isRange(type)) {
                    fieldExpression = DataFormatUtils.formatRangeField(dimTable + "." + field, type, fieldType, fieldFormat);
                    List<QueryFilterRangeBean> ranges = Lists.newArrayList();
                    // Null or empty ranges still set an empty range list on the filter.
                    if (!CollectionUtils.isEmpty(dataPermissionValue.getRanges())) {
                        for (UserModelPermission.DataPermission.DataPermissionValue.Range eachRange : dataPermissionValue.getRanges()) {
                            QueryFilterRangeBean range = new QueryFilterRangeBean();
                            range.setStart(eachRange.getStart());
                            range.setEnd(eachRange.getEnd());
                            ranges.add(range);
                        }
                    }
                    retBean.setRanges(ranges);
                }
                // For a type that is neither standard nor range, the field stays null and the
                // filter is still added, with no values or ranges.
                retBean.setField(fieldExpression);

                queryFilterGroupBean.getQueryFilterBeans().add(retBean);
            }
            retList.add(queryFilterGroupBean);
        }
        return retList;
    }
}
