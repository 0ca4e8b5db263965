/*
 * Takes the access token from the configured request header and returns the UserInfo that
 * DefaultJwtUtils decodes from it.
 */
package com.mimevex.bi.auth.interfaces.impl;

import com.mimevex.bi.auth.bean.UserInfo;
import com.mimevex.bi.auth.interfaces.AuthEncryptionInterface;
import com.mimevex.bi.auth.util.DefaultJwtUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;

public class JwtAuthEncryptionInterface implements AuthEncryptionInterface {

    /**
     * The header name defaults to X-Access-Token when xforce.auth.accessTokenKey is not set.
     */
    @Value("${xforce.auth.accessTokenKey:X-Access-Token}")
    private String accessTokenKey = "";


    @Override
    public UserInfo decode(HttpServletRequest httpServletRequest) throws Exception{

        String accessToken = httpServletRequest.getHeader(accessTokenKey);
        return DefaultJwtUtils.decode(accessToken);
    }
}
