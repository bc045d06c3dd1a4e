/*
 * Exercises the security, gateway and feedback screens under settings against a StubServer that is
 * restarted for each test. Tests reach screens through openSettings and open, which tap a label
 * and return the activity that the tap started, then type into fields and submit. Verification
 * codes are read from the server rather than known in advance. codeSentTo runs the send action,
 * waits until StubServer.LOG records a send to that address and the app has reacted, then fetches
 * the code with StubServer.lastCode. Results are checked through toasts and dialogs, by logging in
 * again with new credentials, and through direct DataStoreModel calls via AppDriver.restCall, such
 * as pay() for the payment password. Some tests change Constant.Server.PORT or stop the server so
 * that requests fail.
 */
package com.vellevan.wallet.me.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.garvevex.lib.data.Constant;
import com.vellevan.wallet.AppDriver;
import com.vellevan.wallet.R;
import com.vellevan.wallet.buy.view.BuyActivity;
import com.vellevan.wallet.network.DataStoreModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

/**
 * Jobs 33-38: account home -> settings -> security settings (login and payment passwords, phone,
 * e-mail), gateways and feedback, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

    /**
     * The account every test logs in as, with login password 123456.
     */
    private static final String USER = "13800000001";
    /**
     * The wallet address that pay() sends to.
     */
    private static final String PAYEE = "jDW4Ls4MXzQWnMBzho3s7RNNoz9oFdZ7sK";

    /**
     * Started per test. Some tests stop it early, or use its port to restore Constant.Server.PORT.
     */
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
    public void changeLoginPassword() {
        Activity screen = open(openSettings(USER, "123456", "安全设置"), "修改登录密码");
        AppDriver.type(screen, R.id.old_password, "123456");
        AppDriver.type(screen, R.id.new_password, "abc12345");
        AppDriver.type(screen, R.id.confirm_password, "abc12345");
        AppDriver.tapText(screen, "确定");
        // On success the screen finishes and then shows its toast.
        AppDriver.await(screen::isFinishing);
        assertEquals("更新成功", AppDriver.toast());
        // Logging in with the new password reaches the buy centre, which proves the server stored
        // the change.
        assertEquals(BuyActivity.class, AppDriver.loginAs(USER, "abc12345").getClass());
    }

    @Test
    public void setChangeAndResetPaymentPassword() {
        Activity security = openSettings(USER, "123456", "安全设置");
        Activity set = open(security, "设置支付密码");
        // codeSentTo taps the send button, waits for the code and returns it to be typed into the
        // field.
        AppDriver.type(set, R.id.verification_code,
                codeSentTo(USER, () -> AppDriver.tapText(set, "获取验证码")));
        AppDriver.type(set, R.id.password, "111111");
        AppDriver.type(set, R.id.confirm_password, "111111");
        // Setting a payment password also asks for the login password.
        AppDriver.type(set, R.id.login_password, "123456");
        AppDriver.tapText(set, "确定");
        AppDriver.await(set::isFinishing);
        assertEquals("成功", AppDriver.toast());
        // A payment with a password other than the one just set is refused, so the new password is
        // in force.
        assertEquals("支付密码错误", pay("123456"));

        // The change screen needs the current payment password (111111) and moves it to 222222.
        Activity change = open(security, "修改支付密码");
        AppDriver.type(change, R.id.old_password, "111111");
        AppDriver.type(change, R.id.new_password, "222222");
        AppDriver.type(change, R.id.confirm_password, "222222");
        AppDriver.tapText(change, "确定");
        AppDriver.await(change::isFinishing);
        assertEquals("更新成功", AppDriver.toast());

        Activity reset = open(security, "忘记支付密码");
        AppDriver.type(reset, R.id.verification_code,
                codeSentTo(USER, () -> AppDriver.tapText(reset, "获取验证码")));
        AppDriver.type(reset, R.id.new_password, "333333");
        AppDriver.type(reset, R.id.confirm_password, "333333");
        // Success on the reset screen is reported in a dialog, not a toast. String.valueOf turns a
        // missing dialog's null into the text "null" so that startsWith does not throw.
        AppDriver.click(reset, R.id.buttonSubmit);
        AppDriver.await(() -> String.valueOf(AppDriver.dialogText()).startsWith("支付密码重置成功"));
        // After the reset, only the newest password pays.
        assertEquals("支付密码错误", pay("222222"));
        assertEquals("支付成功", pay("333333"));
        // The replies hold the payment password field; the screens' logs do not.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.tag.contains("PaymentPassword") && l.msg.contains("ppwd")));
    }

    @Test
    public void changePhone() {
        Activity screen = open(openSettings(USER, "123456", "安全设置"), "修改手机号");
        // The current number is shown masked.
        assertEquals("138****0001", AppDriver.text(screen, R.id.current_mobile));
        // Each number gets its own code, and each send is waited for separately before the next
        // one.
        AppDriver.type(screen, R.id.old_verify_code,
                codeSentTo(USER, () -> AppDriver.click(screen, R.id.send_old_verify_code_text)));
        AppDriver.type(screen, R.id.new_mobile, "13900000009");
        AppDriver.type(screen, R.id.new_verify_code,
                codeSentTo("13900000009", () -> AppDriver.click(screen, R.id.send_new_verify_code_text)));
        AppDriver.type(screen, R.id.et_login_password, "123456");
        AppDriver.click(screen, R.id.verify_btn);
        AppDriver.await(screen::isFinishing);
        assertEquals("更新成功", AppDriver.toast());
        // The new number logs in with the unchanged password, so the server has moved the account
        // to it.
        assertEquals(BuyActivity.class, AppDriver.loginAs("13900000009", "123456").getClass());
    }

    @Test
    public void changeEmail() {
        Activity first = open(openSettings(USER, "123456", "安全设置"), "修改邮箱");
        AppDriver.type(first, R.id.modify_email_address, "new1@example.com");
        // codeSentTo may return on any toast. The next line waits for the exact one about the
        // e-mail before moving on.
        String code = codeSentTo("new1@example.com", () -> AppDriver.click(first, R.id.modify_email_get_code));
        AppDriver.await(() -> "验证码已发送到您的邮箱".equals(AppDriver.toast()));
        // The code is typed on the second screen, which the first screen's next-step label opens.
        Activity second = open(first, "下一步");
        AppDriver.type(second, R.id.modify_email_code, code);
        AppDriver.tapText(second, "确定");
        AppDriver.await(second::isFinishing);
        assertEquals("邮箱已修改", AppDriver.toast());
        // The account can now log in by the new e-mail address.
        assertEquals(BuyActivity.class, AppDriver.loginAs("new1@example.com", "123456").getClass());
    }

    @Test
    public void addAndEditGateway() {
        // A null row leaves the test on the settings screen itself.
        Activity settings = openSettings(USER, "123456", null);
        Activity list = open(settings, "网关设置");
        // A CNY row means the existing list has loaded, so the add button works on a loaded list.
        AppDriver.await(() -> AppDriver.findText(list, "CNY") != null);
        Activity add = open(list, "添加");
        ((Spinner) add.findViewById(R.id.currency)).setSelection(1);
        AppDriver.type(add, R.id.limit, "500");
        AppDriver.tapText(add, "确定");
        AppDriver.await(add::isFinishing);
        assertTrue(AppDriver.dialogText().startsWith("添加网关成功"));
        // Back on the list, the new gateway shows.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(list);
        AppDriver.await(() -> AppDriver.findText(list, "USD") != null);

        // Each reopen from settings starts a new list activity, which loads the server's current
        // data.
        Activity list2 = open(settings, "网关设置");
        AppDriver.await(() -> AppDriver.findText(list2, "USD") != null);
        Activity edit = open(list2, "USD");
        // The edit form is prefilled with the stored limit.
        assertEquals("500", AppDriver.text(edit, R.id.limit));
        AppDriver.type(edit, R.id.limit, "800");
        AppDriver.tapText(edit, "确定");
        AppDriver.await(edit::isFinishing);
        Activity list3 = open(settings, "网关设置");
        AppDriver.await(() -> AppDriver.findText(list3, "800") != null);
        // After the edit the list shows only the new limit; the old value is gone.
        assertEquals(null, AppDriver.findText(list3, "500"));
    }

    @Test
    public void feedback() {
        Activity screen = open(openSettings(USER, "123456", null), "意见反馈");
        AppDriver.type(screen, R.id.id_advice, "希望增加美元提现");
        AppDriver.type(screen, R.id.id_phone_email, "13800000001");
        // right_small_text is the feedback screen's submit control.
        AppDriver.click(screen, R.id.right_small_text);
        AppDriver.await(screen::isFinishing);
        assertEquals("提交成功", AppDriver.toast());
        // The server logs each feedback with the sender's user id and text.
        assertTrue(StubServer.LOG.contains("Feedback from user 1: 希望增加美元提现"));
    }

    /** Form checks of the login password screen, then the server's check of the old password. */
    @Test
    public void loginPasswordRules() {
        Activity screen = open(openSettings(USER, "123456", "安全设置"), "修改登录密码");
        // Each row holds the old password, the new one, the confirmation and the expected toast.
        // The rows cover no old password, 5 characters, 21 characters, a mismatch, and finally a
        // wrong old password that only the server can catch.
        String[][] cases = {
                {"", "abcdef", "abcdef", "请输入原密码"},
                {"123456", "abcde", "abcde", "至6位新密码"},
                {"123456", "abcdefghij0123456789x", "abcdefghij0123456789x", "密码长度超过20位"},
                {"123456", "abcdef", "abcdeg", "两次密码输入不一致！"},
                {"654321", "abcdef", "abcdef", "原密码错误"}};
        for (String[] c : cases) {
            AppDriver.type(screen, R.id.old_password, c[0]);
            AppDriver.type(screen, R.id.new_password, c[1]);
            AppDriver.type(screen, R.id.confirm_password, c[2]);
            // Clears toasts so that only this attempt's toast can satisfy the await; otherwise an
            // earlier identical toast could match.
            ShadowToast.reset();
            AppDriver.tapText(screen, "确定");
            AppDriver.await(() -> c[3].equals(AppDriver.toast()));
        }
        // No attempt succeeded: the screen is still open and the old password still logs in.
        assertFalse(screen.isFinishing());
        assertEquals(BuyActivity.class, AppDriver.loginAs(USER, "123456").getClass());
    }

    /**
     * The stand-in's code rules the screens rest on: a code works once, only for the phone and the
     * type it was sent for; and the payment password screens' own checks.
     */
    @Test
    public void codeRules() {
        Activity security = openSettings(USER, "123456", "安全设置");
        Activity set = open(security, "设置支付密码");
        String code = codeSentTo(USER, () -> AppDriver.tapText(set, "获取验证码"));
        AppDriver.type(set, R.id.verification_code, code);
        // Each row holds the password, the confirmation, the login password and the expected
        // toast. Only the last row succeeds, and in doing so it uses up the code.
        String[][] cases = {{"11111", "11111", "123456", "密码只能是6位数字"},
                {"111111", "111112", "123456", "两次密码输入不一致！"},
                {"111111", "111111", "654321", "登录密码错误"},
                {"111111", "111111", "123456", "成功"}};
        for (String[] c : cases) {
            AppDriver.type(set, R.id.password, c[0]);
            AppDriver.type(set, R.id.confirm_password, c[1]);
            AppDriver.type(set, R.id.login_password, c[2]);
            ShadowToast.reset();
            AppDriver.tapText(set, "确定");
            AppDriver.await(() -> c[3].equals(AppDriver.toast()));
        }
        // The code is used up: resetting with it again is refused.
        Activity reset = open(security, "忘记支付密码");
        AppDriver.type(reset, R.id.verification_code, code);
        AppDriver.type(reset, R.id.new_password, "333333");
        AppDriver.type(reset, R.id.confirm_password, "333333");
        AppDriver.click(reset, R.id.buttonSubmit);
        AppDriver.await(() -> "验证码错误或已过期".equals(AppDriver.toast()));
        // The password from the successful row is the one that now pays.
        assertEquals("支付成功", pay("111111"));

        // Change phone: codes swapped between the numbers, or a type-0 code, are refused.
        Activity phone = open(security, "修改手机号");
        String oldCode = codeSentTo(USER, () -> AppDriver.click(phone, R.id.send_old_verify_code_text));
        AppDriver.type(phone, R.id.new_mobile, "13900000009");
        String newCode = codeSentTo("13900000009", () -> AppDriver.click(phone, R.id.send_new_verify_code_text));
        // Asks the server directly for a code of type "0" for the new number, outside the screen's
        // own buttons.
        AppDriver.restCall(cb -> DataStoreModel.getInstance().phoneVerification("13900000009", "0", cb));
        String typeZero = StubServer.lastCode("13900000009");
        // Each pair goes into the old-code field and the new-code field. Both pairs are wrong: the
        // first swaps the codes, the second gives the new number a type-0 code.
        String[][] tries = {{newCode, oldCode}, {oldCode, typeZero}};
        AppDriver.type(phone, R.id.et_login_password, "123456");
        // Empty codes are refused locally and at once, so these checks neither wait nor reset
        // toasts.
        String[][] empty = {{"", newCode, "请输入原手机验证码"}, {oldCode, "", "请输入新手机验证码"}};
        for (String[] t : empty) {
            AppDriver.type(phone, R.id.old_verify_code, t[0]);
            AppDriver.type(phone, R.id.new_verify_code, t[1]);
            AppDriver.click(phone, R.id.verify_btn);
            assertEquals(t[2], AppDriver.toast());
        }
        for (String[] t : tries) {
            AppDriver.type(phone, R.id.old_verify_code, t[0]);
            AppDriver.type(phone, R.id.new_verify_code, t[1]);
            ShadowToast.reset();
            AppDriver.click(phone, R.id.verify_btn);
            AppDriver.await(() -> "验证码错误或已过期".equals(AppDriver.toast()));
        }
        assertFalse(phone.isFinishing());
    }

    /** Feedback is checked before it is sent: advice, at most 300 characters, a contact. */
    @Test
    public void feedbackRules() {
        Activity screen = open(openSettings(USER, "123456", null), "意见反馈");
        // Counts stored feedback entries from a copy of the log, for comparison after the refused
        // attempts.
        long stored = new ArrayList<>(StubServer.LOG).stream().filter(l -> l.startsWith("Feedback")).count();
        String[][] cases = {{"", "13800000001", "请输入问题或建议"},
                {new String(new char[301]).replace('\0', '好'), "13800000001", "问题或建议最多长度为300个字符"},
                {"建议", "", "请输入联系方式"}};
        for (String[] c : cases) {
            AppDriver.type(screen, R.id.id_advice, c[0]);
            AppDriver.type(screen, R.id.id_phone_email, c[1]);
            AppDriver.click(screen, R.id.right_small_text);
            assertEquals(c[2], AppDriver.toast());
        }
        assertFalse(screen.isFinishing());
        // The count is unchanged, so none of the refused forms reached the server.
        assertEquals(stored, new ArrayList<>(StubServer.LOG).stream().filter(l -> l.startsWith("Feedback")).count());
    }

    /** With the list not loaded (server away), the add button still opens an empty form. */
    @Test
    public void addGatewayBeforeListLoads() {
        Activity settings = openSettings(USER, "123456", null);
        // Stopping the server makes the list fetch fail.
        server.stop();
        Activity list = open(settings, "网关设置");
        Activity add = open(list, "添加");
        // The add form opens with an empty limit even though the list never loaded.
        assertEquals("", AppDriver.text(add, R.id.limit));
    }

    /**
     * Enter in a confirmation field sends one request, and only when the form is complete; a
     * failed reset is shown. A second request would be refused (code or password used up).
     */
    @Test
    public void enterSubmitsOnce() {
        Activity security = openSettings(USER, "123456", "安全设置");
        Activity set = open(security, "设置支付密码");
        AppDriver.type(set, R.id.verification_code, codeSentTo(USER, () -> AppDriver.tapText(set, "获取验证码")));
        AppDriver.type(set, R.id.password, "111111");
        AppDriver.type(set, R.id.confirm_password, "111111");
        AppDriver.type(set, R.id.login_password, "123456");
        enterFinishesWithOneToast(set, "成功");

        Activity login = open(security, "修改登录密码");
        AppDriver.type(login, R.id.old_password, "123456");
        AppDriver.type(login, R.id.new_password, "abc12345");
        AppDriver.type(login, R.id.confirm_password, "abc12345");
        enterFinishesWithOneToast(login, "更新成功");

        Activity reset = open(security, "忘记支付密码");
        String code = codeSentTo(USER, () -> AppDriver.tapText(reset, "获取验证码"));
        // Only the first three characters of the code make the form incomplete, so Enter should
        // send nothing.
        AppDriver.type(reset, R.id.verification_code, code.substring(0, 3));
        AppDriver.type(reset, R.id.new_password, "333333");
        AppDriver.type(reset, R.id.confirm_password, "333333");
        ShadowToast.reset();
        enter(reset, R.id.confirm_password);
        // settle() gives any request sent by that Enter time to answer. The null toast then shows
        // that none was sent.
        settle();
        assertEquals(null, AppDriver.toast());
        // With the full code, Enter submits once and success comes as a dialog.
        AppDriver.type(reset, R.id.verification_code, code);
        enter(reset, R.id.confirm_password);
        AppDriver.await(() -> String.valueOf(AppDriver.dialogText()).startsWith("支付密码重置成功"));
        settle();
        // No toast follows the dialog, so no second request was sent and refused.
        assertEquals(null, AppDriver.toast());
        assertEquals("支付成功", pay("333333"));

        // With the server gone, the submit button's failed request is still reported in a toast.
        server.stop();
        AppDriver.click(reset, R.id.buttonSubmit);
        AppDriver.await(() -> AppDriver.toast() != null);
    }

    /** After a countdown, a resend that sent nothing or whose send failed can be tapped again. */
    @Test
    public void resendAfterAFailedResend() {
        Activity phone = open(openSettings(USER, "123456", "安全设置"), "修改手机号");
        codeSentTo(USER, () -> AppDriver.click(phone, R.id.send_old_verify_code_text));
        AppDriver.type(phone, R.id.new_mobile, "13900000009");
        codeSentTo("13900000009", () -> AppDriver.click(phone, R.id.send_new_verify_code_text));
        // Letting 120 s pass runs out both resend countdowns, so the send buttons can be tapped
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));

        // A number that is too short is refused locally and nothing is sent.
        AppDriver.type(phone, R.id.new_mobile, "139");
        AppDriver.click(phone, R.id.send_new_verify_code_text);
        assertEquals("请输入正确的新手机号", AppDriver.toast());
        AppDriver.type(phone, R.id.new_mobile, "13900000008");
        codeSentTo("13900000008", () -> AppDriver.click(phone, R.id.send_new_verify_code_text));

        // Port 1 makes this send fail. The failure appears as a new dialog, which the test waits
        // for and dismisses.
        Constant.Server.PORT = 1;
        Dialog shown = ShadowDialog.getLatestDialog();
        AppDriver.click(phone, R.id.send_old_verify_code_text);
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != shown);
        ShadowDialog.getLatestDialog().dismiss();
        // With the port restored, the same button sends a code again.
        Constant.Server.PORT = server.port();
        codeSentTo(USER, () -> AppDriver.click(phone, R.id.send_old_verify_code_text));
    }

    /** Presses and releases Enter in the field, as the soft keyboard does. */
    private static void enter(Activity activity, int id) {
        View field = activity.findViewById(id);
        // Sends both key down and key up, so a listener that reacts to either one sees it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Runs whatever the key handling posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One more round trip to the server, so answers to requests sent before it have arrived. */
    private static void settle() {
        // A harmless request. restCall returns with its answer, and the test relies on replies to
        // earlier requests having arrived before this one does.
        AppDriver.restCall(cb -> DataStoreModel.getInstance().getFingates(cb));
    }

    /** Logs in, goes to the account home, its settings button, and the settings row given (if any). */
    private static Activity openSettings(String user, String pwd, String row) {
        Activity buy = AppDriver.loginAs(user, pwd);
        AppDriver.click(buy, R.id.account);
        // next() is the account home, where the settings label is tapped.
        Activity settings = open(AppDriver.next(), "设置");
        return row == null ? settings : open(settings, row);
    }

    /** Enter in the confirm field submits; the screen closes after showing that one toast. */
    private static void enterFinishesWithOneToast(Activity screen, String toast) {
        ShadowToast.reset();
        enter(screen, R.id.confirm_password);
        AppDriver.await(screen::isFinishing);
        // settle() lets a possible second request answer before the toasts are counted, so a count
        // of 1 shows that Enter submitted once.
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(toast, AppDriver.toast());
    }

    /** Runs the action; returns the code the server stand-in then sent to the address. */
    private static String codeSentTo(String address, Runnable action) {
        // Takes a baseline before the action: the log size, the latest dialog, and no toasts. Only
        // what this action causes is then counted.
        int logged = StubServer.LOG.size();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        action.run();
        // The code is in the server's log, and the app has shown the answer (toast or dialog).
        AppDriver.await(() -> new ArrayList<>(StubServer.LOG).stream().skip(logged)
                .anyMatch(l -> l.contains(" to " + address + " "))
                && (ShadowToast.shownToastCount() > 0 || ShadowDialog.getLatestDialog() != dialog));
        return StubServer.lastCode(address);
    }

    /** Pays PAYEE 1 SWT through the app's own call; returns the server's message. */
    private static String pay(String ppwd) {
        // Pays 1 SWT with empty strings for the two optional fields. restCall's first answer
        // element is the reply's JSON text.
        Object[] answer = AppDriver.restCall(cb -> DataStoreModel.getInstance()
                .createPayment(PAYEE, "1", "SWT", "", "", ppwd, cb));
        // The server's result is read from the reply's msg field.
        return JSON.parseObject((String) answer[0]).getString("msg");
    }

    /** Taps the text and starts the screen the app asked for; null when it asked for none. */
    private static Activity open(Activity activity, String text) {
        AppDriver.tapText(activity, text);
        return AppDriver.next();
    }
}
