/*
 * Contract for request authentication: name the token header, extract the token, and decode it
 * into UserInfo.
 */
package com.mimevex.bi.auth.encryptions;

import com.mimevex.bi.user.beans.UserInfo;

import javax.servlet.http.HttpServletRequest;

public interface AuthEncryptionInterface {

    String tokenKey();

    String token(HttpServletRequest request);

    UserInfo decode(HttpServletRequest httpServletRequest) throws Exception;
}
