/*
 * Drives the buy centre through the real screens against a fresh StubServer per test. Most tests
 * log in through the UI, which lands on BuyActivity, then walk from the list to a product's
 * detail, the order form and the payment dialog, or to the purchase records. Some tests first
 * place orders straight over HTTP with serverLogin and serverCall, and afterwards read balances
 * from the server, so they check what an order really moved. The helpers at the end chain the same
 * path: openDetail, openOrderForm, fillAddress, submit, typePassword. Every wait goes through
 * AppDriver.await, because server answers are delivered on the main looper.
 */
package com.vellevan.wallet.buy;

import static com.vellevan.wallet.AppDriver.serverCall;
import static com.vellevan.wallet.AppDriver.serverLogin;
import static com.vellevan.wallet.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvevex.lib.data.Constant;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.vellevan.wallet.AppDriver;
import com.vellevan.wallet.R;
import com.vellevan.wallet.buy.view.BuyActivity;
import com.vellevan.wallet.buy.view.BuyRecordActivity;
import com.vellevan.wallet.buy.view.JoinBuyActivity;
import com.vellevan.wallet.buy.view.ProductDetailActivity;
import com.vellevan.wallet.buy.view.RecordDetailActivity;
import com.vellevan.wallet.model.BuyRecord;
import com.vellevan.wallet.model.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The buy centre (jobs 7-10): the product list with paging and refresh, a product's detail,
 * ordering with the payment password, and the purchase records, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {

    /**
     * Replaced for each test; balances and the seeding calls reach the same instance the app is
     * pointed at.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Must run before any screen starts: it clears the EventBus default instance and writes
        // the host and port the app reads.
        server = AppDriver.serve();
    }

    @After
    public void tearDown() {
        // Runs in @After, so the port is released even when a test fails.
        server.stop();
    }

    @Test
    public void productListPagesByTenAndRefreshes() {
        BuyActivity buy = (BuyActivity) AppDriver.loginAs("13800000001", "123456");
        RecyclerArrayAdapter rows = adapter(buy);
        // The first page holds ten rows; the list fills only once the server's answer has been run
        // on the main thread.
        AppDriver.await(() -> rows.getCount() == 10);
        assertTrue(AppDriver.visibleTexts(buy).contains("有机大米礼盒"));
        assertTrue(AppDriver.visibleTexts(buy).contains("￥100.00"));
        assertTrue(AppDriver.visibleTexts(buy).contains("每份可得 100 GRT"));

        // Scrolling to the end loads page 1, which has 2 rows and ends the list.
        scrollTo(buy, rows.getItemCount() - 1);
        // Page 1 adds two rows, 10 + 2 = 12.
        AppDriver.await(() -> rows.getCount() == 12);
        // A second scroll brings the end footer into view, since visibleTexts skips views that are
        // not shown.
        scrollTo(buy, rows.getItemCount() - 1);
        assertEquals("蓝牙音箱", ((Product) rows.getItem(11)).getProductName());
        assertTrue(AppDriver.visibleTexts(buy).contains("没有更多了"));

        // A pull to refresh (the listener the list's SwipeRefreshLayout calls; its end-of-pull
        // animation does not finish under Robolectric) starts again at page 0 and replaces the rows.
        scrollTo(buy, 0);
        // Calling the listener directly stands in for the pull gesture.
        buy.onRefresh();
        // Back to 10, not 22, which shows the refresh replaced the rows instead of appending.
        AppDriver.await(() -> rows.getCount() == 10);
        assertEquals("有机大米礼盒", ((Product) rows.getItem(0)).getProductName());
    }

    @Test
    public void aFailedNextPageIsAskedForAgainFromTheErrorFooter() throws IOException {
        String session = serverLogin(server, "13800000001");
        // Eleven orders fill one full page of records plus one row on the next. Only the first (i
        // == 0) uses a different product, so the record at index 10 can be told by name.
        for (int i = 0; i < 11; i++) {
            serverCall(server, session, "/app/order", "productId=" + (i == 0 ? 1 : 5) + "&paymentCount=1&consignee=李四"
                    + "&phone=13900000000&provinceId=310000&cityId=310100&areaId=310115&address=世纪大道1号&ppwd=123456");
        }
        BuyActivity buy = (BuyActivity) AppDriver.loginAs("13800000001", "123456");
        RecyclerArrayAdapter rows = adapter(buy);
        AppDriver.await(() -> rows.getCount() == 10);
        // The second product page holds two rows, so after the retry the count is 10 + 2 = 12.
        failThenRetryNextPage(buy, rows);
        assertEquals(12, rows.getCount());
        assertEquals("坚果礼盒", ((Product) rows.getItem(10)).getProductName());

        AppDriver.click(buy, R.id.right_small_text);
        BuyRecordActivity records = AppDriver.next();
        RecyclerArrayAdapter orders = adapter(records);
        AppDriver.await(() -> orders.getCount() == 10);
        // Same failure and retry for the records list, which ends at 10 + 1 rows.
        failThenRetryNextPage(records, orders);
        assertEquals("有机大米礼盒", ((BuyRecord) orders.getItem(10)).getProductName());
    }

    @Test
    public void productDetailShowsTheServersProduct() {
        ProductDetailActivity detail = openDetail("13800000001", 1);
        // The title stays empty until the detail answer arrives, so a non-empty title marks the
        // load as done.
        AppDriver.await(() -> text(detail, R.id.product_title).length() > 0);
        assertEquals("高山云雾茶", text(detail, R.id.product_title));
        assertEquals("￥258.00", text(detail, R.id.product_price_text));
        assertEquals("每份可得 250 GRT，手续费率 1%", text(detail, R.id.product_exchange_text));
        assertEquals("海拔一千米茶园春茶，250克罐装。", text(detail, R.id.product_berif));
        assertEquals(View.GONE, detail.findViewById(R.id.loadingPanel).getVisibility());
    }

    @Test
    public void orderWithPaymentPasswordChargesCnyAndCreditsGrt() {
        JoinBuyActivity join = openOrderForm("13800000001", 0);
        AppDriver.type(join, R.id.product_count_text, "2");
        fillAddress(join);
        Dialog pay = submit(join);
        typePassword(pay, "123456");
        // The success panel appears only after the server has accepted the order.
        AppDriver.await(() -> pay.findViewById(R.id.rl_pay_loading_success).getVisibility() == View.VISIBLE);

        // Read from the server with a separate login, not from the screen.
        JSONObject bal = balances("13800000001");
        assertEquals("9798.8", bal.getString("CNY"));
        assertEquals("200", bal.getString("GRT"));

        // The success panel shows for 3 seconds, then the app returns to the buy centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // peekNext leaves the returning BuyActivity unstarted; the check is only that the app
        // asked for it.
        assertEquals(BuyActivity.class.getName(), AppDriver.peekNext());
        assertTrue(join.isFinishing());
    }

    @Test
    public void purchaseRecordsOpenFromTheTitleBarAndShowARecordsDetail() {
        String session = serverLogin(server, "13800000001");
        // Two shares of one product are placed before the app logs in, so the records list starts
        // with exactly one row.
        serverCall(server, session, "/app/order", "productId=3&paymentCount=2&consignee=李四&phone=13900000000"
                + "&provinceId=310000&cityId=310100&areaId=310115&address=世纪大道1号&ppwd=123456");
        BuyActivity buy = (BuyActivity) AppDriver.loginAs("13800000001", "123456");
        AppDriver.click(buy, R.id.right_small_text);
        BuyRecordActivity records = AppDriver.next();
        RecyclerArrayAdapter rows = adapter(records);
        AppDriver.await(() -> rows.getCount() == 1);
        assertTrue(AppDriver.visibleTexts(records).contains("智能手环"));
        // The list shows the sum of price and fee: 798.00 + 3.99 = 801.99, as the detail below
        // confirms.
        assertTrue(AppDriver.visibleTexts(records).contains("801.99"));

        tapRow(records, 0);
        RecordDetailActivity detail = AppDriver.next();
        AppDriver.await(() -> text(detail, R.id.buy_product_name).length() > 0);
        assertEquals("798.00", text(detail, R.id.buy_total_amount));
        assertEquals("3.99", text(detail, R.id.fee_total_amount));
        // The fee is 0.5% of the price: 798.00 × 0.005 = 3.99.
        assertEquals("手续费（0.5）", text(detail, R.id.fee_title));
        assertEquals("800", text(detail, R.id.get_grt_count));
        // Province, city, area and street are joined with no separator, so the city name appears
        // twice.
        assertEquals("上海市上海市浦东新区世纪大道1号", text(detail, R.id.receiver_address));
        assertEquals("李四", text(detail, R.id.receiver));
    }

    @Test
    public void orderFormShowsPricesAndRefusesIncompleteInput() {
        JoinBuyActivity join = openOrderForm("13800000001", 1);
        AppDriver.type(join, R.id.product_count_text, "3");
        // Row 1 costs 258, so 3 shares give 774.0, the 1% fee gives 7.74, and the total is 781.74;
        // at 250 GRT a share, 3 shares give 750.
        assertEquals("774.0", text(join, R.id.product_total_price));
        assertEquals("7.74", text(join, R.id.product_exchange_price));
        assertEquals("781.74", text(join, R.id.total_t));
        assertEquals("750", text(join, R.id.grt_get_count));
        assertEquals("手续费率 1%", text(join, R.id.product_exchange_rate));

        // A count of 0 is refused as soon as it is typed, before any tap on buy.
        AppDriver.type(join, R.id.product_count_text, "0");
        assertEquals("购买数量至少为1", AppDriver.toast());
        AppDriver.type(join, R.id.product_count_text, "6");
        // A count of 6 passes typing but is refused at buy, with 5 as the limit.
        AppDriver.click(join, R.id.buy);
        assertEquals("最多购买5份", AppDriver.toast());
        AppDriver.type(join, R.id.product_count_text, "1");
        AppDriver.click(join, R.id.buy);
        assertEquals("请选择省份", AppDriver.toast());
        // The city picker will not open while no province is chosen.
        AppDriver.click(join, R.id.city_choose_layout);
        assertEquals("请选择省份", AppDriver.toast());
        fillAddress(join);
        AppDriver.type(join, R.id.phone, "");
        AppDriver.click(join, R.id.buy);
        assertEquals("请输入收货人手机号", AppDriver.toast());
        // None of the refused inputs reached the payment dialog.
        assertNull(payFragment(join));
    }

    @Test
    public void wrongPasswordAndShortBalanceShowTheServersRefusal() {
        JoinBuyActivity join = openOrderForm("13800000003", 5);
        AppDriver.type(join, R.id.product_count_text, "2");
        fillAddress(join);
        Dialog pay = submit(join);
        typePassword(pay, "654321");
        AppDriver.await(() -> pay.findViewById(R.id.rl_pay_loading_failure).getVisibility() == View.VISIBLE);
        // The failure text is the server's refusal, shown in the dialog's failure panel.
        assertEquals("支付密码错误", ((TextView) pay.findViewById(R.id.tv_pay_failure_reason)).getText().toString());

        // After 3 seconds the password view comes back for another try.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds the password grid is back, so the same dialog can be retried.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rl_pwdView).getVisibility());
        typePassword(pay, "123456");
        AppDriver.await(() -> pay.findViewById(R.id.rl_pay_loading_failure).getVisibility() == View.VISIBLE);
        // With the right password this user's balance is too low, and the server refuses the order
        // again.
        assertEquals("余额不足，请您充值", ((TextView) pay.findViewById(R.id.tv_pay_failure_reason)).getText().toString());

        JSONObject bal = balances("13800000003");
        assertEquals("1000", bal.getString("CNY"));
        // This user has no GRT account at all, so getString gives null rather than "0".
        assertNull(bal.getString("GRT"));
        // An empty first page of orders shows that neither refused attempt was recorded.
        assertTrue(serverCall(server, serverLogin(server, "13800000003"), "/app/orders/0", null)
                .getJSONArray("data").isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    private static ProductDetailActivity openDetail(String user, int row) {
        BuyActivity buy = (BuyActivity) AppDriver.loginAs(user, "123456");
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // page must load and the row be scrolled into view before the tap.
        AppDriver.await(() -> adapter(buy).getCount() >= 10);
        scrollTo(buy, row);
        tapRow(buy, row);
        return AppDriver.next();
    }

    private static JoinBuyActivity openOrderForm(String user, int row) {
        ProductDetailActivity detail = openDetail(user, row);
        AppDriver.await(() -> text(detail, R.id.product_title).length() > 0);
        AppDriver.click(detail, R.id.join_by);
        return AppDriver.next();
    }

    /** Picks the first province, city and area and fills in the address, consignee and phone. */
    private static void fillAddress(JoinBuyActivity join) {
        for (int layout : new int[]{R.id.province_choose_layout, R.id.city_choose_layout, R.id.area_choose_layout}) {
            // Each picker is seen as opened once the latest dialog differs from the one before the
            // tap; the positive button then keeps the first entry.
            Dialog before = ShadowDialog.getLatestDialog();
            AppDriver.click(join, layout);
            AppDriver.await(() -> ShadowDialog.getLatestDialog() != before);
            AppDriver.pressDialog(DialogInterface.BUTTON_POSITIVE);
        }
        // The first entries are 北京市 and 东城区, so the address always resolves to these.
        assertEquals("北京市", text(join, R.id.province));
        assertEquals("东城区", text(join, R.id.area));
        AppDriver.type(join, R.id.detail_location, "长安街1号");
        AppDriver.type(join, R.id.reciver_man, "王五");
        AppDriver.type(join, R.id.phone, "13911112222");
    }

    private static Dialog submit(JoinBuyActivity join) {
        AppDriver.click(join, R.id.buy);
        // The buy tap shows the payment dialog as the payDetailFragment fragment; its Dialog is
        // what the password helpers work on.
        DialogFragment fragment = payFragment(join);
        assertTrue(fragment != null);
        return fragment.getDialog();
    }

    private static DialogFragment payFragment(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("payDetailFragment");
    }

    private static void typePassword(Dialog pay, String password) {
        ViewGroup grid = pay.findViewById(R.id.pass_view);
        ((EditText) grid.getChildAt(0)).setText(password);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the end with the server out of reach, then taps the error footer with it back. */
    private static void failThenRetryNextPage(Activity activity, RecyclerArrayAdapter rows) throws IOException {
        // The real port is saved so that it can be restored before the retry.
        int port = Constant.Server.PORT;
        // Binding port 0 yields a free port; once the socket closes, nothing listens there, so the
        // next-page request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constant.Server.PORT = closed.getLocalPort();
        }
        scrollTo(activity, rows.getItemCount() - 1);
        // The next-page load is triggered by the scroll and fails, which shows the error footer.
        AppDriver.await(() -> AppDriver.findText(activity, "加载失败，点击重试") != null);
        // The port is restored before the tap, so the retried request reaches the server.
        Constant.Server.PORT = port;
        AppDriver.tapText(activity, "加载失败，点击重试");
        AppDriver.await(() -> rows.getCount() > 10);
    }

    private static RecyclerArrayAdapter adapter(Activity activity) {
        // The adapter sits on the RecyclerView inside EasyRecyclerView, not on the outer view.
        return (RecyclerArrayAdapter) recycler(activity).getAdapter();
    }

    private static RecyclerView recycler(Activity activity) {
        return ((EasyRecyclerView) activity.findViewById(R.id.recycler_view)).getRecyclerView();
    }

    private static void scrollTo(Activity activity, int position) {
        recycler(activity).scrollToPosition(position);
        // Idling lets layout and any load-more triggered by the scroll run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(Activity activity, int position) {
        // Throws a NullPointerException if the row has no view holder, so callers scroll to it
        // first.
        recycler(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's available balances by currency, asked of the server stand-in. */
    private JSONObject balances(String phone) {
        JSONObject out = new JSONObject();
        // A fresh server login as this phone gives the session; each activeAccount entry maps its
        // currency to its value, and a currency with no entry is absent from the result.
        JSONObject data = serverCall(server, serverLogin(server, phone), "/app/balances", null).getJSONObject("data");
        for (Object o : data.getJSONArray("activeAccount")) {
            out.put(((JSONObject) o).getString("currency"), ((JSONObject) o).getString("value"));
        }
        return out;
    }
}
