/*
 * Turns a user's raw data-permission records into filter groups that the SQL converter can render,
 * and builds the lookup key under which those records are stored. Each record becomes one group
 * for its table and field. Each of its permission values becomes one filter bean holding either a
 * list of literal values or a list of ranges.
 */
package com.mimevex.bi.datapermission.impl;

import com.google.common.collect.Lists;
import com.mimevex.bi.datapermission.PermissionHandler;
import com.mimevex.bi.datapermission.beans.QueryFilterBean;
import com.mimevex.bi.datapermission.beans.QueryFilterGroupBean;
import com.mimevex.bi.datapermission.beans.QueryFilterRangeBean;
import com.mimevex.bi.datapermission.util.DataFormatUtils;
import com.mimevex.bi.user.beans.UserModelPermission;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class PermissionHandlerImpl implements PermissionHandler {

    @Override
    public String getPermissionKey(String dbId, String tableRealName) {
        // This is a plain dbId.table join, so "7" and "orders" give "7.orders"; it must match how
        // the user's permission map is keyed.
        return dbId + "." + tableRealName;
    }


    @Override
    public List<QueryFilterGroupBean> getUserPermissions(List<UserModelPermission.DataPermission> dataPermissions) {
        // Empty or null input yields an empty list, which the converter treats as nothing to add.
        List<QueryFilterGroupBean> retList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(dataPermissions)) {
            return retList;
        }
        for (UserModelPermission.DataPermission item : dataPermissions) {
            String dimTable = item.getTableRealName();
            String field = item.getFieldRealName();
            String fieldType = item.getFieldType();
            String fieldFormat = item.getFieldFormat();
            // A group is added even if all of its values are skipped; the converter then ignores
            // it because its bean list is empty.
            QueryFilterGroupBean queryFilterGroupBean = new QueryFilterGroupBean();
            queryFilterGroupBean.setFieldRealName(field);
            queryFilterGroupBean.setTableRealName(dimTable);
            queryFilterGroupBean.setQueryFilterBeans(Lists.<QueryFilterBean>newArrayList());
            for (UserModelPermission.DataPermission.DataPermissionValue dataPermissionValue : item.getDataPermissionValues()) {
                QueryFilterBean retBean = new QueryFilterBean();
                retBean.setTableName(dimTable);
                String type = dataPermissionValue.getSelectType();
                String value = dataPermissionValue.getValue();
                // An ALL value, in any case, places no restriction, so no bean is created for it.
                if ("ALL".equalsIgnoreCase(value)) {
                    continue;
                }
                String fieldExpression = null;
                // standardSelect matches in any case, but standardText matches only exactly. The
                // value is split on commas, so "a,b" becomes two values and the converter writes
                // an IN list.
                if ("standardSelect".equalsIgnoreCase(type) || "standardText".equals(type)) {
                    fieldExpression = dimTable + "." + field;
                    retBean.setValues(Lists.newArrayList(value.split(",")));
                } else if (DataFormatUtils.isRange(type)) {
                    // Range types get their field expression from DataFormatUtils, and each stored
                    // range keeps its start and end as given; the converter later omits a missing
                    // bound.
                    fieldExpression = DataFormatUtils.formatRangeField(dimTable + "." + field, type, fieldType, fieldFormat);
                    List<QueryFilterRangeBean> ranges = Lists.newArrayList();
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
                // For any other select type the field stays null and the bean has neither values
                // nor ranges, so the converter writes no text for it.
                retBean.setField(fieldExpression);
                queryFilterGroupBean.getQueryFilterBeans().add(retBean);
            }
            retList.add(queryFilterGroupBean);
        }
        return retList;
    }

}
