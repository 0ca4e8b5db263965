package com.mimevex.bi.auth.interfaces;

import com.mimevex.bi.auth.bean.UserInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementations read the user from the request and may throw any exception.
 */
public interface AuthEncryptionInterface {

    UserInfo decode(HttpServletRequest httpServletRequest) throws Exception;
}
