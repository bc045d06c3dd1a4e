/*
 * Drives the account screens through AppDriver against a StubServer started before each test and
 * stopped after it. Each test types into fields by view id and clicks. It then checks toasts, the
 * next started activity, and what the server reports when asked again. Answers arrive later than
 * the click, so every check that depends on the server waits with AppDriver.await until the
 * expected toast, activity or value is there. The private helpers turn listener-style calls into a
 * one-element Object array that the test polls: listener writes either the result or the
 * RequestError into slot 0, and queryBuyRecords waits for that slot. session pulls the SESSION
 * cookie value out of either cookie store so the two stores can be compared.
 */
package com.vellevan.wallet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvevex.lib.BaseApplication;
import com.garvevex.lib.data.Constant;
import com.garvevex.lib.data.RestApiServiceImpl;
import com.garvevex.lib.network.RequestBuilder;
import com.garvevex.lib.network.RequestError;
import com.garvevex.lib.network.ResponseListener;
import com.vellevan.wallet.AppDriver;
import com.vellevan.wallet.R;
import com.vellevan.wallet.buy.data.ProductDataManager;
import com.vellevan.wallet.buy.view.BuyActivity;
import com.vellevan.wallet.login.country.CountryActivity;
import com.vellevan.wallet.login.view.NewRegisterActivity;
import com.vellevan.wallet.login.view.RealAuthActivity;
import com.vellevan.wallet.market.ADDetailActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The account jobs through the app's own screens against the server stand-in: log in, the
 * session cookie, forgotten password, register with invite and SMS code, real-name verification
 * with the pickers, and the user agreement pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Set in setUp before every test and stopped in tearDown, so no server outlives the test that
     * started it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.serve();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the next test's setUp starts its own
        // server.
        server.stop();
    }

    @Test
    public void wrongPasswordShowsServerMessageAndUnverifiedUserGoesToRealName() {
        Activity login = AppDriver.launch();
        AppDriver.type(login, R.id.etUsername, "13800000002");
        AppDriver.type(login, R.id.etPassword, "654321");
        AppDriver.click(login, R.id.login_button);
        // A wrong password must surface the server's own message as a toast; await polls until
        // that exact text is the latest toast.
        AppDriver.await(() -> "用户名或密码错误".equals(AppDriver.toast()));
        // After the refusal the loading panel is hidden again and no activity was started, so the
        // user stays on the login form.
        assertEquals(View.GONE, login.findViewById(R.id.loadingPanel).getVisibility());
        assertNull(AppDriver.peekNext());

        // Only the password is retyped; the username field still holds 13800000002. A successful
        // login for that account must lead to RealAuthActivity.
        AppDriver.type(login, R.id.etPassword, "123456");
        AppDriver.click(login, R.id.login_button);
        assertEquals(RealAuthActivity.class, AppDriver.awaitNext(RealAuthActivity.class).getClass());
        // The login screen finishes itself once it hands over, so Back does not return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void sessionCookieIsStoredTwiceAndCarriedByBothKindsOfCalls() throws Exception {
        // Before login a call that needs a session is refused; the envelope's code and msg
        // reach the listener as a RequestError.
        Object[] before = queryBuyRecords();
        // The same helper is called again after login; here its slot holds a RequestError carrying
        // the server's code 401 and message.
        assertEquals(401, ((RequestError) before[0]).getCode());
        assertEquals("请先登录", ((RequestError) before[0]).getMessage());

        // loginAs goes through the UI. Afterwards the same SESSION value must be in the
        // application's cookie manager and in DataStoreModel's cookie jar, one store for each kind
        // of call.
        AppDriver.loginAs("13800000001", "123456");
        String session = session(BaseApplication.getCookieManager().getCookies());
        assertNotNull(session);
        assertEquals(session, session(DataStoreModel.getInstance().getCookieJar()));

        // restCall hands back the callback's answer in slot 0 and, in slot 1, a list of cookies.
        // Comparing that list's SESSION with the stored one checks that this call carried the
        // session.
        Object[] balances = AppDriver.restCall(cb -> DataStoreModel.getInstance().getBalances(cb));
        assertEquals(0, new JSONObject((String) balances[0]).getInt("code"));
        assertTrue(balances[0].toString().contains("\"SWT\""));
        assertEquals(session, session((List<Cookie>) balances[1]));
        // The call refused before login now succeeds: the listener received a List, not a
        // RequestError.
        assertTrue(queryBuyRecords()[0] instanceof List);
    }

    @Test
    public void forgottenPasswordIsResetWithThePrivateKey() {
        Activity login = AppDriver.launch();
        AppDriver.click(login, R.id.forget_password_link);
        ForgotPasswordActivity forgot = AppDriver.next();
        AppDriver.type(forgot, R.id.username, "13800000002");
        // A wrong private key for an existing user is refused with the server's message, and the
        // screen stays open for another try.
        AppDriver.type(forgot, R.id.private_key, "sWrongKey");
        AppDriver.type(forgot, R.id.new_password, "654321");
        AppDriver.type(forgot, R.id.confirm_password, "654321");
        AppDriver.click(forgot, R.id.confirm_button);
        AppDriver.await(() -> "用户名或私钥错误".equals(AppDriver.toast()));

        // Only the key field is changed; the other fields keep their typed values, so the accepted
        // reset sets the password to 654321.
        AppDriver.type(forgot, R.id.private_key, "spfdF4qOEaVu8aYaehlo7qS5dShcg");
        AppDriver.click(forgot, R.id.confirm_button);
        // The screen finishes on success; the toast read right after must be the reset
        // confirmation.
        AppDriver.await(forgot::isFinishing);
        assertEquals("密码已重置，请登录", AppDriver.toast());

        // The login screen is still open beneath. The old password 123456 is now refused and the
        // new 654321 is accepted, which shows the reset reached the server.
        AppDriver.type(login, R.id.etUsername, "13800000002");
        AppDriver.type(login, R.id.etPassword, "123456");
        AppDriver.click(login, R.id.login_button);
        AppDriver.await(() -> "用户名或密码错误".equals(AppDriver.toast()));
        AppDriver.type(login, R.id.etPassword, "654321");
        AppDriver.click(login, R.id.login_button);
        AppDriver.awaitNext(RealAuthActivity.class);
    }

    @Test
    public void registerWithInviteAndSmsCodeLogsInAndGoesToRealName() throws Exception {
        Activity login = AppDriver.launch();
        AppDriver.click(login, R.id.register_link);
        NewRegisterActivity register = AppDriver.next();
        AppDriver.type(register, R.id.invite_code_edit, "A10001");
        AppDriver.type(register, R.id.mobile_edit, "13900000009");
        AppDriver.click(register, R.id.send_verify_code_text);
        // Sending the code makes the server record it for that mobile. The test reads it back
        // through StubServer.lastCode, then also waits for the sent toast.
        AppDriver.await(() -> StubServer.lastCode("13900000009") != null);
        AppDriver.await(() -> "验证码已发送".equals(AppDriver.toast()));
        String code = StubServer.lastCode("13900000009");

        // A code that is surely wrong: 111111 when the real code happens to be 000000, otherwise
        // 000000.
        AppDriver.type(register, R.id.verify_code_edit, code.equals("000000") ? "111111" : "000000");
        AppDriver.type(register, R.id.password_edit, "abc123");
        AppDriver.type(register, R.id.re_password_edit, "abc123");
        AppDriver.click(register, R.id.register_button);
        AppDriver.await(() -> "验证码错误或已过期".equals(AppDriver.toast()));
        // The right code together with an unknown invite code is refused as well. No activity is
        // started, so the invite code is checked even when the SMS code is right.
        AppDriver.type(register, R.id.verify_code_edit, code);
        AppDriver.type(register, R.id.invite_code_edit, "ZZ9999");
        AppDriver.click(register, R.id.register_button);
        AppDriver.await(() -> "邀请码不存在".equals(AppDriver.toast()));
        assertNull(AppDriver.peekNext());

        // With the known invite code A10001 back in place and the right code still typed,
        // registration completes and moves on.
        AppDriver.type(register, R.id.invite_code_edit, "A10001");
        AppDriver.click(register, R.id.register_button);
        AppDriver.awaitNext(RealAuthActivity.class);
        assertTrue(register.isFinishing());

        // The new account is logged in for both kinds of calls: its own secret, and user 1's team.
        Object[] secret = AppDriver.restCall(cb -> DataStoreModel.getInstance().getPrivateKey("abc123", cb));
        // The answer string is the assertion message, so a non-zero code prints the whole reply.
        JSONObject answer = new JSONObject((String) secret[0]);
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        // Only the leading letter of the secret and of the public key is checked. The public key
        // that DataStoreModel keeps must equal the one returned.
        assertTrue(data.getString("secret").startsWith("s"));
        assertTrue(data.getString("publickey").startsWith("j"));
        assertEquals(data.getString("publickey"), DataStoreModel.getInstance().getPublicKey());
        // A listener-style GET through RestApiServiceImpl, filled through the same one-slot array
        // and polled until non-null.
        Object[] team = new Object[1];
        new RestApiServiceImpl().get(new RequestBuilder<String>().url("/app/myOrganization/1")
                .clazz(String.class).listener(listener(team)));
        AppDriver.await(() -> team[0] != null);
        // The new mobile appears in that team masked, first three and last four digits kept:
        // 13900000009 becomes 139****0009.
        assertTrue(team[0].toString().contains("139****0009"));
    }

    @Test
    public void sendCodeCanBeTappedAgainAfterARefusedMobile() {
        Activity login = AppDriver.launch();
        AppDriver.click(login, R.id.register_link);
        NewRegisterActivity register = AppDriver.next();
        AppDriver.type(register, R.id.mobile_edit, "13900000009");
        AppDriver.click(register, R.id.send_verify_code_text);
        AppDriver.await(() -> "验证码已发送".equals(AppDriver.toast()));
        // Two minutes of main-looper time pass, so anything the first send scheduled on that clock
        // has run before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        // A seven-digit mobile is refused locally: the toast is the app's mobile_no_right string,
        // and it is there at once without await.
        AppDriver.type(register, R.id.mobile_edit, "1390000");
        AppDriver.click(register, R.id.send_verify_code_text);
        assertEquals(register.getString(R.string.mobile_no_right), AppDriver.toast());
        // A valid but different number then reaches the server, which shows the local refusal did
        // not leave the send button blocked.
        AppDriver.type(register, R.id.mobile_edit, "13900000008");
        AppDriver.click(register, R.id.send_verify_code_text);
        AppDriver.await(() -> StubServer.lastCode("13900000008") != null);
    }

    @Test
    public void realNameScreenAsksForTheRegionAndSendsTheIdCard() throws Exception {
        AppDriver.loginAs("13800000002", "123456");
        // Built directly with Robolectric instead of through navigation; loginAs beforehand
        // supplies the session that its submit uses.
        RealNameActivity screen = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        AppDriver.type(screen, R.id.realname, "王五");
        AppDriver.type(screen, R.id.id_number, "110101199003033456");
        AppDriver.click(screen, R.id.buttonSubmit);
        // Without a country or region the submit stops at a toast, and no confirmation dialog
        // opens.
        assertEquals("请选择国家或地区", AppDriver.toast());
        assertNull(AppDriver.dialogText());

        AppDriver.click(screen, R.id.province_layout);
        CountryActivity country = AppDriver.next();
        ((ListView) country.findViewById(R.id.country_list)).performItemClick(null, 1, 1);
        // Robolectric does not deliver results between activities by itself, so the country
        // screen's result code and intent are handed to the real-name screen by hand.
        shadowOf(screen).receiveResult(country.getIntent(), shadowOf(country).getResultCode(),
                shadowOf(country).getResultIntent());
        AppDriver.click(screen, R.id.buttonSubmit);
        // The submit shows a confirmation dialog; only its positive button sends the form, and the
        // screen then finishes.
        AppDriver.pressDialog(DialogInterface.BUTTON_POSITIVE);
        AppDriver.await(screen::isFinishing);

        // Logging in again through DataStoreModel returns the stored user, whose verified flag and
        // nation show that the submission reached the server.
        Object[] again = AppDriver.restCall(cb -> DataStoreModel.getInstance().login("13800000002", "123456", cb));
        JSONObject user = new JSONObject((String) again[0]).getJSONObject("data");
        assertTrue(user.getBoolean("verified"));
        assertEquals("中国香港", user.getString("nation"));
    }

    @Test
    public void realNameVerificationWithPickersLeadsToBuyCentre() throws Exception {
        Activity auth = AppDriver.loginAs("13800000002", "123456");
        AppDriver.type(auth, R.id.realname, "王五");
        AppDriver.type(auth, R.id.id_number, "110101199003033456");
        // Asking for cities before any province is chosen is refused with a toast.
        AppDriver.click(auth, R.id.city_layout);
        assertEquals("请选择省份", AppDriver.toast());

        AppDriver.click(auth, R.id.province_layout);
        // pick returns every label offered, so the whole province list is checked before 广东省 is
        // chosen.
        assertEquals(Arrays.asList("北京市", "上海市", "广东省", "浙江省"), pick("广东省"));
        // Cities are asked for by the province's code.
        AppDriver.click(auth, R.id.city_layout);
        // The city list follows the chosen province: these three are the ones offered once 广东省 is
        // picked.
        assertEquals(Arrays.asList("广州市", "深圳市", "东莞市"), pick("深圳市"));
        AppDriver.click(auth, R.id.work_layout);
        // The occupation list is not checked, only chosen.
        pick("教师");
        AppDriver.click(auth, R.id.buttonSubmit);
        // Confirming the dialog sends the form; success moves on to BuyActivity.
        AppDriver.pressDialog(DialogInterface.BUTTON_POSITIVE);
        AppDriver.awaitNext(BuyActivity.class);

        // A fresh login answer carries every field the form sent, so each picker's choice is
        // checked as the server stored it.
        Object[] again = AppDriver.restCall(cb -> DataStoreModel.getInstance().login("13800000002", "123456", cb));
        JSONObject user = new JSONObject((String) again[0]).getJSONObject("data");
        assertTrue(user.getBoolean("verified"));
        assertEquals("王五", user.getString("realname"));
        assertEquals("110101199003033456", user.getString("identity"));
        assertEquals("广东省", user.getString("provinceName"));
        assertEquals("深圳市", user.getString("cityName"));
        assertEquals("教师", user.getString("jobName"));
    }

    @Test
    public void agreementIsBundledAndOnTheServer() throws Exception {
        Activity login = AppDriver.launch();
        // The terms screen loads the HTML bundled in assets; the asset itself is then read to
        // check that it holds the agreement text.
        Util.switchToTerm(login);
        TermActivity term = AppDriver.next();
        WebView bundled = term.findViewById(R.id.wb_protocol);
        assertEquals("file:///android_asset/userprotocol.html", shadowOf(bundled).getLastLoadedUrl());
        assertTrue(AppDriver.read(term.getAssets().open("userprotocol.html")).contains("用户协议"));

        // The register screen's link opens the server's /agreement page in ADDetailActivity
        // instead, passing the address in the url extra.
        AppDriver.click(login, R.id.register_link);
        NewRegisterActivity register = AppDriver.next();
        AppDriver.click(register, R.id.user_protocol);
        ADDetailActivity page = AppDriver.next();
        String url = page.getIntent().getStringExtra("url");
        assertEquals(Constant.Server.getBaseUrl() + "/agreement", url);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wb_tutorial)).getLastLoadedUrl());
        // A plain HTTP GET confirms that the same address answers 200 and serves the agreement
        // text.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(AppDriver.read(connection.getInputStream()).contains("用户协议"));
    }

    /** The picker's labels, after choosing one and pressing 确定. */
    private static List<String> pick(String label) {
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(String.valueOf(adapter.getItem(i)));
        }
        // Position and id are both the label's index in the collected list; a label that is not
        // offered gives -1 for both.
        list.performItemClick(null, labels.indexOf(label), labels.indexOf(label));
        AppDriver.pressDialog(DialogInterface.BUTTON_POSITIVE);
        return labels;
    }

    /** GET /app/orders/0 (new style): the list, or the RequestError. */
    private static Object[] queryBuyRecords() {
        Object[] answer = new Object[1];
        new ProductDataManager().queryBuyRecords(0, listener(answer));
        // Returns only once either listener method has filled the slot.
        AppDriver.await(() -> answer[0] != null);
        return answer;
    }

    /**
     * Both outcomes go to the same slot, so a waiting test needs nothing more than slot 0 becoming
     * non-null; the type parameter lets it serve any ResponseListener.
     */
    private static <T> ResponseListener<T> listener(Object[] answer) {
        return new ResponseListener<T>() {
            @Override
            public void onSuccess(T result) {
                answer[0] = result;
            }

            @Override
            public void onError(RequestError error) {
                answer[0] = error;
            }
        };
    }

    /**
     * Returns the value of the first cookie named SESSION, or null when there is none. A null list
     * is treated as empty, so a store that was never filled gives null instead of throwing.
     */
    private static String session(List<Cookie> cookies) {
        for (Cookie cookie : cookies == null ? new ArrayList<Cookie>() : cookies) {
            if ("SESSION".equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }
}
