/*
 * Checks the first steps after launch and two shared UI pieces, each test against its own
 * StubServer, started in setUp and stopped in tearDown. Launch must reach LoginActivity. Empty
 * login fields must be refused without a request. A verified user must reach BuyActivity and leave
 * a saved user file without secrets. The loading dialog must follow calls made from other threads.
 * CommonView must take a list's place with readable messages.
 */
package com.vellevan.wallet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellevan.wallet.AppDriver;
import com.vellevan.wallet.R;
import com.vellevan.wallet.buy.view.BuyActivity;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.main.CommonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // Each empty field is refused with a toast read at once, without await, because the check
        // happens before any request.
        assertEquals("请输入用户名", AppDriver.toast());

        AppDriver.type(login, R.id.etUsername, "13800000001");
        AppDriver.click(login, R.id.login_button);
        assertEquals("请输入密码", AppDriver.toast());
        // The loading panel never showed and no activity was started, so no login request went
        // out.
        assertEquals(View.GONE, login.findViewById(R.id.loadingPanel).getVisibility());
        assertNull(AppDriver.peekNext());
    }

    @Test
    public void verifiedUserLandsOnBuyCentre() throws Exception {
        assertEquals(BuyActivity.class, AppDriver.loginAs("13800000001", "123456").getClass());
        // The saved user snapshot holds neither the password nor the wallet secret.
        String saved = AppDriver.read(RuntimeEnvironment.getApplication().openFileInput("app_data"));
        assertTrue(saved.contains("\"phone\""));
        assertFalse(saved.contains("123456"));
        assertFalse(saved.contains("\"secret\""));
    }

    @Test
    public void loadingDialogShowsAndHidesWhenAskedFromAnotherThread() throws Exception {
        BaseActivity login = (BaseActivity) AppDriver.launch();
        // showLoading and dismissLoading are each called on a new thread. join waits for that
        // thread, and idling the main looper runs whatever it posted, before the dialog's state is
        // read.
        Thread show = new Thread(login::showLoading);
        show.start();
        show.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Thread hide = new Thread(login::dismissLoading);
        hide.start();
        hide.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listStateViewTakesTheListsPlaceWithReadableMessages() {
        Activity login = AppDriver.launch();
        LinearLayout parent = new LinearLayout(login);
        ListView list = new ListView(login);
        // Fixed 10 by 20 pixel params on the list let the test follow where they go.
        parent.addView(list, new LinearLayout.LayoutParams(10, 20));
        parent.addView(new View(login));
        // bindList puts a new container where the list was: the parent's first child becomes a
        // ViewGroup holding the list at index 1, and the 20 pixel height moves to that container.
        CommonView state = CommonView.bindList(list);
        assertEquals(list, ((ViewGroup) parent.getChildAt(0)).getChildAt(1));
        assertEquals(20, parent.getChildAt(0).getLayoutParams().height);

        state.setModel(CommonView.Model.NoData);
        TextView noData = state.findViewById(android.R.id.text1);
        // The NoData message must be readable: a text size above zero and a colour that is not
        // fully transparent.
        assertTrue(noData.getTextSize() > 0 && Color.alpha(noData.getCurrentTextColor()) > 0);
        state.setModel(CommonView.Model.DataError);
        // DataError shows a different text in the same text1 view.
        assertNotEquals(noData.getText().toString(), ((TextView) state.findViewById(android.R.id.text1)).getText().toString());
    }
}
