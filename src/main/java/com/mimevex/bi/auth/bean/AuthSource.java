/*
 * Enumerates login sources, each with a description and a string code; BI_LOGIN and
 * WX_MINI_PROGRAM share a description, so only their codes tell them apart.
 */
package com.mimevex.bi.auth.bean;

public enum AuthSource {
    BI_LOGIN("自主门户登陆","1"),
    XPLAT("宙斯登陆","2"),
    WX_MINI_PROGRAM("自主门户登陆","3"),

    ;

    private String descrption;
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
