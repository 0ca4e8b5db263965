package com.mimevex.bi.auth.permission;

import com.mimevex.bi.datapermission.beans.QueryFilterGroupBean;
import com.mimevex.bi.user.beans.UserModelPermission;

import java.util.List;

/**
 * 权限处理
 */
public interface PermissionHandler {

    /**
     * 构造数据权限KEY
     *
     * @param databaseId database ID
     * @param tableRealName 表名
     * @return Key
     */
    String getPermissionKey(String databaseId, String tableRealName);

    /**
     * 获取用户数据权限
     *
     * @param models 模型数据权限
     * @return 数据权限查询
     */
    List<QueryFilterGroupBean> getUserPermissions(List<UserModelPermission.DataPermission> models);
}
