/*
 * Exposes HTTP endpoints that exercise the library from a host app: an open ping, the current
 * request user, SQL rewriting through the data-permission service, and the platform's permission
 * scope and distribution queries. Each endpoint only delegates, and the user is read from
 * RequestUserContext for the current request.
 */
package com.mimevex.bi.example;

import com.mimevex.bi.datapermission.PermissionConvertService;
import com.mimevex.bi.functionpermission.anno.HasMenu;
import com.mimevex.bi.functionpermission.anno.WithoutAuth;
import com.mimevex.bi.platform.PlatformFactory;
import com.mimevex.bi.platform.permissions.request.PermissionScopeRequest;
import com.mimevex.bi.platform.permissions.response.PermissionDistributionMethodResponse;
import com.mimevex.bi.platform.permissions.response.PermissionScopeResponse;
import com.mimevex.bi.user.beans.UserInfo;
import com.mimevex.bi.user.utils.RequestUserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    @Autowired
    private PermissionConvertService permissionConvertService;

    @WithoutAuth
    @GetMapping("/open/ping")
    public String ping() {
        return "pong";
    }

    @GetMapping("/me")
    public UserInfo me() {
        return RequestUserContext.get();
    }

    /**
     * Only users whose menus include report may have SQL rewritten.
     */
    @HasMenu("report")
    @GetMapping("/sql")
    public String sql(@RequestParam String dbId, @RequestParam String dbType, @RequestParam String sql) {
        // The rewritten SQL is returned as text and is not executed here.
        return permissionConvertService.convertPermission(dbId, dbType, sql);
    }

    @GetMapping("/scopes")
    public PermissionScopeResponse scopes(PermissionScopeRequest request) {
        return PlatformFactory.getInstance().getPermissionScopeOptions(request);
    }

    @GetMapping("/distribution")
    public PermissionDistributionMethodResponse distribution() {
        // The platform's distribution method is turned into the label, description and list-title
        // DTO by toResponse.
        return PlatformFactory.getInstance().getPermissionDistributionMethod().toResponse();
    }
}
