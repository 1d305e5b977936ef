/*
 * Plain holder filled through setters. type, account, token, name and img can be read back. uid,
 * unionid, refresh_token, expires_in and gender have setters only in this class.
 */
package com.selrabex.imjyinid.event;

/**
 * What a third-party sign-in (QQ "11", WeChat "12", Weibo "13") hands to the phone-binding
 * screen: the platform's account (openid), its token and the user's name and picture.
 */
public class EventBindingThird {
    private String type;
    /**
     * The account id on the third-party platform, kept apart from the user's name and picture.
     */
    private String account;
    private String token;
    private String name;
    private String img;
    private String uid;
    private String unionid;
    private String refresh_token;
    /**
     * Kept as the text it arrives as; no conversion to a number happens here.
     */
    private String expires_in;
    private String gender;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
