/*
 * Reads the access token from a request header, decodes it with DefaultJwtUtils into a JSON
 * string, and maps that JSON onto AuthorizedUserInfo using the injected ObjectMapper.
 */
package com.calnelor.bi.auth.interfaces.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnelor.bi.auth.bean.AuthorizedUserInfo;
import com.calnelor.bi.auth.interfaces.AuthEncryptionInterface;
import com.calnelor.bi.auth.util.DefaultJwtUtils;
import com.calnelor.bi.auth.util.JsonUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class JwtAuthEncryptionInterface implements AuthEncryptionInterface {

    /**
     * The header name comes from xforce.auth.accessTokenKey, falling back to X-Access-Token;
     * Spring's injection replaces the empty initializer.
     */
    @Value("${xforce.auth.accessTokenKey:X-Access-Token}")
    private String accessTokenKey = "";

    @Autowired
    private ObjectMapper objectMapper;

    @Override
    public AuthorizedUserInfo decode(HttpServletRequest httpServletRequest) throws Exception{

        String accessToken = httpServletRequest.getHeader(accessTokenKey);
        String userInfoStr = DefaultJwtUtils.decode(accessToken);
        return JsonUtils.fromJson(objectMapper,userInfoStr, AuthorizedUserInfo.class);
    }
}
