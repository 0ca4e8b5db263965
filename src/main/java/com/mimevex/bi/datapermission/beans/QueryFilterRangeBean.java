/*
 * Holds a start bound and an end bound as untyped Objects.
 */
package com.mimevex.bi.datapermission.beans;

import lombok.Data;

/**
 * 查询区间
 */
@Data
public class QueryFilterRangeBean {

    private Object start;

    private Object end;
}
