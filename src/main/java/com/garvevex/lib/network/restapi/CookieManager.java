/*
 * Contract for keeping Apache HttpClient cookies: store a list, read it back, clear it, and ask
 * whether any are held.
 */
package com.garvevex.lib.network.restapi;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * CookieManager
 *
 */
public interface CookieManager {

    /**
     * 存储Cookies
     *
     * @param cookies
     */
    void storeCookie(List<Cookie> cookies);

    /**
     * 获取所有的Cookies
     *
     * @return
     */
    List<Cookie> getCookies();

    /**
     * 清除所有的Cookies
     */
    void clearCookies();

    boolean hasCookie();
}
