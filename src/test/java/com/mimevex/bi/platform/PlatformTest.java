/*
 * Checks how each platform builds its outgoing role request and maps the response. roleService is
 * a mock HTTP server: each test queues one answer and then reads back the request that was sent.
 * From the same paging input, BiPlatform sends curPage, pageSize and roleName with X-Access-Token,
 * while UserCenterPlatform sends tenantId, page, row and roleName with x-app-token. Paging values
 * below 1 fall back to defaults. PlatformFactory picks the platform from the auth source of the
 * user in RequestUserContext.
 */
package com.mimevex.bi.platform;

import com.mimevex.bi.SecurityTestBase;
import com.mimevex.bi.platform.impl.BiPlatform;
import com.mimevex.bi.platform.impl.UserCenterPlatform;
import com.mimevex.bi.platform.impl.XplatPlatform;
import com.mimevex.bi.platform.permissions.request.PermissionScopeRequest;
import com.mimevex.bi.platform.permissions.response.PermissionScopeResponse;
import com.mimevex.bi.user.beans.UserInfo;
import com.mimevex.bi.user.utils.RequestUserContext;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlatformTest extends SecurityTestBase {

    @Test
    void biPlatformListsTheRolesOfTheBiRoleService() throws Exception {
        // pages comes as the string "3" and allCount as the number 5, yet both are read as ints.
        roleService.enqueue(new MockResponse().setBody("{\"result\":{\"datas\":[{\"roleId\":11,\"roleName\":\"Sales\"}],\"pages\":\"3\",\"allCount\":5}}"));
        String token = cacheUser(user("dave", AuthSource.BI_LOGIN));

        PermissionScopeResponse response = get("/scopes?pageNum=2&pageSize=1&keywords=Sa", PermissionScopeResponse.class, TOKEN_HEADER, token).getBody();

        // takeRequest returns null if nothing arrives within 5 seconds, which would make the next
        // line fail.
        RecordedRequest sent = roleService.takeRequest(5, TimeUnit.SECONDS);
        HttpUrl url = sent.getRequestUrl();
        assertEquals("/bi/roles", url.encodedPath());
        // The request's pageNum 2, pageSize 1 and keywords Sa go out as curPage, pageSize and
        // roleName.
        assertEquals(Arrays.asList("2", "1", "Sa"), Arrays.asList(url.queryParameter("curPage"), url.queryParameter("pageSize"), url.queryParameter("roleName")));
        assertEquals(token, sent.getHeader("X-Access-Token"));
        assertEquals("11", response.getList().get(0).getPermissionScopeCode());
        assertEquals("Sales", response.getList().get(0).getPermissionScopeName());
        // Page number and size echo the request (2, 1), while pages and total come from the answer
        // (3, 5) rather than from the one-item list.
        assertEquals(Arrays.asList(2, 1, 3, 5), Arrays.asList(response.getPage().getPageNum(), response.getPage().getPageSize(),
                response.getPage().getPages(), response.getPage().getTotal()));
    }

    @Test
    void userCenterPlatformListsTheRolesOfTheTenant() throws Exception {
        roleService.enqueue(new MockResponse().setBody("{\"result\":{\"content\":[{\"id\":\"r1\",\"name\":\"Finance\"}],\"totalPages\":1,\"totalElements\":1}}"));
        String token = userCenterToken("ann", 1001);

        PermissionScopeResponse response = get("/scopes?tenantId=1001&pageNum=2&pageSize=3&keywords=Fi", PermissionScopeResponse.class, TOKEN_HEADER, token).getBody();

        RecordedRequest sent = roleService.takeRequest(5, TimeUnit.SECONDS);
        HttpUrl url = sent.getRequestUrl();
        assertEquals("/usercenter/roles", url.encodedPath());
        // For the user center, pageNum is sent as page and pageSize as row, and the tenant is
        // passed along as tenantId.
        assertEquals(Arrays.asList("1001", "2", "3", "Fi"), Arrays.asList(url.queryParameter("tenantId"), url.queryParameter("page"),
                url.queryParameter("row"), url.queryParameter("roleName")));
        // The token goes in x-app-token here instead of X-Access-Token.
        assertEquals(token, sent.getHeader("x-app-token"));
        assertEquals("r1", response.getList().get(0).getPermissionScopeCode());
        // 2 and 3 echo the request; 1 and 1 come from totalPages and totalElements.
        assertEquals(Arrays.asList(2, 3, 1, 1), Arrays.asList(response.getPage().getPageNum(), response.getPage().getPageSize(),
                response.getPage().getPages(), response.getPage().getTotal()));
    }

    @Test
    void pagingBelow1Becomes1And20AndANon2xxAnswerSurfacesAsRuntimeException() throws Exception {
        // The body is well formed, so the exception can only come from the 500 status.
        roleService.enqueue(new MockResponse().setResponseCode(500).setBody("{\"result\":{\"datas\":[],\"pages\":0,\"allCount\":0}}"));
        UserInfo user = user("dave", AuthSource.BI_LOGIN);
        user.setAccessToken("dave-token");
        RequestUserContext.set(user);
        PermissionScopeRequest request = new PermissionScopeRequest();
        // pageNum is left unset and pageSize is negative, so both must fall back to their
        // defaults.
        request.setPageSize(-5);

        assertThrows(RuntimeException.class, () -> PlatformFactory.getInstance().getPermissionScopeOptions(request));
        // The request is still sent before the exception, so the defaults can be read off it.
        HttpUrl url = roleService.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        // The unset pageNum becomes 1 and -5 becomes 20.
        assertEquals(Arrays.asList("1", "20"), Arrays.asList(url.queryParameter("curPage"), url.queryParameter("pageSize")));
    }

    @Test
    void thePlatformBeanIsPickedByTheUsersAuthSource() {
        UserInfo user = user("erin", AuthSource.USER_CENTER);
        user.setRoles(Arrays.asList("r1", "r2"));
        RequestUserContext.set(user);
        BasePlatform platform = PlatformFactory.getInstance();

        assertTrue(platform instanceof UserCenterPlatform);
        // The user center's scope function returns the user's own roles, here r1 and r2.
        assertEquals(user.getRoles(), platform.getUserPermissionScopeFunction().apply(user));
        // Once the context user changes, the next getInstance returns another platform, so the
        // factory reads the context on each call.
        RequestUserContext.set(user("frank", AuthSource.BI_LOGIN));
        assertTrue(PlatformFactory.getInstance() instanceof BiPlatform);
        // XPLAT gives its platform straight from the AuthSource constant, with no user needed.
        assertTrue(AuthSource.XPLAT.getPlatform() instanceof XplatPlatform);
    }
}
