/*
 * Spring MVC interceptor that gates controller methods before they run. preHandle lets through
 * static pages, handlers that are not HandlerMethods, and methods or classes marked WithoutAuth.
 * Otherwise it tries each AuthEncryptionInterface bean, collected once in afterPropertiesSet,
 * until one decodes a user from the request. With no user it sets 401 and stops the request; with
 * a user it stores it in RequestUserContext and, if the method carries HasMenu, requires every
 * listed menu.
 */
package com.mimevex.bi.auth;

import com.mimevex.bi.auth.annotion.HasMenu;
import com.mimevex.bi.auth.annotion.WithoutAuth;
import com.mimevex.bi.auth.encryptions.AuthEncryptionInterface;
import com.mimevex.bi.web.utils.RequestUrlUtils;
import com.mimevex.bi.web.utils.ApplicationContextHolder;
import com.mimevex.bi.user.beans.UserInfo;
import com.mimevex.bi.user.utils.RequestUserContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 登录拦截器
 *
 */
public class AuthInterceptor implements HandlerInterceptor, InitializingBean {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthInterceptor.class);
    /**
     * Filled in afterPropertiesSet from the AuthEncryptionInterface beans, in the order of the map
     * getBeansOfType returns; preHandle iterates it, so it must be set before requests arrive.
     */
    private List<AuthEncryptionInterface> authEncryptionInterfaces;
    @Autowired
    private ApplicationContextHolder applicationContextHolder;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        // Checked on the raw URI before the handler is inspected, so static requests never reach
        // token decoding.
        boolean isStaticPage = RequestUrlUtils.isStaticPage(request.getRequestURI());
        if (isStaticPage) {
            return true;
        }
        HandlerMethod handlerMethod = null;
        //类型判断
        if (handler instanceof HandlerMethod) {
            //转化
            handlerMethod = (HandlerMethod) handler;
            WithoutAuth withoutAuth = handlerMethod.getMethodAnnotation(WithoutAuth.class);
            //判断是否在需要登录的方法的头上加注解:WithoutAuth
            if (withoutAuth != null || handlerMethod.getBeanType().isAnnotationPresent(WithoutAuth.class)) {
                return true;
            }
            //如果头上没有WithouAuth方法：则是正常need auth的方法
            UserInfo authorizedUserInfo = null;
            // The first decoder returning a non-null user wins; a null result or a thrown
            // exception (logged with the decoder class) moves on to the next, e.g. A throws, B
            // returns a user, B's user is used.
            for (AuthEncryptionInterface authEncryptionInterface : authEncryptionInterfaces) {
                try {
                    authorizedUserInfo = authEncryptionInterface.decode(request);
                    if (authorizedUserInfo == null) {
                        continue;
                    }
                    break;
                } catch (Exception e) {
                    LOGGER.info("Parse Token Error:" + authEncryptionInterface.getClass());
                }
            }

            // Reached when every decoder returned null or threw, or no decoder beans exist.
            if (authorizedUserInfo == null) {
                noAuth(response);
                return false;
            }
            // Set before the menu check, so the user is stored even when the menu check then
            // rejects.
            RequestUserContext.set(authorizedUserInfo);
            HasMenu hasMenu = handlerMethod.getMethodAnnotation(HasMenu.class);
            // An empty HasMenu value, which is the default, means a logged-in user is enough.
            if (hasMenu != null && hasMenu.value() != null && hasMenu.value().length != 0) {
                if (CollectionUtils.isEmpty(authorizedUserInfo.getMenus())) {
                    noAuth(response);
                    return false;
                }

                //所需的每个菜单权限都必须拥有
                boolean result = true;
                // Scans required menus from last to first and stops at the first missing one; e.g.
                // value {"a","b"} with menus ["a"] fails on "b", sets 401 and returns false.
                for (int i = hasMenu.value().length - 1; i >= 0; i--) {
                    String needPermission = hasMenu.value()[i];
                    if (!authorizedUserInfo.getMenus().contains(needPermission)) {
                        noAuth(response);
                        result = false;
                        break;
                    }
                }
                // False stops the handler chain, leaving only the 401 status.
                return result;
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
                           ModelAndView modelAndView)
            throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Collected once at startup. The autowired applicationContextHolder is already injected when
        // afterPropertiesSet runs.
        Map<String, AuthEncryptionInterface> authEncryptionInterfaceMap =
                applicationContextHolder.getApplicationContext().getBeansOfType(AuthEncryptionInterface.class);
        this.authEncryptionInterfaces = new ArrayList<>(authEncryptionInterfaceMap.values());
    }

    /**
     * Sets the status code only; no body or headers are written.
     */
    private void noAuth(HttpServletResponse httpServletResponse) {
        httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
