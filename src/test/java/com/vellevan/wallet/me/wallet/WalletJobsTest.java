/*
 * Drives the wallet screens end to end under Robolectric against a stub server. A fresh server is
 * started before each test and stopped after it. Most tests log in through AppDriver, tap through
 * the real activities and check visible texts, toasts, dialogs and the next started activity. Some
 * tests seed bills, cards, trades or payments by calling server endpoints with a session from
 * serverLogin, then check the UI. Others act in the UI and then read bills or cards back from the
 * server. The home field is shared between openWallet calls. Constant.Server.PORT is pointed at
 * port 1 and restored to force network failures mid-test.
 */
package com.vellevan.wallet.me.wallet;

import static com.vellevan.wallet.AppDriver.pressDialog;
import static com.vellevan.wallet.AppDriver.serverCall;
import static com.vellevan.wallet.AppDriver.serverLogin;
import static com.vellevan.wallet.AppDriver.tapText;
import static com.vellevan.wallet.AppDriver.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvevex.lib.data.Constant;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.vellevan.wallet.AppDriver;
import com.vellevan.wallet.R;
import com.vellevan.wallet.login.view.RealAuthActivity;
import com.vellevan.wallet.me.MyAccountActivity;
import com.vellevan.wallet.me.transaction.TransactionActivity;
import com.vellevan.wallet.me.transaction.TransactionsDetailActivity;
import com.vellevan.wallet.model.Balance;
import com.vellevan.wallet.model.Contact;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.pay.ContactDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * Wallet jobs 22-28 from the account home, through the app's own screens, against the server
 * stand-in: balances, bills, WeChat deposit, bank-transfer top-up, withdrawal, bank cards and
 * transaction records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WalletJobsTest {

    /**
     * The tests give these accounts distinct roles. USER1 holds the balances the wallet tests read
     * and logs in with 123456, also its payment password. USER2 lands on the real-name screen at
     * login and receives a payment. USER3 is the paying and trading counterparty.
     */
    private static final String USER1 = "13800000001";
    private static final String USER2 = "13800000002";
    private static final String USER3 = "13800000003";

    /**
     * Reassigned in setUp before every test and stopped in tearDown, so no test reuses another
     * test's server object.
     */
    private StubServer server;
    /**
     * Set only by openWallet when it is given a user. A later openWallet(null) taps on this same
     * screen again instead of logging in anew.
     */
    private MyAccountActivity home;

    @Before
    public void setUp() {
        server = AppDriver.serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void balancesPerCurrencyAndTheirButtonsLeadOn() {
        // Logs in as USER1 and returns only once the wallet's "可用账户" heading is visible, so the
        // balance rows below are loaded.
        MyWalletActivity wallet = openWallet(USER1);
        List<String> texts = AppDriver.visibleTexts(wallet);
        // containsAll ignores order. The failure message prints every visible text so a mismatch
        // can be read.
        assertTrue(texts.toString(), texts.containsAll(asList(
                "可用账户", "CNY", "10000.000000", "SWT", "100000.000000", "冻结账户", "USD（冻结）", "20.000000")));

        // The generic top-up button only raises a toast and starts nothing, unlike the two CNY
        // buttons below.
        tapText(wallet, "充值");
        assertEquals("暂时不支持充值", AppDriver.toast());
        tapText(wallet, "人民币提现");
        // peekNext checks the requested activity without starting it. AppDriver.next() then takes
        // that request off, so the later peekNext sees the deposit request, not the withdrawal.
        assertEquals(WithdrawActivity.class.getName(), AppDriver.peekNext());
        AppDriver.next();
        tapText(wallet, "人民币充值");
        assertEquals(DepositActivity.class.getName(), AppDriver.peekNext());
    }

    /** Login sends an unverified user to the real-name screen, so the host opens the wallet. */
    @Test
    public void unverifiedUserIsSentToRealNameVerification() {
        // loginAs returns the activity shown after login. For USER2 that is the real-name screen,
        // not the account home.
        assertEquals(RealAuthActivity.class, AppDriver.loginAs(USER2, "123456").getClass());
        // The account home is never reached for this user, so the wallet is built directly and
        // left to load its balances.
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        AppDriver.await(() -> AppDriver.visibleTexts(wallet).contains("可用账户"));
        tapText(wallet, "人民币提现");
        assertTrue(AppDriver.dialogText().contains("请先实名认证，激活账户"));
        // The unverified user gets a dialog instead of the withdraw screen, so nothing is started
        // until the positive button is pressed.
        assertNull(AppDriver.peekNext());
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RealAuthActivity.class.getName(), AppDriver.peekNext());
    }

    @Test
    public void billsListTopUpsAndWithdrawalsWithTheirDetail() throws Exception {
        // Seeds the bills through the API. There are 20 bank top-ups of 131.37 through 150.37 (i =
        // 0 gives 131, i = 19 gives 150) and one 100 CNY withdrawal, which makes 21 bills, one
        // more than the first page of 20.
        String session = serverLogin(server, USER1);
        String code = null;
        for (int i = 0; i < 20; i++) {
            // Each top-up asks for a fresh transfer code first. After the loop, code holds the one
            // used for the 150.37 top-up, whose detail is checked at the end.
            code = serverCall(server, session, "/app/deposit/bank_code", null).getString("data");
            serverCall(server, session, "/app/deposit/bank", "code=" + code + "&amount=" + (131 + i) + ".37");
        }
        serverCall(server, session, "/app/withdraw",
                "currency=CNY&amount=100&bankName=x&cardNumber=6222020200001234567&remark=&ppwd=123456");

        MyWalletActivity wallet = openWallet(USER1);
        // On the wallet, the small right-hand header text opens the bill list.
        AppDriver.click(wallet, R.id.right_small_text);
        BillActivity bills = AppDriver.next();
        // The first page fills exactly 20 rows. rowCount leaves out the paging footer.
        AppDriver.await(() -> rowCount(bills) == 20);
        // The second page fails on a closed port; a tap on the error footer asks for it again.
        Constant.Server.PORT = 1;
        // Index 20 is the footer, and showing it makes the list ask for the second page, which
        // fails because the port is closed.
        rows(bills).scrollToPosition(20);
        AppDriver.await(() -> AppDriver.findText(bills, "加载失败，点击重试") != null);
        // The real port is restored before the retry tap so the second request succeeds and brings
        // the 21st bill.
        Constant.Server.PORT = server.port();
        tapText(bills, "加载失败，点击重试");
        AppDriver.await(() -> rowCount(bills) == 21);
        // Once ended, showing the end asks for nothing more (that request would fail here).
        Constant.Server.PORT = 1;
        rows(bills).scrollToPosition(21);
        // idleFor runs the main looper on real time for half a second, which leaves room for any
        // unwanted load request to fail and change the footer.
        idleFor(500);
        assertNotNull(AppDriver.findText(bills, "没有更多了"));
        Constant.Server.PORT = server.port();
        // Back at the top, the withdrawal row is awaited before the top-up rows are read. The tall
        // screen qualifier keeps several rows visible at once.
        rows(bills).scrollToPosition(0);
        AppDriver.await(() -> AppDriver.visibleTexts(bills).contains("-100.00 CNY"));
        List<String> texts = AppDriver.visibleTexts(bills);
        assertTrue(texts.toString(), texts.containsAll(asList(
                "中国工商银行", "+150.37 CNY", "充值 -- 银行转账")));

        // Opens the withdrawal's detail. The test expects the seeded card's bank there, although
        // the request sent x as bankName.
        tapText(bills, "-100.00 CNY");
        BillDetailActivity detail = AppDriver.next();
        texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(asList(
                "-100.00 CNY", "中国工商银行", "等待受理", "提现")));
        // The bill list is still live behind the detail screen, so a second row can be tapped on
        // it. The 150.37 top-up's detail must show the transfer code from the last seeding round.
        tapText(bills, "+150.37 CNY");
        texts = AppDriver.visibleTexts(AppDriver.next());
        assertTrue(texts.toString(), texts.containsAll(asList(
                "银行转账充值", "受理中", code, "150.37 CNY")));
    }

    @Test
    public void wechatDepositRunsOnTheHostsAnswersAndEndsUnpaid() throws Exception {
        // The controller is kept rather than the bare activity so the deposit screen can be paused
        // and resumed later.
        ActivityController<DepositActivity> deposit = openDeposit();
        AppDriver.type(deposit.get(), R.id.amount, "50");
        tapText(deposit.get(), "微信支付充值");
        // The app asks for the two permissions one at a time, phone state first and then storage.
        // answerPermission asserts that each request names the expected permission.
        answerPermission(deposit.get(), Manifest.permission.READ_PHONE_STATE, true);
        answerPermission(deposit.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        WechatPayActivity wechat = AppDriver.awaitNext(WechatPayActivity.class);
        String order = text(wechat, R.id.wechat_pay_text);
        assertTrue(order, order.contains("充值金额：50 CNY") && order.contains("订单未支付"));
        // Closing the pay screen without paying finishes it. The deposit screen only reports the
        // unfinished payment when it is resumed, so the pause and resume below trigger the dialog.
        AppDriver.click(wechat, R.id.wechat_pay_close);
        assertTrue(wechat.isFinishing());
        deposit.pause().resume();
        assertTrue(AppDriver.dialogText().startsWith("微信支付未完成\n\n未完成微信支付"));
        // Enter in the field (key down and up) pays once more, not twice.
        View field = deposit.get().findViewById(R.id.amount);
        // Enter is sent as a full key press. A handler acting on both the down and the up event
        // would place two orders.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // awaitNext consumes the one started pay screen. The idle that follows leaves time for a
        // second start or order to show up in the bill count.
        AppDriver.awaitNext(WechatPayActivity.class);
        idleFor(300);

        // Exactly two bills means the first order plus one from the Enter key. Page 0 of
        // /app/bills holds them all.
        JSONArray bills = serverCall(server, serverLogin(server, USER1), "/app/bills/0", null).getJSONArray("data");
        assertEquals(2, bills.size());
        JSONObject bill = bills.getJSONObject(0);
        // WeChat deposits are stored with payType 2, while the bank-transfer test expects 3. The
        // amount keeps the typed "50" unformatted, and pay stays false because nothing was paid.
        assertEquals(2, bill.getIntValue("payType"));
        assertEquals("50", bill.getString("amount"));
        assertEquals(false, bill.getBooleanValue("pay"));
    }

    @Test
    public void bankTransferTopUpRecordsABillOnceAndShowsTheTutorial() throws Exception {
        ActivityController<DepositActivity> deposit = openDeposit();
        tapText(deposit.get(), "银行转账充值");
        BankTopupActivity topup = AppDriver.next();
        TextView code = topup.findViewById(R.id.tv_code);
        // The transfer code arrives from the server asynchronously. Reading cents before it is
        // filled could take an empty suffix.
        AppDriver.await(() -> code.length() > 0);
        // The shown amount is the typed whole part followed by a cents suffix from tv_decimal_end.
        // Typing "." gives "0" plus that suffix, and "150" gives "150" plus it.
        String cents = text(topup, R.id.tv_decimal_end);
        AppDriver.type(topup, R.id.amount, ".");
        assertEquals("0" + cents, text(topup, R.id.tv_amount_active));
        tapText(topup, "提交充值申请");
        // Both "." (0 plus cents) and 99 are below the 100 yuan minimum and are refused by the
        // same toast before any request.
        assertEquals("最低充值金额为100元", AppDriver.toast());
        AppDriver.type(topup, R.id.amount, "99");
        tapText(topup, "提交充值申请");
        assertEquals("最低充值金额为100元", AppDriver.toast());

        AppDriver.type(topup, R.id.amount, "150");
        String total = "150" + cents;
        assertEquals(total, text(topup, R.id.tv_amount_active));
        tapText(topup, "提交充值申请");
        AppDriver.await(() -> AppDriver.dialogText() != null);
        String text = AppDriver.dialogText();
        // The confirmation dialog must carry the full amount with cents and the transfer code from
        // tv_code.
        assertTrue(text, text.startsWith("充值申请已提交") && text.contains(total) && text.contains(code.getText()));
        // The dialog is dismissed so the next await sees the dialog from the second submit, not
        // this one.
        ShadowDialog.getLatestDialog().dismiss();
        tapText(topup, "提交充值申请");
        AppDriver.await(() -> AppDriver.dialogText() != null);
        // Resubmitting with the same code is refused as already existing. The server check below
        // confirms only one bill was recorded.
        assertTrue(AppDriver.dialogText().startsWith("充值申请已存在"));

        JSONArray bills = serverCall(server, serverLogin(server, USER1), "/app/bills/0", null).getJSONArray("data");
        assertEquals(1, bills.size());
        assertEquals(3, bills.getJSONObject(0).getIntValue("payType"));
        // BigDecimal.compareTo ignores scale, so a stored amount with a different number of
        // trailing zeros still matches the shown total.
        assertEquals(0, new BigDecimal(total).compareTo(bills.getJSONObject(0).getBigDecimal("amount")));
        // The bill's tx field holds the transfer code shown on screen.
        assertEquals(code.getText().toString(), bills.getJSONObject(0).getString("tx"));

        // The small right-hand header text on the top-up screen opens the tutorial, which loads a
        // bundled asset page into its WebView.
        AppDriver.click(topup, R.id.right_small_text);
        TutorialActivity tutorial = AppDriver.next();
        assertEquals("file:///android_asset/bank_topup_tutorial.html",
                shadowOf((android.webkit.WebView) tutorial.findViewById(R.id.tutorial_webview)).getLastLoadedUrl());
    }

    @Test
    public void withdrawToAChosenCardFreezesTheAmount() {
        MyWalletActivity wallet = openWallet(USER1);
        WithdrawActivity withdraw = openWithdraw(wallet);
        // Selects the seeded card through its list screen. The withdraw screen then shows the
        // card's bank and number.
        pickFirstCard(withdraw);
        List<String> texts = AppDriver.visibleTexts(withdraw);
        assertTrue(texts.toString(), texts.contains("中国工商银行") && texts.contains("6222020200001234567"));

        AppDriver.type(withdraw, R.id.amount, "100");
        tapText(withdraw, "确认提现");
        // The payment dialog opens on confirm, and the correct password leads to the success
        // screen.
        enterPaymentPassword("123456");
        AppDriver.awaitNext(WithdrawSuccessActivity.class);

        // Reopens the wallet from the same account home without logging in again, so balances are
        // fetched fresh after the withdrawal.
        wallet = openWallet(null);
        texts = AppDriver.visibleTexts(wallet);
        // The five texts checked start two places past the CNY label. They are total 10000, frozen
        // 100 and available 9900, from 10000 − 100.
        int cny = texts.indexOf("CNY");
        assertEquals(asList("10000.000000", "冻结", "100.000000", "可用余额", "9900.000000"),
                texts.subList(cny + 2, cny + 7));
    }

    @Test
    public void bankCardsListAddWithAChosenBankAndDelete() throws Exception {
        MyWalletActivity wallet = openWallet(USER1);
        WithdrawActivity withdraw = openWithdraw(wallet);
        tapText(withdraw, "请选择银行卡");
        // The controller is kept so the list can be paused and resumed to reload after a card is
        // added.
        ActivityController<MyBankCardActivity> cards = nextController();
        AppDriver.await(() -> AppDriver.visibleTexts(cards.get()).contains("6222020200001234567"));

        // The right-hand header button on the card list opens the add-card form.
        AppDriver.click(cards.get(), R.id.buttonOnTheRight);
        AddBankCardActivity add = AppDriver.next();
        tapText(add, "银行");
        SelectBankCardActivity banks = AppDriver.next();
        assertTrue(AppDriver.visibleTexts(banks).containsAll(asList(
                "中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "交通银行", "招商银行")));
        tapText(banks, "招商银行");
        // Picking a bank finishes the bank list and fills bank_name on the add form. The holder
        // field is filled with a masked name.
        assertTrue(banks.isFinishing());
        assertEquals("招商银行", text(add, R.id.bank_name));
        assertEquals("张*", text(add, R.id.account_opened_under));
        AppDriver.type(add, R.id.branch_name, "深圳分行");
        AppDriver.type(add, R.id.card_number, "6225880000001111");
        // The confirm number differs in its last digit, so the add is refused by a toast before
        // any request.
        AppDriver.type(add, R.id.confirm_card_number, "6225880000001112");
        tapText(add, "添加");
        assertEquals("两次输入银行卡号不一致！", AppDriver.toast());
        AppDriver.type(add, R.id.confirm_card_number, "6225880000001111");
        tapText(add, "添加");
        // A valid add finishes the form once the server answers.
        AppDriver.await(add::isFinishing);

        // Pausing and resuming the card list makes it reload, which brings in the new card and its
        // branch name.
        cards.pause().resume();
        AppDriver.await(() -> AppDriver.visibleTexts(cards.get()).contains("6225880000001111"));
        assertTrue(AppDriver.visibleTexts(cards.get()).contains("深圳分行"));
        // The first row still holds the seeded card, so its delete button removes that card and
        // leaves the new one.
        View firstDelete = ((ViewGroup) cards.get().findViewById(R.id.my_bank_card_list)).getChildAt(0)
                .findViewById(R.id.cell_delete);
        firstDelete.performClick();
        AppDriver.await(() -> !AppDriver.visibleTexts(cards.get()).contains("6222020200001234567"));

        JSONArray held = serverCall(server, serverLogin(server, USER1), "/app/banks", null).getJSONArray("data");
        // The server afterwards holds only the new card. Its bank name comes back in the field
        // called type.
        assertEquals(1, held.size());
        assertEquals("招商银行", held.getJSONObject(0).getString("type"));
    }

    /** A card of a bank with no bundled icon, and a withdrawal to it, still list and open. */
    @Test
    public void aBankWithoutAnIconStillListsAndOpens() throws Exception {
        String session = serverLogin(server, USER1);
        // The bank name is URL-encoded because it is sent in a form body. As in the bills test,
        // the withdrawal passes x as bankName while the detail is expected to show the card's own
        // bank.
        serverCall(server, session, "/app/bank/add", "bankName=" + enc("某某银行") + "&cardNumber=6230000000001234");
        serverCall(server, session, "/app/withdraw",
                "currency=CNY&amount=100&bankName=x&cardNumber=6230000000001234&remark=&ppwd=123456");

        MyWalletActivity wallet = openWallet(USER1);
        tapText(wallet, "人民币提现");
        tapText(AppDriver.next(), "请选择银行卡");
        MyBankCardActivity cards = AppDriver.next();
        AppDriver.await(() -> AppDriver.visibleTexts(cards).contains("某某银行"));
        // The wallet activity is still alive under the card list, so its header text can open the
        // bills from there.
        AppDriver.click(wallet, R.id.right_small_text);
        BillActivity bills = AppDriver.next();
        AppDriver.await(() -> AppDriver.visibleTexts(bills).contains("-100.00 CNY"));
        tapText(bills, "-100.00 CNY");
        assertTrue(AppDriver.visibleTexts(AppDriver.next()).containsAll(asList("-100.00 CNY", "某某银行")));
    }

    @Test
    public void transactionRecordsLeadOnToTheCounterparty() throws Exception {
        // USER1 receives 1 through 10 CNY from USER3 and then pays 5 CNY to USER2's address, which
        // gives 11 records in all.
        user3PaysUser1(10);
        String user2 = address(USER2);
        serverCall(server, serverLogin(server, USER1), "/app/payment",
                "to=" + user2 + "&amount=5&currency=CNY&issuer=&memo=&ppwd=123456");

        TransactionActivity records = openRecords();
        // "+1 CNY" comes from the first payment made. The test waits for it before counting rows.
        AppDriver.await(() -> AppDriver.visibleTexts(records).contains("+1 CNY"));
        assertEquals(11, rowCount(records));
        List<String> texts = AppDriver.visibleTexts(records);
        // An incoming payment from USER3 is shown with a name, while the outgoing one shows the
        // first 10 characters of USER2's address followed by "...".
        assertTrue(texts.toString(), texts.containsAll(asList(
                "+10 CNY", "收款自 李四 10CNY", "付款给 " + user2.substring(0, 10) + "... 5CNY")));

        tapText(records, "+10 CNY");
        TransactionsDetailActivity detail = AppDriver.next();
        assertTrue(AppDriver.visibleTexts(detail).containsAll(asList("李四", "+10 CNY", "交易成功")));
        tapText(detail, "李四");
        // The contact screen gets a serializable Contact in its intent. Its publickey must be
        // USER3's address found through the user search.
        Contact contact = (Contact) AppDriver.<ContactDetailActivity>next().getIntent().getSerializableExtra("contact");
        assertEquals(address(USER3), contact.getPublickey());

        tapText(records, "-5 CNY");
        detail = AppDriver.next();
        assertTrue(AppDriver.visibleTexts(detail).containsAll(asList(
                user2.substring(0, 10) + "...", "-5 CNY", user2)));
        // The truncated address is tappable too. Its contact screen is awaited with awaitNext and
        // carries the full address as publickey.
        tapText(detail, user2.substring(0, 10) + "...");
        ContactDetailActivity peer = AppDriver.awaitNext(ContactDetailActivity.class);
        assertEquals(user2, ((Contact) peer.getIntent().getSerializableExtra("contact")).getPublickey());
    }

    /** USER3 pays USER1 1, 2, ... count CNY, a payment each. */
    private void user3PaysUser1(int count) {
        // One login serves every payment. The amounts run from 1 to count inclusive, so count 10
        // moves 55 CNY in total.
        String user3 = serverLogin(server, USER3);
        String user1 = address(USER1);
        for (int i = 1; i <= count; i++) {
            serverCall(server, user3, "/app/payment",
                    "to=" + user1 + "&amount=" + i + "&currency=CNY&issuer=&memo=&ppwd=123456");
        }
    }

    // ------------------------------------------------------------------ rules and error paths

    /**
     * A first page that failed shows the error footer (spinner gone) and a tap asks again; a
     * refresh while the next page is on its way leaves that stale page out.
     */
    @Test
    public void recordsAfterAFailedPageAndARefreshDuringPaging() throws Exception {
        user3PaysUser1(11);
        MyAccountActivity account = openAccountHome(USER1);
        // Port 1 makes the very first page fail. The error toast is the signal that the failure
        // was handled.
        Constant.Server.PORT = 1;
        tapText(account, "交易记录");
        TransactionActivity records = AppDriver.next();
        AppDriver.await(() -> "网络连接错误".equals(AppDriver.toast()));
        // Child 1 of the EasyRecyclerView must be hidden once the first page has failed.
        assertEquals(View.GONE, ((ViewGroup) records.findViewById(R.id.recyclerView)).getChildAt(1).getVisibility());
        Constant.Server.PORT = server.port();
        // With no rows loaded, adapter position 0 is the error footer. Clicking it retries with
        // the real port restored.
        rows(records).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.await(() -> rowCount(records) == 11);

        // The refreshed first page arrives and asks for the next; the user pulls again before it is shown.
        records.onRefresh();
        // awaitAnswer waits, without running the looper, until the refreshed first page is posted.
        // The looper then runs for 100 ms while the test holds server.lock(), so the app shows
        // that page and sends its next-page request.
        awaitAnswer();
        synchronized (server.lock()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        awaitAnswer();
        // A second refresh is pulled after the next-page answer is posted but before the looper
        // runs it. The final list must hold exactly 11 rows, newest first, with no rows from that
        // stale page.
        records.onRefresh();
        AppDriver.await(() -> rowCount(records) == 11 && AppDriver.visibleTexts(records).contains("+1 CNY"));
        List<String> texts = AppDriver.visibleTexts(records);
        assertTrue(texts.toString(), texts.indexOf("+11 CNY") < texts.indexOf("+1 CNY"));
    }

    @Test
    public void everyRecordTypeIsListedAndOpens() throws Exception {
        String s1 = serverLogin(server, USER1);
        String s3 = serverLogin(server, USER3);
        // Every order trades SWT against CNY of the given issuer. The pair is URL-encoded JSON
        // appended to each order body.
        String pair = "&base=" + enc("{\"currency\":\"SWT\",\"issuer\":\"\"}")
                + "&counter=" + enc("{\"currency\":\"CNY\",\"issuer\":\"jGa9J9TkqtBcUoHe2zqhVFFbgUVED6o9or\"}");
        // USER1 offers 10 SWT for 20 CNY (price 2), and USER3 buys 4 for 8 against it. A second
        // offer of 5 for 15 (price 3) is placed and then cancelled by the sequence the server
        // returned.
        serverCall(server, s1, "/app/exchange/order", "type=sell&amount=10&total=20&ppwd=123456" + pair);
        serverCall(server, s3, "/app/exchange/order", "type=buy&amount=4&total=8&ppwd=123456" + pair);
        JSONObject offer = serverCall(server, s1, "/app/exchange/order",
                "type=sell&amount=5&total=15&ppwd=123456" + pair);
        serverCall(server, s1, "/app/exchange/cancel", "sequence=" + offer.getJSONObject("data").getString("sequence"));
        // A payment of 999999 CNY is refused with code 1004, yet it still appears as a failed
        // record showing insufficient balance.
        JSONObject refused = serverCall(server, s1, "/app/payment",
                "to=" + address(USER3) + "&amount=999999&currency=CNY&issuer=&memo=&ppwd=123456");
        assertEquals(1004, refused.getIntValue("code"));

        TransactionActivity records = openRecords();
        AppDriver.await(() -> AppDriver.visibleTexts(records).contains("交易失败"));
        List<String> texts = AppDriver.visibleTexts(records);
        assertTrue(texts.toString(), texts.containsAll(asList("余额不足", "挂单卖出 5SWT，价格 3CNY，总额 15CNY",
                "卖出 4SWT，价格 2CNY，总额 8CNY", "挂单卖出 10SWT，价格 2CNY，总额 20CNY")));
        // failed, offercancel, offernew, offereffect (the buyer took 4 of the 10), offernew
        List<String> heads = asList("交易失败", "撤销挂单", "卖出挂单", "卖出成交", "卖出挂单");
        // Exactly five rows, matched against heads newest first. Each row is opened by adapter
        // position and must show its status in tv_order_status.
        assertEquals(heads.size(), rowCount(records));
        for (int i = 0; i < heads.size(); i++) {
            rows(records).findViewHolderForAdapterPosition(i).itemView.performClick();
            TransactionsDetailActivity detail = AppDriver.next();
            assertEquals(heads.get(i), text(detail, R.id.tv_order_status));
        }
    }

    @Test
    public void withdrawRefusals() {
        WithdrawActivity withdraw = openWithdraw(openWallet(USER1));
        // The checks run in a fixed order: a card must be chosen before the amount is looked at.
        tapText(withdraw, "确认提现");
        assertEquals("请选择银行", AppDriver.toast());
        pickFirstCard(withdraw);
        tapText(withdraw, "确认提现");
        assertEquals("请输入金额", AppDriver.toast());
        // "." counts as zero, and 2 itself is refused too, so the amount must be strictly above 2.
        // 10000.01 is one cent above the 10000.00 balance.
        AppDriver.type(withdraw, R.id.amount, ".");
        tapText(withdraw, "确认提现");
        assertEquals("提现金额应大于2元，请重新输入", AppDriver.toast());
        AppDriver.type(withdraw, R.id.amount, "2");
        tapText(withdraw, "确认提现");
        assertEquals("提现金额应大于2元，请重新输入", AppDriver.toast());
        AppDriver.type(withdraw, R.id.amount, "10000.01");
        tapText(withdraw, "确认提现");
        assertEquals("您的账户余额不足，请重新输入", AppDriver.toast());
        // The withdraw-all button fills the whole balance with two decimals. No payment fragment
        // exists before confirm is tapped.
        tapText(withdraw, "全部提现");
        assertEquals("10000.00", text(withdraw, R.id.amount));
        assertNull(withdraw.getSupportFragmentManager().findFragmentByTag("payDetailFragment"));

        tapText(withdraw, "确认提现");
        // With the wrong password, the dialog shows its failure view with a reason that mentions
        // the password, and no screen is started.
        enterPaymentPassword("654321");
        Dialog pay = ShadowDialog.getLatestDialog();
        AppDriver.await(() -> pay.findViewById(R.id.rl_pay_loading_failure).isShown());
        String reason = ((TextView) pay.findViewById(R.id.tv_pay_failure_reason)).getText().toString();
        assertTrue(reason, reason.contains("密码"));
        assertNull(AppDriver.peekNext());
    }

    @Test
    public void depositStopsWhenAPermissionIsDeniedOrTheAmountIsEmpty() throws Exception {
        ActivityController<DepositActivity> deposit = openDeposit();
        tapText(deposit.get(), "微信支付充值");
        // Denying phone state stops the flow with an explanation dialog, so the storage request is
        // never made.
        answerPermission(deposit.get(), Manifest.permission.READ_PHONE_STATE, false);
        assertTrue(AppDriver.dialogText().contains("微信支付需要读取手机状态和存储权限"));
        ShadowDialog.getLatestDialog().dismiss();

        tapText(deposit.get(), "微信支付充值");
        answerPermission(deposit.get(), Manifest.permission.READ_PHONE_STATE, true);
        // Denying storage after granting phone state gives the same dialog.
        answerPermission(deposit.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        assertTrue(AppDriver.dialogText().contains("微信支付需要读取手机状态和存储权限"));

        tapText(deposit.get(), "微信支付充值");
        // Phone state is already granted from the last round, so only storage is asked this time.
        // Both permissions are checked before the empty amount is, and nothing reaches the server.
        answerPermission(deposit.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertEquals("请输入充值金额", AppDriver.toast());
        assertNull(AppDriver.peekNext());
        assertEquals(0, serverCall(server, serverLogin(server, USER1), "/app/bills/0", null)
                .getJSONArray("data").size());
    }

    @Test
    public void balanceValueIsValueLessFrozen() throws Exception {
        // getBalanceValue returns value less freezed. 100.5 − 20 gives "80.5", empty strings give
        // "0.0", a missing value with 3 frozen gives "-3.0", and the two currencies not in the
        // JSON are expected as "0.0" and "0.00".
        DataStoreModel model = DataStoreModel.getInstance();
        model.setBalances(new org.json.JSONObject("{\"activeAccount\":["
                + "{\"currency\":\"CNY\",\"value\":\"100.5\",\"freezed\":\"20\"},"
                + "{\"currency\":\"USD\",\"value\":\"\",\"freezed\":\"\"},"
                + "{\"currency\":\"SWT\",\"freezed\":\"3\"}],\"frozenAccount\":[]}"));
        assertEquals("80.5", model.getBalanceValue("CNY"));
        assertEquals("0.0", model.getBalanceValue("USD"));
        assertEquals("-3.0", model.getBalanceValue("SWT"));
        assertEquals("0.0", model.getBalanceValue("GRT"));
        assertEquals("0.00", model.getBalanceValue("EUR"));

        // The wallet's GRT row shows the same: value less frozen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity hosts the adapter. The GRT row with 50 and 20 must show 30 with six
        // decimals.
        WalletAdapter adapter = new WalletAdapter(host, asList(new Balance("50", "20", "GRT", "", "")), null);
        // The FrameLayout is only the parent for inflating the row view.
        WalletAdapter.WalletHolder row = adapter.onCreateViewHolder(new android.widget.FrameLayout(host), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("30.000000", row.mTv_swt_available_balance_total.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in and opens the wallet from the account home (again from the same home with null). */
    private MyWalletActivity openWallet(String user) {
        // With null, home must already be set by an earlier call in the same test.
        if (user != null) {
            home = openAccountHome(user);
        }
        tapText(home, "我的钱包");
        MyWalletActivity wallet = AppDriver.next();
        AppDriver.await(() -> AppDriver.visibleTexts(wallet).contains("可用账户"));
        return wallet;
    }

    /** The account home, with its private-key reminder put off. */
    private MyAccountActivity openAccountHome(String user) {
        // The account button on the screen after login opens the account home.
        AppDriver.click(AppDriver.loginAs(user, "123456"), R.id.account);
        MyAccountActivity account = AppDriver.next();
        // The negative button dismisses the private-key reminder that opens with the account home.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        return account;
    }

    private ActivityController<DepositActivity> openDeposit() {
        // Always logs in as USER1 and taps the CNY deposit button on a fresh wallet.
        tapText(openWallet(USER1), "人民币充值");
        return nextController();
    }

    private WithdrawActivity openWithdraw(MyWalletActivity wallet) {
        tapText(wallet, "人民币提现");
        WithdrawActivity withdraw = AppDriver.next();
        // Waits until the 10000.00 balance is shown, so the withdraw-all and balance checks run on
        // loaded data.
        AppDriver.await(() -> text(withdraw, R.id.tv_withdraw_money).equals("10000.00"));
        return withdraw;
    }

    private TransactionActivity openRecords() {
        tapText(openAccountHome(USER1), "交易记录");
        return AppDriver.next();
    }

    /** Opens the card list from the withdraw screen and picks the first card, as a user would. */
    private void pickFirstCard(WithdrawActivity withdraw) {
        tapText(withdraw, "请选择银行卡");
        MyBankCardActivity cards = AppDriver.next();
        // The seeded card row is awaited before it is tapped. Picking it finishes the list and
        // returns to the withdraw screen.
        AppDriver.await(() -> AppDriver.visibleTexts(cards).contains("6222020200001234567"));
        tapText(cards, "6222020200001234567");
        assertTrue(cards.isFinishing());
    }

    /** Types the password into the payment dialog's six-digit field. */
    private void enterPaymentPassword(String pwd) {
        Dialog pay = ShadowDialog.getLatestDialog();
        assertNotNull(pay);
        // The password grid's first child is an EditText, and the whole six-digit string is set in
        // one go.
        ViewGroup grid = pay.findViewById(R.id.pass_view);
        ((EditText) grid.getChildAt(0)).setText(pwd);
    }

    /** Starts the activity the app asked for last and keeps its controller (for resume). */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> nextController() {
        // getNextStartedActivity removes the request from the queue, so AppDriver.next cannot
        // start it a second time.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // The class is loaded by the started component's name. The cast is unchecked, and the
            // caller's declared type must match.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume with the app's own intent.
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The user's answer in the system's permission dialog, which the app asked to start. */
    private void answerPermission(Activity activity, String permission, boolean grant) {
        // A permission request shows up as a started intent with the request action. Only the
        // first name is checked, so each request is expected to ask for one permission.
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        assertEquals(permission, dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        if (grant) {
            // Granting in the shadow application makes later permission checks pass. A denial
            // leaves the permission ungranted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The answer is delivered through receiveResult, and idling the looper lets the app's
        // permission callback run.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, answer);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the main thread for a while of real time, for answers that should not come. */
    private static void idleFor(long millis) throws InterruptedException {
        // The looper is idled about every 10 ms of wall-clock time until millis have passed, so
        // background answers can post and run.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** Waits, without running the main thread, until a server answer is posted to it. */
    private static void awaitAnswer() throws InterruptedException {
        // The loop continues while the main looper has nothing queued and fails the test after 10
        // seconds without an answer.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(10)) {
            assertTrue("no answer came", System.currentTimeMillis() < end);
        }
    }

    /** The list of a bills or records screen. */
    private static RecyclerView rows(Activity activity) {
        // EasyRecyclerView wraps a plain RecyclerView, which gives access to the adapter and view
        // holders.
        return ((EasyRecyclerView) activity.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    /** The rows of that list, less its paging footer. */
    private static int rowCount(Activity activity) {
        // The adapter's count includes one paging footer, so 21 items mean 20 rows.
        return rows(activity).getAdapter().getItemCount() - 1;
    }

    // The other side of a payment or trade: a second client of the stand-in, as another phone.

    private String address(String user) {
        // A USER1 session searches for any account by its login number and returns its publickey,
        // which serves as the payment address.
        return serverCall(server, serverLogin(server, USER1), "/app/user/search?q=" + user, null)
                .getJSONObject("data").getString("publickey");
    }

    private static String enc(String s) throws Exception {
        // Form values are encoded as UTF-8, so non-ASCII names and JSON survive the request body.
        return URLEncoder.encode(s, "UTF-8");
    }
}
