/*
 * Lists where a user's sign-in came from, pairing each source with a description and a string code
 * from "1" to "4".
 */
package com.mimevex.bi.user.beans;

public enum AuthSource {


    /**
     * 用户信息来源
     */
    BI_LOGIN("自主门户登陆","1"),
    XPLAT("宙斯登陆","2"),
    /**
     * Same description as BI_LOGIN, so only the code tells these two apart.
     */
    WX_MINI_PROGRAM("自主门户登陆","3"),

    USER_CENTER("用户中心认证","4");
    /**
     * 描述
     */
    private String descrption;

    /**
     * 渠道来源
     */
    private String code;

    public String getDescrption() {
        return descrption;
    }

    public String getCode() {
        return code;
    }

    AuthSource(String descrption, String code) {
        this.descrption = descrption;
        this.code = code;
    }
}
