/*
 * Test host app. It component-scans com.mimevex.bi from its own package and names beans by full
 * class name. Its controller has one endpoint per case the tests check: the open ping, the current
 * user, @WithoutAuth, @HasMenu with two menus, SQL rewriting, the scope lookup, and /legacy
 * variants that use the auth.annotion annotations.
 */
package com.mimevex.bi;

import com.mimevex.bi.auth.AuthInterceptor;
import com.mimevex.bi.datapermission.PermissionConvertService;
import com.mimevex.bi.functionpermission.anno.HasMenu;
import com.mimevex.bi.functionpermission.anno.WithoutAuth;
import com.mimevex.bi.platform.PlatformFactory;
import com.mimevex.bi.platform.permissions.request.PermissionScopeRequest;
import com.mimevex.bi.platform.permissions.response.PermissionScopeResponse;
import com.mimevex.bi.user.beans.UserInfo;
import com.mimevex.bi.user.utils.RequestUserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * The host app of the tests: scans the library as an app would. AuthInterceptor is registered, as
 * an app may, on /legacy/**, a path that the properties exclude from AuthFilter and
 * FunctionPermissionInterceptor.
 */
@SpringBootApplication(nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class)
public class TestApp implements WebMvcConfigurer {

    @Bean
    public AuthInterceptor authInterceptor() {
        return new AuthInterceptor();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(authInterceptor()).addPathPatterns("/legacy/**");
    }

    @RestController
    public static class TestController {

        @Autowired
        private PermissionConvertService permissionConvertService;

        @GetMapping("/open/ping")
        public String ping() {
            return "pong";
        }

        /**
         * One method serves both guards' paths. The body is username@tenantId, for example
         * ann@1001, or bob@null for a cached user with no tenant.
         */
        @GetMapping({"/me", "/legacy/me"})
        public String me() {
            UserInfo user = RequestUserContext.get();
            // A guard must have set the user first. Every test that reaches this method sends a
            // token that is accepted.
            return user.getUsername() + "@" + user.getTenantId();
        }

        @WithoutAuth
        @GetMapping("/free")
        public String free() {
            return "free";
        }

        /**
         * Both names are passed to HasMenu. FunctionPermissionInterceptor decides whether one or
         * both must be held.
         */
        @HasMenu({"a", "b"})
        @GetMapping("/menus")
        public String menus() {
            return "menus";
        }

        @GetMapping("/sql")
        public String sql(@RequestParam String sql) {
            // dbId 7 and type mysql are fixed, so permissions keyed 7.orders apply to queries on
            // orders.
            return permissionConvertService.convertPermission("7", "mysql", sql);
        }

        @GetMapping("/scopes")
        public PermissionScopeResponse scopes(PermissionScopeRequest request) {
            return PlatformFactory.getInstance().getPermissionScopeOptions(request);
        }

        /**
         * Written fully qualified because this WithoutAuth shares its simple name with the
         * functionpermission one imported above. This is the one AuthInterceptor is tested with.
         */
        @com.mimevex.bi.auth.annotion.WithoutAuth
        @GetMapping("/legacy/free")
        public String legacyFree() {
            return "free";
        }

        /**
         * The legacy HasMenu. A user-center token carries only username and tenantId, so no menus,
         * and AuthInterceptorTest gets 401 here.
         */
        @com.mimevex.bi.auth.annotion.HasMenu("a")
        @GetMapping("/legacy/menus")
        public String legacyMenus() {
            return "menus";
        }
    }
}
