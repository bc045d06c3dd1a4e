package com.garvevex.lib.data.model;

import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.Date;

/**
 * A cookie as fastjson writes an org.apache.http cookie (CookieManagerImpl keeps the jar as JSON),
 * read back with toApacheCookie.
 */
public class Cookie extends BaseModel {

    public String name;

    public String value;

    public String comment;

    public String domain;

    public Date expiryDate;

    public String path;

    public int version;

    public boolean secure;

    public org.apache.http.cookie.Cookie toApacheCookie() {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setComment(comment);
        cookie.setDomain(domain);
        cookie.setExpiryDate(expiryDate);
        cookie.setPath(path);
        cookie.setVersion(version);
        cookie.setSecure(secure);
        return cookie;
    }
}
