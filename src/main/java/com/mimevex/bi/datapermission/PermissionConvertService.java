package com.mimevex.bi.datapermission;

/**
 * Returns the given SQL with the caller's data-permission conditions added.
 */
public interface PermissionConvertService {

    /**
     * 转换权限
     *
     * @param dbId   数据库ID
     * @param dbType 数据库类型
     * @param sql    SQL
     * @return SQL
     */
    String convertPermission(String dbId, String dbType, String sql);

}
