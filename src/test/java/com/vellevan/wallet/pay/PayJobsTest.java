/*
 * Robolectric tests that drive the wallet app's payment, contact, search, remark and QR screens
 * from a login, then check both what the screens show and what the server holds. Each test gets
 * its own StubServer from setUp, and tearDown stops it. Robolectric does not move between screens
 * by itself, so the helpers do it by hand. start builds the activity from the intent the app
 * queued. leaveFor first pauses and stops the screen being left, and backTo restarts a controller
 * when its screen returns. Server-side checks go through call and balance, which log in again as
 * the given phone number for each request. QR codes are drawn and read with ZXing, which relies on
 * the real pixels that the NATIVE graphics mode gives.
 */
package com.vellevan.wallet.pay;

import static com.vellevan.wallet.AppDriver.tapText;
import static com.vellevan.wallet.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vellevan.wallet.AppDriver;
import com.vellevan.wallet.R;
import com.vellevan.wallet.login.QrScanActivity;
import com.vellevan.wallet.me.MyAccountActivity;
import com.vellevan.wallet.me.WalletAddressActivity;
import com.vellevan.wallet.model.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Jobs 15-21: pay an address or a contact, contacts, search, contact detail, remark, address QR
 * and scanning a QR image, from the login through the app's screens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayJobsTest {

    /** Wallet addresses of the seeded users 1 (张三) and 3 (李四, user 1's contact). */
    private static final String ZHANG_SAN = "jNfrzEpucGLudUab9BEt4Y4TPLk1HvipNS";
    private static final String LI_SI = "jDW4Ls4MXzQWnMBzho3s7RNNoz9oFdZ7sK";

    /**
     * Holds the PNG files written by scanFromAlbum; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set anew in setUp for each test, so server state written by one test is read back only
     * within that test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.serve();
    }

    @After
    public void tearDown() {
        // Stopped after each test so that the next setUp does not find this server still running.
        server.stop();
    }

    @Test
    public void payAnAddressInCny() throws Exception {
        ActivityController<PaymentActivity> pay = payTab();
        PaymentActivity pa = pay.get();
        assertEquals("余额 100000.00 SWT", text(pa, R.id.balance));
        // The balance opens in SWT; tapping the currency switches it to CNY, and the payment below
        // then goes out in CNY.
        AppDriver.click(pa, R.id.currency);
        assertEquals("余额 10000.00 CNY", text(pa, R.id.balance));

        AppDriver.type(pa, R.id.input_scan_wallet, LI_SI);
        AppDriver.type(pa, R.id.amount, "12.5");
        AppDriver.type(pa, R.id.memo, "午饭");
        AppDriver.click(pa, R.id.buttonSubmit);
        enterPassword("123456");
        // Waits on the latest dialog, the password dialog, until it shows its success layer; the
        // payment's outcome arrives asynchronously.
        AppDriver.await(() -> shown(ShadowDialog.getLatestDialog(), R.id.rl_pay_loading_success));
        // 10000.00 − 12.5 = 9987.50 on screen, and the address field is emptied after a successful
        // payment.
        assertEquals("余额 9987.50 CNY", text(pa, R.id.balance));
        assertEquals("", text(pa, R.id.input_scan_wallet));

        // The server gives values without trailing zeros. The receiver 13800000003 (李四) ends at
        // 1012.5, so he held 1012.5 − 12.5 = 1000 CNY before.
        assertEquals("9987.5", balance("13800000001", "CNY"));
        assertEquals("1012.5", balance("13800000003", "CNY"));
        // The first entry of user 1's sent list must be this payment, since its counterparty and
        // memo are checked.
        JSONObject sent = call("13800000001", "/app/transactions?type=sent&currency=&page=0")
                .getJSONArray("data").getJSONObject(0);
        assertEquals(LI_SI, sent.getString("counterparty"));
        assertEquals("午饭", sent.getString("memo"));
    }

    @Test
    public void payAPickedContact() throws Exception {
        ActivityController<PaymentActivity> pay = payTab();
        PaymentActivity pa = pay.get();
        ContactsActivity contacts = contacts(pay).get();
        View row = contactRow(contacts);
        assertEquals("李四", textIn(row, R.id.contact_name));
        // Tapping the row itself picks the receiver and finishes the contacts screen; tapping the
        // avatar instead opens the detail (see detailOfLiSi).
        row.performClick();
        backTo(pay);
        assertTrue(contacts.isFinishing());
        // With a picked contact the receiver panel shows the name, and no address is typed before
        // paying.
        assertEquals(View.VISIBLE, pa.findViewById(R.id.display_receiver).getVisibility());
        assertEquals("李四", text(pa, R.id.name));

        AppDriver.type(pa, R.id.amount, "100");
        AppDriver.click(pa, R.id.buttonSubmit);
        enterPassword("123456");
        AppDriver.await(() -> shown(ShadowDialog.getLatestDialog(), R.id.rl_pay_loading_success));
        // 李四's SWT goes from 5000 (as paymentRefusals shows untouched) to 5100.
        assertEquals("5100", balance("13800000003", "SWT"));
    }

    @Test
    public void searchAUser() throws Exception {
        tapText(contacts(payTab()).get(), "搜索");
        SearchContactActivity search = AppDriver.next();
        // By address, user name and phone; each answer shows another user than the one before.
        String[][] cases = {{LI_SI, "李四"}, {"lottery", "房子众筹抽奖"}, {"13800000003", "李四"}};
        for (String[] c : cases) {
            AppDriver.type(search, R.id.search_term, c[0]);
            ((EditText) search.findViewById(R.id.search_term)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            // firstRow lays the list out again on every poll, so rows from a newer answer become
            // visible to the check.
            AppDriver.await(() -> firstRow(search, R.id.searched_user_list) != null
                    && c[1].equals(textIn(firstRow(search, R.id.searched_user_list), R.id.contact_name)));
        }
        AppDriver.type(search, R.id.search_term, "13899999999");
        ((EditText) search.findViewById(R.id.search_term)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A phone number with no user answers with a toast instead of a row.
        AppDriver.await(() -> "无此联系人".equals(AppDriver.toast()));
    }

    @Test
    public void contactDetailDeleteAddAndPay() throws Exception {
        ActivityController<PaymentActivity> pay = payTab();
        ContactDetailActivity detail = detailOfLiSi(pay);
        assertEquals("李四", text(detail, R.id.nickname));
        // For an existing contact, only the delete button shows; the two buttons swap after each
        // change.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonDeleteContact).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.buttonAddContact).getVisibility());

        AppDriver.click(detail, R.id.buttonDeleteContact);
        AppDriver.await(() -> detail.findViewById(R.id.buttonAddContact).getVisibility() == View.VISIBLE);
        // User 1 had 李四 as his only contact, so the server's list is now empty.
        assertEquals(0, call("13800000001", "/app/contacts").getJSONArray("data").size());
        tapText(detail, "备注名");
        // Without a contact relation, the remark entry refuses with a dialog instead of opening
        // RemarkActivity.
        assertTrue(AppDriver.dialogText().startsWith("请先添加为联系人"));
        ShadowDialog.getLatestDialog().dismiss();

        // Adding him back restores the one contact on the server.
        AppDriver.click(detail, R.id.buttonAddContact);
        AppDriver.await(() -> detail.findViewById(R.id.buttonDeleteContact).getVisibility() == View.VISIBLE);
        assertEquals(1, call("13800000001", "/app/contacts").getJSONArray("data").size());

        // 付款 asks for the pay screen again. backTo discards that intent because PaymentActivity is
        // singleTask, and it reuses the running screen, which now names 李四.
        tapText(detail, "付款");
        backTo(pay);
        assertEquals("李四", text(pay.get(), R.id.name));
    }

    @Test
    public void setARemark() throws Exception {
        ContactDetailActivity detail = detailOfLiSi(payTab());
        tapText(detail, "备注名");
        RemarkActivity remark = AppDriver.next();
        // Saving an empty remark is refused with a toast.
        tapText(remark, "保存");
        assertEquals("请填写备注名称", AppDriver.toast());
        // 一 to 十 twice plus one more 一 makes 21 characters, one over the 20 allowed.
        AppDriver.type(remark, R.id.remark, "一二三四五六七八九十一二三四五六七八九十一");
        tapText(remark, "保存");
        assertEquals("名称最多长度为20个字符", AppDriver.toast());

        AppDriver.type(remark, R.id.remark, "老李");
        tapText(remark, "保存");
        // A valid save finishes the remark screen asynchronously; the detail and the server's
        // first contact both carry the new remark.
        AppDriver.await(remark::isFinishing);
        assertEquals("老李", text(detail, R.id.remark));
        assertEquals("老李", call("13800000001", "/app/contacts").getJSONArray("data")
                .getJSONObject(0).getString("remark"));
    }

    @Test
    public void addressQrOfAContactAndOfMine() throws Exception {
        ActivityController<PaymentActivity> pay = payTab();
        ContactDetailActivity detail = detailOfLiSi(pay);
        tapText(detail, "查看二维码");
        WalletAddressActivity qr = AppDriver.next();
        assertEquals("钱包地址", text(qr, R.id.title_text));
        assertEquals(LI_SI, text(qr, R.id.wallet_address_text));
        // Reads the QR bitmap itself, so the image must encode the same address the text shows.
        assertEquals(LI_SI, decode(qr));

        // Returns straight to the pay screen; the contacts and detail controllers are simply left
        // behind.
        backTo(pay);
        AppDriver.click(pay.get(), R.id.me_bar);
        MyAccountActivity me = AppDriver.next();
        // The account home's own QR shows user 1's address under a different title.
        tapText(me, "我的收款二维码");
        WalletAddressActivity mine = AppDriver.next();
        assertEquals("我的钱包地址", text(mine, R.id.title_text));
        assertEquals(ZHANG_SAN, decode(mine));
    }

    @Test
    public void scanAQrImageFromTheAlbum() throws Exception {
        // Grants the camera to the application before any scanner opens from the pay or contacts
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // From the payment screen the scanned address fills the address field.
        ActivityController<PaymentActivity> pay = payTab();
        tapText(pay.get(), "扫一扫");
        // scanFromAlbum feeds a picked image and asserts that the scanner finishes.
        scanFromAlbum(leaveFor(pay, QrScanActivity.class).get(), LI_SI);
        backTo(pay);
        assertEquals(LI_SI, text(pay.get(), R.id.input_scan_wallet));

        // From the contacts screen a user's address opens that user's detail ...
        ActivityController<ContactsActivity> contacts = contacts(pay);
        tapText(contacts.get(), "扫一扫");
        scanFromAlbum(leaveFor(contacts, QrScanActivity.class).get(), LI_SI);
        backTo(contacts);
        // After the scanner closes, contacts looks the address up and only then asks for the
        // detail, so the test waits for that intent.
        ContactDetailActivity detail = awaitLeaveFor(contacts, ContactDetailActivity.class).get();
        assertEquals("李四", text(detail, R.id.nickname));
        backTo(contacts);

        // ... and any other text the scan result, which copies it, or pays it when it starts with "j".
        tapText(contacts.get(), "扫一扫");
        // Text that is not an address opens the scan result screen with its pay button hidden.
        scanFromAlbum(leaveFor(contacts, QrScanActivity.class).get(), "hello");
        backTo(contacts);
        ScanResultActivity result = awaitLeaveFor(contacts, ScanResultActivity.class).get();
        assertEquals("hello", text(result, R.id.tv_scan_result));
        assertEquals(View.GONE, result.findViewById(R.id.buttonSubmitPay).getVisibility());
        tapText(result, "复制");
        ClipboardManager clip = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also shows a confirmation dialog besides filling the clipboard.
        assertTrue(AppDriver.dialogText().startsWith("已复制到剪贴板"));
        backTo(contacts);

        // An address that no seeded user has; it starts with "j", so the result screen offers to
        // pay it.
        String stranger = "jHb9CJAWyB4jr91VRWn96DkukG4bwdtyTh";
        tapText(contacts.get(), "扫一扫");
        scanFromAlbum(leaveFor(contacts, QrScanActivity.class).get(), stranger);
        backTo(contacts);
        ScanResultActivity payIt = awaitLeaveFor(contacts, ScanResultActivity.class).get();
        tapText(payIt, "向此地址付款");
        // Paying from the result asks for the singleTask pay screen again, and the address lands
        // in its field.
        backTo(pay);
        assertEquals(stranger, text(pay.get(), R.id.input_scan_wallet));

        // The account home's scan asks for the camera, then looks the address up the same way.
        AppDriver.click(pay.get(), R.id.me_bar);
        ActivityController<MyAccountActivity> me = leaveFor(pay, MyAccountActivity.class);
        tapText(me.get(), "扫一扫");
        // The account home's scan first asks for the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(me.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Discards the permission request's queued intent so that the next start finds the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's question
        // Answers the request with the activity's own code and a grant, which lets it open the
        // scanner.
        me.get().onRequestPermissionsResult(MyAccountActivity.MY_PERMISSIONS_REQUEST_CAMERA,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        scanFromAlbum(leaveFor(me, QrScanActivity.class).get(), LI_SI);
        backTo(me);
        assertEquals("李四", text(awaitLeaveFor(me, ContactDetailActivity.class).get(), R.id.nickname));
    }

    @Test
    public void paymentRefusals() throws Exception {
        PaymentActivity pa = payTab().get();
        // Three refusals come before any dialog: no address, then no amount, then an amount of
        // zero ("0.0").
        AppDriver.click(pa, R.id.buttonSubmit);
        assertEquals("请输入或扫码添加对方地址", AppDriver.toast());
        AppDriver.type(pa, R.id.input_scan_wallet, LI_SI);
        AppDriver.click(pa, R.id.buttonSubmit);
        assertEquals("请输入付款金额", AppDriver.toast());
        AppDriver.type(pa, R.id.amount, "0.0");
        AppDriver.click(pa, R.id.buttonSubmit);
        assertEquals("转账金额不能为0", AppDriver.toast());

        AppDriver.type(pa, R.id.amount, "1");
        AppDriver.click(pa, R.id.buttonSubmit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wrong password 654321 makes the dialog show its failure layer with the server's
        // reason.
        enterPassword("654321");
        AppDriver.await(() -> shown(dialog, R.id.rl_pay_loading_failure));
        assertEquals("支付密码错误", textIn(dialog.getWindow().getDecorView(), R.id.tv_pay_failure_reason));
        ((View) dialog.findViewById(R.id.close_three)).performClick();

        // 100001 exceeds the 100000 SWT balance, so even the right password fails with 余额不足.
        AppDriver.type(pa, R.id.amount, "100001");
        AppDriver.click(pa, R.id.buttonSubmit);
        Dialog second = ShadowDialog.getLatestDialog();
        enterPassword("123456");
        AppDriver.await(() -> shown(second, R.id.rl_pay_loading_failure));
        assertEquals("余额不足", textIn(second.getWindow().getDecorView(), R.id.tv_pay_failure_reason));
        // Neither failed payment moved money: both SWT balances stay at their starting values.
        assertEquals("100000", balance("13800000001", "SWT"));
        assertEquals("5000", balance("13800000003", "SWT"));
    }

    @Test
    public void twoPaymentsInARowWithTheDialogClosedWhileLoading() {
        PaymentActivity pa = payTab().get();
        // Each round pays 10 SWT: 100000 → 99990 → 99980.
        for (String shown : new String[]{"余额 99990.00 SWT", "余额 99980.00 SWT"}) {
            AppDriver.type(pa, R.id.input_scan_wallet, LI_SI);
            AppDriver.type(pa, R.id.amount, "10");
            AppDriver.click(pa, R.id.buttonSubmit);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) dialog.findViewById(R.id.pass_view)).getChildAt(0)).setText("123456");
            dialog.onBackPressed();
            // The payment completes even with its dialog gone, which the balance line shows.
            AppDriver.await(() -> shown.equals(text(pa, R.id.balance)));
        }
        assertEquals("99980", balance("13800000001", "SWT"));
    }

    @Test
    public void contactAdapterGivenItsOwnListKeepsIt() {
        List<Contact> list = new ArrayList<>();
        ContactAdapter adapter = new ContactAdapter(RuntimeEnvironment.getApplication(), list);
        list.add(new Contact());
        // Passing back the very list the adapter was built with must still leave its one item
        // counted.
        adapter.changeData(list);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void unverifiedUserGetsTheRealNameDialog() {
        // User 2 is not verified by real name, so submitting is refused with the real-name dialog.
        AppDriver.loginAs("13800000002", "123456");
        // No screen leads an unverified user to the pay tab, so the test opens it directly.
        PaymentActivity pa = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        AppDriver.type(pa, R.id.input_scan_wallet, LI_SI);
        AppDriver.type(pa, R.id.amount, "1");
        AppDriver.click(pa, R.id.buttonSubmit);
        assertTrue(AppDriver.dialogText().contains("请先实名认证，激活账户"));
    }

    @Test
    public void amountFieldInputRules() {
        PaymentActivity pa = payTab().get();
        // More than six decimals are cut to six. A bare "." becomes "0.", and a zero followed by a
        // digit stays "0". "0.5" passes as typed.
        String[][] cases = {{"1.1234567", "1.123456"}, {".", "0."}, {"05", "0"}, {"0.5", "0.5"}};
        for (String[] c : cases) {
            AppDriver.type(pa, R.id.amount, c[0]);
            assertEquals(c[1], text(pa, R.id.amount));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in as user 1 and taps the pay tab of the buy centre; waits for the balance line. */
    private ActivityController<PaymentActivity> payTab() {
        // loginAs returns the buy centre, whose pay tab queues the payment screen.
        Activity buy = AppDriver.loginAs("13800000001", "123456");
        AppDriver.click(buy, R.id.pay);
        ActivityController<PaymentActivity> pay = start(PaymentActivity.class);
        // The balance loads asynchronously; the tests' balance checks need it to be non-empty
        // first.
        AppDriver.await(() -> text(pay.get(), R.id.balance).length() > 0);
        return pay;
    }

    /** The contacts list, opened from the pay tab to pick a receiver. */
    private static ActivityController<ContactsActivity> contacts(ActivityController<PaymentActivity> pay) {
        tapText(pay.get(), "+ 从联系人中选择收款人");
        return leaveFor(pay, ContactsActivity.class);
    }

    /** 李四's detail, through the contacts list and his avatar. */
    private static ContactDetailActivity detailOfLiSi(ActivityController<PaymentActivity> pay) {
        ActivityController<ContactsActivity> contacts = contacts(pay);
        // The avatar, unlike the row, opens the contact's detail.
        contactRow(contacts.get()).findViewById(R.id.contact_avatar).performClick();
        return leaveFor(contacts, ContactDetailActivity.class).get();
    }

    /** Starts the activity the app asked for last and keeps its controller. */
    private static <T extends Activity> ActivityController<T> start(Class<T> cls) {
        // Takes the next queued start request off Robolectric's queue and fails if it names
        // another class. setup then runs create, start and resume.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The screen goes to the background for the one it asked for, as the system does. */
    private static <T extends Activity> ActivityController<T> leaveFor(ActivityController<?> from, Class<T> cls) {
        // Pausing and stopping the source lets a later backTo run its restart and resume.
        from.pause().stop();
        return start(cls);
    }

    /** Waits until the screen asks for another, then goes to the background for it. */
    private static <T extends Activity> ActivityController<T> awaitLeaveFor(ActivityController<?> from, Class<T> cls) {
        // peekNext is polled, since the app may ask for the next screen only after an asynchronous
        // lookup.
        AppDriver.await(() -> cls.getName().equals(AppDriver.peekNext()));
        return leaveFor(from, cls);
    }

    /**
     * The screen comes back to the front: the one above finished, or the app asked for it again
     * (PaymentActivity is singleTask, so the system reuses the running one).
     */
    private static void backTo(ActivityController<?> c) {
        // When the app asked for this same screen again (singleTask), that intent is consumed so a
        // later start does not build a second copy.
        String next = AppDriver.peekNext();
        if (c.get().getClass().getName().equals(next)) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Replays the callbacks of a screen returning to the front, then runs whatever it posted
        // to the main looper.
        c.restart().start().resume();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String textIn(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the six digits into the payment-password dialog. */
    private static void enterPassword(String digits) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without a showing dialog the submit was refused; the last toast is put in the failure to
        // tell why.
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no password dialog; toast: " + AppDriver.toast());
        }
        ViewGroup grid = dialog.findViewById(R.id.pass_view);
        ((EditText) grid.getChildAt(0)).setText(digits);
        idle();
    }

    /** The first row of a list once the list holds one (laid out as the screen would), or null. */
    private static View firstRow(Activity activity, int listId) {
        ViewGroup list = activity.findViewById(listId);
        // Measured and laid out at 480×800 on each call so that rows added since the last pass
        // exist as children; with none, getChildAt(0) gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }

    /** Waits for the contacts list and returns its first row. */
    private static View contactRow(ContactsActivity contacts) {
        AppDriver.await(() -> firstRow(contacts, R.id.contact_list) != null);
        return firstRow(contacts, R.id.contact_list);
    }

    /** Taps the album button and picks a PNG holding a QR code of text. */
    private void scanFromAlbum(QrScanActivity scanner, String text) throws Exception {
        // 300×300 modules; each set module becomes a black pixel and each clear one white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File png = tmp.newFile();
        ImageIO.write(image, "png", png);
        AppDriver.click(scanner, R.id.iv_photo_album);
        // The album button must ask for ACTION_GET_CONTENT; the result then hands back the PNG's
        // file Uri as if it had been picked.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        // The scanner finishes once it has read the image.
        assertTrue(scanner.isFinishing());
    }

    /** Reads the QR code shown on the wallet-address screen. */
    private static String decode(Activity activity) throws Exception {
        // The QR view must hold a BitmapDrawable; its pixels are read into an ARGB array for
        // ZXing's luminance source.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.wallet_address_qr))
                .getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** What the server stand-in holds: a GET of path as the given user (password 123456). */
    private JSONObject call(String phone, String path) {
        // Logs in again for each call, so no session carries over between checks.
        return AppDriver.serverCall(server, AppDriver.serverLogin(server, phone), path, null);
    }

    /** The user's balance (value) in the currency, as the server stand-in holds it. */
    private String balance(String phone, String currency) {
        // Scans the activeAccount entries for the currency. null comes back when none matches, and
        // the caller's assertEquals then fails on it.
        JSONArray active = call(phone, "/app/balances").getJSONObject("data").getJSONArray("activeAccount");
        for (int i = 0; i < active.size(); i++) {
            if (currency.equals(active.getJSONObject(i).getString("currency"))) {
                return active.getJSONObject(i).getString("value");
            }
        }
        return null;
    }
}
