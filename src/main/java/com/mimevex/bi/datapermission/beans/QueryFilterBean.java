/*
 * One filter condition on a table field: listed values, value ranges, or both, to match.
 */
package com.mimevex.bi.datapermission.beans;

import java.util.List;

import lombok.Data;

/**
 * 查询条件
 */
@Data
public class QueryFilterBean {

    private String tableName;

    private String field;

    private List<Object> values;

    private List<QueryFilterRangeBean> ranges;
}
