/*
 * Three text fields, description, label and list title, that describe the distribution method.
 */
package com.mimevex.bi.platform.permissions.response;

import lombok.Data;

/**
 * 权限下发方式
 */
@Data
public class PermissionDistributionMethodResponse {

    private String description;

    private String label;

    private String listTitle;
}
