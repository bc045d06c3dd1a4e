/*
 * Keeps cookies in a memory list backed by a JSON string saved through SPUtil under CookieJar.
 * Reads use the memory list when ListUtil.isNoNull accepts it. Otherwise they reload and convert
 * the saved JSON and cache the result.
 */
package com.garvevex.lib.network.restapi;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garvevex.lib.util.ListUtil;
import com.garvevex.lib.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * CookieManager 实现
 *
 */
public class CookieManagerImpl implements CookieManager {

    private List<Cookie> cookieJar;

    private static final String LOCAL_COOKIE_KEY = "CookieJar";

    public CookieManagerImpl() {

        // Loads any saved cookies into cookieJar up front.
        getCookies();
    }

    @Override
    public void storeCookie(List<Cookie> cookies) {
        if (ListUtil.isNoNull(cookies)) {
            // Saved as JSON, which getCookies reads back as com.garvevex.lib.data.model.Cookie, so
            // the two shapes must stay compatible.
            SPUtil.putString(LOCAL_COOKIE_KEY, JSON.toJSONString(cookies));
        }
        this.cookieJar = cookies;
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> returnData = null;
        if (ListUtil.isNoNull(cookieJar)) {
            returnData = cookieJar;
        } else {
            // An empty saved string, as left by clearCookies, makes this return null rather than
            // an empty list.
            String cookie = SPUtil.getString(LOCAL_COOKIE_KEY, "");
            if (!TextUtils.isEmpty(cookie)) {
                returnData = new ArrayList<>();
                try {
                    List<com.garvevex.lib.data.model.Cookie> cookies = JSON.parseArray(cookie, com.garvevex.lib.data.model.Cookie.class);
                    for (com.garvevex.lib.data.model.Cookie storedCookie : cookies) {
                        returnData.add(storedCookie.toApacheCookie());
                    }
                } catch (Exception e) {
                    // 兼容以单个对象形式存储的Cookie
                    try {
                        com.garvevex.lib.data.model.Cookie storedCookie = JSON.parseObject(cookie, com.garvevex.lib.data.model.Cookie.class);
                        returnData.add(storedCookie.toApacheCookie());
                    } catch (Exception e1) {

                    }

                }

                // Cached even when both parses fail, in which case it is an empty list.
                cookieJar = returnData;
            }
        }
        return returnData;
    }

    @Override
    public void clearCookies() {
        cookieJar = null;
        // Writing an empty string instead of removing the key is enough, because getCookies treats
        // empty text as no saved cookies.
        SPUtil.putString(LOCAL_COOKIE_KEY, "");
    }

    @Override
    public boolean hasCookie() {
        // Goes through getCookies, so the first call may load saved cookies from storage.
        return !ListUtil.isEmpty(getCookies());
    }
}
