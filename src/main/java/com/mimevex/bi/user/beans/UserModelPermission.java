/*
 * Nested data-permission types. For one table and field, a permission lists allowed values or
 * ranges, and each is tagged with a select type.
 */
package com.mimevex.bi.user.beans;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 用户模型数据权限
 */
public class UserModelPermission {

    /**
     * One restricted field of a real table. It is stored in UserInfo.permissionParamS under a
     * dbId.table key.
     */
    @Data
    public static class DataPermission implements Serializable {

        private String tableRealName;

        private String fieldRealName;

        private String fieldType;

        private String fieldFormat;

        private List<DataPermissionValue> dataPermissionValues;

        @Data
        public static class DataPermissionValue implements Serializable {

            /**
             * Decides the form of the condition. The tests use standardSelect for single or
             * comma-separated values, and standardRange, which DataFormatUtils.isRange treats as a
             * range because of its suffix.
             */
            private String selectType;

            private String value;

            private List<Range> ranges;

            @Data
            public static class Range implements Serializable {

                private String start;

                private String end;
            }
        }
    }
}
