/*
 * Ties a list of conditions to one real table name and one real field name.
 */
package com.mimevex.bi.datapermission.beans;

import java.util.List;

import lombok.Data;

/**
 * 查询条件组，组内条件以 OR 连接
 */
@Data
public class QueryFilterGroupBean {

    private String tableRealName;

    private String fieldRealName;

    private List<QueryFilterBean> queryFilterBeans;
}
