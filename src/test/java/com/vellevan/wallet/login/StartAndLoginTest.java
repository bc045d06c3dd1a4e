package com.vellevan.wallet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.vellevan.wallet.AppDriver;
import com.vellevan.wallet.R;
import com.vellevan.wallet.buy.view.BuyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start and the login form, from the launcher, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startReachesLogin() {
        assertEquals(LoginActivity.class, AppDriver.launch().getClass());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() {
        Activity login = AppDriver.launch();
        AppDriver.click(login, R.id.login_button);
        assertEquals("请输入用户名", AppDriver.toast());

        AppDriver.type(login, R.id.etUsername, "13800000001");
        AppDriver.click(login, R.id.login_button);
        assertEquals("请输入密码", AppDriver.toast());
        assertEquals(View.GONE, login.findViewById(R.id.loadingPanel).getVisibility());
        assertNull(AppDriver.peekNext());
    }

    @Test
    public void verifiedUserLandsOnBuyCentre() {
        assertEquals(BuyActivity.class, AppDriver.loginAs("13800000001", "123456").getClass());
    }
}
