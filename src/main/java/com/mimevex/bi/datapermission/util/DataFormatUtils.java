/*
 * Helpers for writing a data-permission field into SQL: deciding whether a select type is a range,
 * and wrapping date or time fields in to_char.
 */
package com.mimevex.bi.datapermission.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据权限字段格式化
 */
public class DataFormatUtils {

    /**
     * 区间类型以 Range 结尾，如 standardRange、dateRange
     */
    public static boolean isRange(String selectType) {
        // endsWithIgnoreCase returns false for null, so a missing selectType counts as not a
        // range.
        return StringUtils.endsWithIgnoreCase(selectType, "Range");
    }

    /**
     * 日期或时间字段给定格式时按格式转为文本比较，否则原样返回字段
     */
    public static String formatRangeField(String field, String selectType, String fieldType, String fieldFormat) {
        if (StringUtils.containsAnyIgnoreCase(fieldType, "date", "time") && StringUtils.isNotEmpty(fieldFormat)) {
            // Single quotes in the format are doubled so it stays one SQL literal. For example,
            // field created with format yyyy-MM-dd gives to_char(created, 'yyyy-MM-dd').
            return "to_char(" + field + ", '" + fieldFormat.replace("'", "''") + "')";
        }
        return field;
    }
}
