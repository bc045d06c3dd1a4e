/*
 * Runs the market and exchange screens against a StubServer per test, reaching them as a user
 * does: login, the buy centre's account tab, the account home's 市场 row, then the market's trade
 * tab or its lottery banner. Results are checked on screen and by asking the server again through
 * DataStoreModel. The data helper reduces each answer to its data field, and balance reduces it to
 * a value/freezed string. openMarket sets the account field, and openMyOrders and later taps on 市场
 * read it, so a test must open the market (or set account itself) before using them. placeOrder
 * and openLottery drive the payment dialogs and wait for their success or failure panels.
 */
package com.vellevan.wallet.market;

import static com.vellevan.wallet.AppDriver.tapText;
import static com.vellevan.wallet.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvevex.lib.data.Constant;
import com.garvevex.lib.network.restapi.RestCallback;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.vellevan.wallet.AppDriver;
import com.vellevan.wallet.R;
import com.vellevan.wallet.me.MyAccountActivity;
import com.vellevan.wallet.me.message.MessageDetailActivity;
import com.vellevan.wallet.me.myorders.MyOrdersActivity;
import com.vellevan.wallet.network.DataStoreModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Market and exchange (jobs 11-14): the market screen, the banner's lottery, the order book and
 * placing orders, my orders and cancelling, from the account home against the server stand-in.
 * A phone-sized screen, so the order books below the form get room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MarketJobsTest {

    /**
     * Counter currency of the SWT/CNY pair written as currency, plus sign, issuer; substring(4)
     * drops the leading CNY+ and leaves the issuer alone.
     */
    private static final String COUNTER = "CNY+jGa9J9TkqtBcUoHe2zqhVFFbgUVED6o9or";

    private StubServer server;
    /** The account home the market was opened from; it stays in the back stack. */
    private MyAccountActivity account;

    @Before
    public void setUp() {
        server = AppDriver.serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void marketScreenShowsAnnouncementTickerBannerAndNewVersion() {
        MarketActivity market = openMarket("13800000001");
        // The version dialog comes after the market's calls answer, so the test waits for it
        // before reading the screen. Its text is title, message and button joined by newlines.
        AppDriver.await(() -> AppDriver.dialogText() != null && AppDriver.dialogText().contains("版本更新"));
        assertEquals("版本更新\n检测到新版本 1.0.1，请尽快更新。\n确定", AppDriver.dialogText());
        List<String> texts = AppDriver.visibleTexts(market);
        // The announcement, the pair and the dashes of the change field must all be visible; the
        // full list is the assertion message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("房子众筹抽奖开始", "SWT/CNY", "----")));
        assertEquals("----", text(market, R.id.tv_applies));
        AppDriver.await(() -> market.findViewById(R.id.banner).isShown());

        // Tapping the announcement opens its detail screen, which shows the full message.
        tapText(market, "房子众筹抽奖开始");
        MessageDetailActivity detail = AppDriver.awaitNext(MessageDetailActivity.class);
        assertTrue(AppDriver.visibleTexts(detail).contains("房子众筹抽奖活动现已开始，每份10000 SWT，欢迎参与。"));
    }

    @Test
    public void newVersionIsComparedByNumberAndNotShownAfterATabSwitch() throws Exception {
        // the server's 1.0.10 against an installed 1.0.9
        server.stop();
        // A copy of the seed with the Android version raised to 1.0.10 is passed to serve through
        // the stubserver.seed property. The property is cleared in finally so later tests start
        // from the default seed.
        Path seed = Files.createTempFile("seed", ".json");
        Files.write(seed, new String(Files.readAllBytes(Paths.get(
                "stubs/server/seed.json")), "UTF-8").replace("\"android\": \"1.0.1\"", "\"android\": \"1.0.10\"").getBytes("UTF-8"));
        System.setProperty("stubserver.seed", seed.toString());
        try {
            server = AppDriver.serve();
        } finally {
            System.clearProperty("stubserver.seed");
        }
        // The installed versionName becomes 1.0.9. Compared as text, 1.0.10 would sort below
        // 1.0.9, so the dialog only appears if the version parts are compared as numbers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.9";
        openMarket("13800000001");
        AppDriver.await(() -> String.valueOf(AppDriver.dialogText()).contains("版本更新"));
        assertEquals("版本更新\n检测到新版本 1.0.10，请尽快更新。\n确定", AppDriver.dialogText());
        AppDriver.pressDialog(DialogInterface.BUTTON_POSITIVE);

        // the trade tab tapped as the screen opens, before any answer: the finished screen shows no dialog
        tapText(account, "市场");
        // The market is built from the intent the tap started, but only created, not resumed. Its
        // trade tab is tapped at once, before any server answer.
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().get();
        market.onTradeActivityClicked(null);
        AppDriver.await(() -> !"加载中…".equals(text(market, R.id.tv_title))
                && ((RecyclerView) market.findViewById(R.id.market_list_RecyclerView)).getAdapter() != null);
        // The sleep and the empty await give late answers time to arrive and be handled, so the
        // missing dialog is not just a check made too early.
        Thread.sleep(500);
        AppDriver.await(() -> true);
        assertTrue(market.isFinishing());
        assertFalse(String.valueOf(AppDriver.dialogText()).contains("版本更新"));
    }

    @Test
    public void bannerOpensLotteryAndBuysShares() {
        MarketActivity market = openMarket("13800000001");
        Dialog d = openLottery(market);
        ((TextView) d.findViewById(R.id.et_evg_amount)).setText("2");
        ((TextView) d.findViewById(R.id.et_pay_pwd)).setText("123456");
        d.findViewById(R.id.buttonPay).performClick();
        // 2 shares at 10000 SWT each give the 20000 SWT total that the confirmation shows.
        assertEquals("提示\n购买份数2份,\n总价值20000SWT\n取消\n确定", AppDriver.dialogText());
        AppDriver.pressDialog(DialogInterface.BUTTON_POSITIVE);
        AppDriver.await(() -> d.findViewById(R.id.rl_pay_loading_success).isShown());

        // SWT falls from 100000 to 80000 with nothing frozen, since the purchase is paid at once.
        assertEquals("80000/0", balance(market, "SWT"));
        // The newest sent SWT transaction records the payee, the 20000 paid and the memo.
        JSONObject sent = ((JSONArray) data(cb -> DataStoreModel.getInstance(market)
                .getTransactions("sent", "SWT", 0, cb))).getJSONObject(0);
        assertEquals("jD86doF9mBbAfTgK62L6mpqg4YJ1Yhm5wq 20000 房子众筹抽奖", sent.getString("counterparty") + " "
                + sent.getJSONObject("amount").getString("value") + " " + sent.getString("memo"));
    }

    @Test
    public void exchangeShowsBooksAndRestsAnOrder() {
        TradeActivity trade = openTrade(openMarket("13800000001"));
        // The form shows the available CNY with two decimals.
        assertEquals("可用余额：10000.00 CNY", text(trade, R.id.tv_use_blance));
        placeOrder(trade, "sell", "0.5", "100");
        // A successful order empties the price field.
        assertEquals("", text(trade, R.id.et_price));
        placeOrder(trade, "buy", "0.4", "30");
        // The sell of 100 freezes 100 SWT, and the buy of 30 at 0.4 freezes 0.4 × 30 = 12 CNY. The
        // two do not match, because 0.4 is below the ask of 0.5.
        assertEquals("100000/100", balance(trade, "SWT"));
        assertEquals("10000/12", balance(trade, "CNY"));

        // a new visit shows both books; a tap on a row takes its price into the form
        tapText(account, "市场");
        TradeActivity again = openTrade(AppDriver.awaitNext(MarketActivity.class));
        // Rows read price, amount and total, the price with five decimals: 0.5 × 100 = 50.00 and
        // 0.4 × 30 = 12.00.
        assertEquals("0.50000 100.00 50.00", row(again, R.id.rc_trade_sell_fragment));
        assertEquals("0.40000 30.00 12.00", row(again, R.id.rc_trade_buy_fragment));
        ((RecyclerView) again.findViewById(R.id.rc_trade_sell_fragment)).getChildAt(0).performClick();
        assertEquals("0.50000", text(again, R.id.et_price));
    }

    @Test
    public void myOrdersListsAndCancels() {
        TradeActivity trade = openTrade(openMarket("13800000001"));
        // A buy of 10 at 0.4 freezes 4 CNY; a sell of 100 at 0.5 freezes 100 SWT.
        placeOrder(trade, "buy", "0.4", "10");
        placeOrder(trade, "sell", "0.5", "100");
        MyOrdersActivity orders = openMyOrders();
        AppDriver.await(() -> AppDriver.visibleTexts(orders).contains("100"));
        // The sell is listed first as SWT / CNY and the buy as CNY / SWT, with totals to five
        // decimals: 0.5 × 100 = 50 and 0.4 × 10 = 4.
        assertEquals("[返回, 我的挂单, SWT, /, CNY, 撤单, 价格, 数量, 总额, 0.50000, 100, 50.00000, "
                + "CNY, /, SWT, 撤单, 价格, 数量, 总额, 0.40000, 10, 4.00000]", AppDriver.visibleTexts(orders).toString());

        // The tap cancels the sell order, as the list that remains shows; its 100 SWT are then no
        // longer frozen.
        tapText(orders, "撤单");
        AppDriver.await(() -> AppDriver.dialogText() != null && AppDriver.dialogText().startsWith("撤单成功"));
        assertEquals("[返回, 我的挂单, CNY, /, SWT, 撤单, 价格, 数量, 总额, 0.40000, 10, 4.00000]",
                AppDriver.visibleTexts(orders).toString());
        assertEquals("100000/0", balance(orders, "SWT"));
        // The newest of all transactions is that cancel: type offercancel for a sell.
        JSONObject record = ((JSONArray) data(cb -> DataStoreModel.getInstance(orders)
                .getTransactions("all", "", 0, cb))).getJSONObject(0);
        assertEquals("offercancel", record.getString("type"));
        assertEquals("sell", record.getString("offertype"));
    }

    /** A failed load shows the error footer (spinner gone), a tap loads again; later pages load when the footer shows. */
    @Test
    public void myOrdersRetryAndPageOn() throws Exception {
        // Orders are placed straight on the server with a session from serverLogin, without the
        // UI. The pair goes as URL-encoded JSON: SWT with an empty issuer as base, and CNY with
        // the COUNTER issuer as counter.
        String session = AppDriver.serverLogin(server, "13800000001");
        String pair = "&base=" + URLEncoder.encode("{\"currency\":\"SWT\",\"issuer\":\"\"}", "UTF-8") + "&counter="
                + URLEncoder.encode("{\"currency\":\"CNY\",\"issuer\":\"" + COUNTER.substring(4) + "\"}", "UTF-8");
        // Twenty-one sells, the i-th with amount i and total 10 × i; for example i = 3 sends
        // amount 3 and total 30.
        for (int i = 1; i <= 21; i++) {
            AppDriver.serverCall(server, session, "/app/exchange/order", "type=sell&amount=" + i + "&total=" + 10 * i + "&ppwd=123456" + pair);
        }
        AppDriver.click(AppDriver.loginAs("13800000001", "123456"), R.id.account);
        account = AppDriver.awaitNext(MyAccountActivity.class);
        // Port 1 makes the first load fail with a connection error, which shows as the network
        // error toast.
        Constant.Server.PORT = 1;
        MyOrdersActivity orders = openMyOrders();
        AppDriver.await(() -> "网络连接错误".equals(AppDriver.toast()));
        EasyRecyclerView view = orders.findViewById(R.id.recyclerView);
        // Child 1 of the EasyRecyclerView is hidden after the error, so no spinner stays over the
        // error footer.
        assertEquals(View.GONE, view.getChildAt(1).getVisibility());
        // The real port is restored before the tap on position 0, which asks for the list again.
        Constant.Server.PORT = server.port();
        RecyclerView list = view.getRecyclerView();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.await(() -> list.getAdapter().getItemCount() >= 21);
        // Scrolling to the last of the 21 rows brings the footer into view. The item count must
        // then reach exactly 22.
        list.scrollToPosition(20);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 22);
    }

    @Test
    public void crossingPriceFillsAtTheRestingPriceAndAPartialFillLeavesTheRest() {
        // User 1 rests a sell of 100 SWT at 0.5.
        placeOrder(openTrade(openMarket("13800000001")), "sell", "0.5", "100");

        TradeActivity trade = openTrade(openMarket("13800000003"));
        // User 3's buy at 0.45 does not reach 0.5 and rests, freezing 0.45 × 10 = 4.5 of its 1000
        // CNY.
        placeOrder(trade, "buy", "0.45", "10");
        assertEquals("1000/4.5", balance(trade, "CNY"));
        // The buy at 0.6 crosses and fills 40 at the resting price 0.5. CNY falls by 40 × 0.5 = 20
        // to 980, not by 40 × 0.6 = 24, and SWT rises by 40 to 5040.
        placeOrder(trade, "buy", "0.6", "40");
        assertEquals("980/4.5", balance(trade, "CNY"));
        assertEquals("5040/0", balance(trade, "SWT"));
        JSONArray asks = (JSONArray) data(cb -> DataStoreModel.getInstance(trade)
                .marketOrders("SWT", COUNTER, "sell", 0, cb));
        // One ask remains, holding the rest: 100 − 40 = 60 at 0.5.
        assertEquals(1, asks.size());
        assertEquals("0.5 60", asks.getJSONObject(0).getString("price") + " " + asks.getJSONObject(0).getString("amount"));

        // the seller: its order keeps the rest, it got the CNY; the ticker is worked out from the trade
        MarketActivity market = openMarket("13800000001");
        // The ticker after that trade: last price 0.50000, volume 40.00 and a change of 0.00%.
        AppDriver.await(() -> "0.00%".equals(text(market, R.id.tv_applies)));
        assertEquals("0.50000", text(market, R.id.tv_cny_name));
        assertEquals("40.00", text(market, R.id.tv_volume));
        // The seller holds 40 SWT fewer, 99960, with 60 still frozen, and 20 CNY more, 10020.
        assertEquals("99960/60", balance(market, "SWT"));
        assertEquals("10020/0", balance(market, "CNY"));
        MyOrdersActivity orders = openMyOrders();
        AppDriver.await(() -> AppDriver.visibleTexts(orders).contains("60"));
        assertEquals("[返回, 我的挂单, SWT, /, CNY, 撤单, 价格, 数量, 总额, 0.50000, 60, 30.00000]",
                AppDriver.visibleTexts(orders).toString());
    }

    @Test
    public void orderFormSteppersDecimalsAndChecks() {
        TradeActivity t = openTrade(openMarket("13800000001"));
        // From an empty field + gives 0.0001, and − twice stops at 0 instead of going below it.
        AppDriver.click(t, R.id.tv_plus_price);
        assertEquals("0.0001", text(t, R.id.et_price));
        AppDriver.click(t, R.id.tv_minus_price);
        AppDriver.click(t, R.id.tv_minus_price);
        assertEquals("0", text(t, R.id.et_price));
        AppDriver.type(t, R.id.et_price, "1.2");
        AppDriver.click(t, R.id.tv_minus_price);
        // 1.2 − 0.0001 is shown as exactly 1.1999.
        assertEquals("1.1999", text(t, R.id.et_price));
        AppDriver.click(t, R.id.tv_plus_count);
        AppDriver.click(t, R.id.tv_plus_count);
        // The count steps by 1 and also stops at 0.
        assertEquals("2", text(t, R.id.et_count));
        AppDriver.click(t, R.id.tv_minus_count);
        AppDriver.click(t, R.id.tv_minus_count);
        AppDriver.click(t, R.id.tv_minus_count);
        assertEquals("0", text(t, R.id.et_count));

        // Typed price input is filtered: at most five decimals are kept, a lone point gets a
        // leading 0, and a leading 0 takes no further digit.
        String[][] typed = {{"1.234567", "1.23456"}, {".", "0."}, {"05", "0"}};
        for (String[] c : typed) {
            AppDriver.type(t, R.id.et_price, c[0]);
            assertEquals(c[1], text(t, R.id.et_price));
        }
        // The count takes no decimals: typing 12.3 leaves 12. because the digit after the point is
        // refused.
        AppDriver.type(t, R.id.et_count, "12.3");
        assertEquals("12.", text(t, R.id.et_count));
        AppDriver.type(t, R.id.et_price, "0.12345");
        AppDriver.type(t, R.id.et_count, "3");
        // The total is price × count: 0.12345 × 3 = 0.37035.
        assertEquals("0.37035", text(t, R.id.tv_total));

        // {side, price, count, toast}
        String[][] refused = {{"buy", "1", "12.", "输入正确挂单数量"}, {"buy", "0.", "1", "输入正确挂单价格"},
                {"buy", "1", "0", "本单总值不能为0"}, {"buy", "1", "10001", "余额不足，请您充值"},
                {"sell", "0.1", "100001", "余额不足，请您充值"}};
        for (String[] c : refused) {
            AppDriver.click(t, "buy".equals(c[0]) ? R.id.buying_order : R.id.selling_order);
            AppDriver.type(t, R.id.et_price, c[1]);
            AppDriver.type(t, R.id.et_count, c[2]);
            AppDriver.click(t, R.id.bt_buttonSubmit);
            assertEquals(c[3], AppDriver.toast());
        }
        // None of the refused submits opened the payment dialog fragment.
        assertNull(t.getSupportFragmentManager().findFragmentByTag("payDetailFragment"));
    }

    @Test
    public void orderFormWritesPointsUnderACommaLocale() {
        Locale before = Locale.getDefault();
        // The default locale is switched to German, whose decimal separator is a comma; finally
        // restores the previous locale even when an assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            TradeActivity t = openTrade(openMarket("13800000001"));
            AppDriver.click(t, R.id.tv_plus_price);
            // The stepper still writes a point, and the frozen 0.5 × 3 = 1.5 CNY shows the typed
            // price was read correctly.
            assertEquals("0.0001", text(t, R.id.et_price));
            placeOrder(t, "buy", "0.5", "3");
            assertEquals("10000/1.5", balance(t, "CNY"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void lotteryChecksAndRefusals() {
        MarketActivity market = openMarket("13800000001");
        Dialog d = openLottery(market);
        // {count, password, toast}
        String[][] refused = {{"", "123456", "请输入购买份数"}, {"2", "", "请输入支付密码"}, {"501", "123456", "最多购买500份"}};
        for (String[] c : refused) {
            ((TextView) d.findViewById(R.id.et_evg_amount)).setText(c[0]);
            ((TextView) d.findViewById(R.id.et_pay_pwd)).setText(c[1]);
            d.findViewById(R.id.buttonPay).performClick();
            assertEquals(c[2], AppDriver.toast());
        }
        // {count, password, refusal by the stand-in}
        String[][] failed = {{"2", "654321", "支付密码错误"}, {"11", "123456", "余额不足"}};
        for (String[] c : failed) {
            ((TextView) d.findViewById(R.id.et_evg_amount)).setText(c[0]);
            ((TextView) d.findViewById(R.id.et_pay_pwd)).setText(c[1]);
            d.findViewById(R.id.buttonPay).performClick();
            AppDriver.pressDialog(DialogInterface.BUTTON_POSITIVE);
            AppDriver.await(() -> d.findViewById(R.id.rl_pay_loading_failure).isShown());
            assertEquals(c[2], textOf(d.findViewById(R.id.tv_pay_failure_reason)));
            // Three seconds of main-looper time, so anything the failure panel scheduled has run
            // before the next attempt.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // Neither refusal touched the balance.
        assertEquals("100000/0", balance(market, "SWT"));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, opens the account home from the buy centre's tab bar, then its market row. */
    private MarketActivity openMarket(String user) {
        Activity buy = AppDriver.loginAs(user, "123456");
        AppDriver.click(buy, R.id.account);
        account = AppDriver.awaitNext(MyAccountActivity.class);
        tapText(account, "市场");
        MarketActivity market = AppDriver.awaitNext(MarketActivity.class);
        // Waits until the title has left its loading text and the change field has a value, so
        // callers get a market that has answered.
        AppDriver.await(() -> !"加载中…".equals(text(market, R.id.tv_title)) && text(market, R.id.tv_applies) != null);
        return market;
    }

    /** The account home's "my orders" row. */
    private MyOrdersActivity openMyOrders() {
        tapText(account, "我的挂单");
        return AppDriver.awaitNext(MyOrdersActivity.class);
    }

    /** The market's trade tab, once the form has the balances and both books have answered. */
    private static TradeActivity openTrade(MarketActivity market) {
        tapText(market, "交易");
        TradeActivity trade = AppDriver.awaitNext(TradeActivity.class);
        AppDriver.await(() -> text(trade, R.id.tv_use_blance).endsWith("CNY")
                && ((RecyclerView) trade.findViewById(R.id.rc_trade_sell_fragment)).getAdapter() != null
                && ((RecyclerView) trade.findViewById(R.id.rc_trade_buy_fragment)).getAdapter() != null);
        return trade;
    }

    /** Fills the form, submits it, enters the payment password and waits for the success panel. */
    private static void placeOrder(TradeActivity trade, String side, String price, String count) {
        // Chooses the side tab, fills price and count, submits, then looks up the payment dialog
        // fragment by its tag.
        AppDriver.click(trade, "sell".equals(side) ? R.id.selling_order : R.id.buying_order);
        AppDriver.type(trade, R.id.et_price, price);
        AppDriver.type(trade, R.id.et_count, count);
        AppDriver.click(trade, R.id.bt_buttonSubmit);
        DialogFragment pay = (DialogFragment) trade.getSupportFragmentManager().findFragmentByTag("payDetailFragment");
        Dialog d = pay.getDialog();
        ((TextView) ((ViewGroup) d.findViewById(R.id.pass_view)).getChildAt(0)).setText("123456");
        AppDriver.await(() -> d.findViewById(R.id.rl_pay_loading_success).isShown());
        // Three seconds of main-looper time, so anything the success panel scheduled has run
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Taps the market's banner, then the lottery page's buy link; returns the purchase dialog. */
    private static Dialog openLottery(MarketActivity market) {
        // The banner must be on screen before its first child can be clicked.
        AppDriver.await(() -> market.findViewById(R.id.banner).isShown());
        ((ViewGroup) market.findViewById(R.id.banner)).getChildAt(0).performClick();
        ADDetailActivity ad = AppDriver.awaitNext(ADDetailActivity.class);
        WebView web = ad.findViewById(R.id.wb_tutorial);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/lottery/index.html"));
        // the page's link <a href="index.html?buy=1">立即购买</a>, as the WebView hands a tap on it
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "?buy=1");
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase dialog comes from the fragment tagged BannerPayFragment on the ad screen.
        return ((DialogFragment) ad.getSupportFragmentManager().findFragmentByTag("BannerPayFragment")).getDialog();
    }

    /** "value/freezed" of a currency, from the stand-in's balances call with the app's session. */
    private static String balance(Activity a, String currency) {
        // The balances answer's activeAccount array is searched for the currency; the result is
        // null when that currency is not there.
        JSONObject data = (JSONObject) data(cb -> DataStoreModel.getInstance(a).getBalances(cb));
        for (Object o : data.getJSONArray("activeAccount")) {
            JSONObject b = (JSONObject) o;
            if (currency.equals(b.getString("currency"))) {
                return b.getString("value") + "/" + b.getString("freezed");
            }
        }
        return null;
    }

    /** The "data" of a call made through DataStoreModel, as the app makes it. */
    private static Object data(Consumer<RestCallback> request) {
        // Slot 0 of restCall is the raw JSON text. Only its data field is returned, a JSONObject
        // or a JSONArray depending on the call.
        return JSON.parseObject((String) AppDriver.restCall(request)[0]).get("data");
    }

    /** The texts of a book's first row: price, amount, total. */
    private static String row(Activity a, int list) {
        // Only the first child of the book's RecyclerView is read, so the book must already have
        // at least one row.
        ViewGroup first = (ViewGroup) ((RecyclerView) a.findViewById(list)).getChildAt(0);
        return textOf(first.findViewById(R.id.tv_price)) + " " + textOf(first.findViewById(R.id.tv_trade)) + " "
                + textOf(first.findViewById(R.id.tv_volume));
    }

    private static String textOf(View v) {
        // A missing view gives null, so a row lacking a field shows null in the joined text
        // instead of throwing.
        return v == null ? null : ((TextView) v).getText().toString();
    }
}
