/*
 * Checks the lib helpers the app relies on, under Robolectric with BaseApplication as the
 * application. ListUtil must treat null like an empty list. StringUtil.toInt must give a fallback
 * for text that is not a number. Validate.phone must accept the eleven-digit sample and refuse the
 * near misses. Cookies stored by one CookieManagerImpl must be read back, field for field, by a
 * second instance.
 */
package com.garvevex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvevex.lib.network.restapi.CookieManagerImpl;
import com.garvevex.lib.util.ListUtil;
import com.garvevex.lib.util.StringUtil;
import com.garvevex.lib.util.Validate;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The lib rules the jobs rest on: list and text checks, phone format, the saved cookie jar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LibRulesTest {

    @Test
    public void listUtilTreatsNullLikeEmpty() {
        // isNoNull is the opposite of isEmpty here: false for both null and an empty list.
        assertFalse(ListUtil.isNoNull(null));
        assertFalse(ListUtil.isNoNull(new ArrayList<String>()));
        assertTrue(ListUtil.isNoNull(Arrays.asList("a")));
        assertTrue(ListUtil.isEmpty(null));
        assertTrue(ListUtil.isEmpty(new ArrayList<String>()));
        assertFalse(ListUtil.isEmpty(Arrays.asList("a")));
        // size gives 0 for null rather than failing on it.
        assertEquals(0, ListUtil.size(null));
        assertEquals(2, ListUtil.size(Arrays.asList("a", "b")));
    }

    @Test
    public void toIntFallsBackWhenNotANumber() {
        assertEquals(8780, StringUtil.toInt("8780"));
        // The one-argument form falls back to 0 for letters and for null alike.
        assertEquals(0, StringUtil.toInt("abc"));
        assertEquals(0, StringUtil.toInt(null));
        // The two-argument form takes the value to return on failure, here 80.
        assertEquals(80, StringUtil.toInt("80x", 80));
    }

    @Test
    public void phoneIsElevenDigitsStartingWithOne() {
        assertTrue(Validate.phone("13800138000"));
        // Ten digits, a leading 2 and a trailing letter are each refused.
        assertFalse(Validate.phone("1380013800"));
        assertFalse(Validate.phone("23800138000"));
        assertFalse(Validate.phone("1380013800a"));
    }

    @Test
    public void storedCookiesAreReadBackByANewManager() {
        BasicClientCookie session = new BasicClientCookie("SESSION", "abc123");
        session.setDomain("localhost");
        session.setPath("/");
        session.setExpiryDate(new Date(4102444800000L));
        // This manager is discarded straight after storing, so the read below passes only if the
        // jar outlives the instance that wrote it.
        new CookieManagerImpl().storeCookie(Collections.<Cookie>singletonList(session));

        List<Cookie> cookies = new CookieManagerImpl().getCookies();
        assertEquals(1, cookies.size());
        Cookie cookie = cookies.get(0);
        assertEquals("SESSION", cookie.getName());
        assertEquals("abc123", cookie.getValue());
        assertEquals("localhost", cookie.getDomain());
        assertEquals("/", cookie.getPath());
        // Date equality compares milliseconds, so the expiry must come back exactly as stored.
        assertEquals(new Date(4102444800000L), cookie.getExpiryDate());
    }
}
