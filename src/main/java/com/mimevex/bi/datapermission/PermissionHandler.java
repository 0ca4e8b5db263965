package com.mimevex.bi.datapermission;

import com.mimevex.bi.datapermission.beans.QueryFilterGroupBean;
import com.mimevex.bi.user.beans.UserModelPermission;

import java.util.List;

/**
 * 权限组件
 *
 */
public interface PermissionHandler {


    /**
     * 获取权限键
     *
     * @param dbId      数据库ID
     * @param tableName 表名
     * @return 键
     */
    String getPermissionKey(String dbId, String tableName);

    /**
     * 获取用户权限
     *
     * @param dataPermissions 用户权限原始值
     * @return 条件组
     */
    List<QueryFilterGroupBean> getUserPermissions(List<UserModelPermission.DataPermission> dataPermissions);

}
