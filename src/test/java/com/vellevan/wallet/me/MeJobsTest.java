/*
 * Drives the wallet's "me" area end to end under Robolectric against a StubServer that setUp
 * starts and tearDown stops for each test. Each test logs in through AppDriver and opens the
 * account home. It then moves between screens by tapping labels, taking each newly started
 * activity with next() or awaitNext(). Replies from the server arrive asynchronously, so checks
 * wait with await on a view, adapter or toast condition, and the main looper is idled so that
 * posted work runs. Several helpers and tests rely on shared static state: User's fields,
 * Constant.Server.PORT and the private-key backup reminder dialog that the account home shows.
 */
package com.vellevan.wallet.me;

import static com.vellevan.wallet.AppDriver.await;
import static com.vellevan.wallet.AppDriver.awaitNext;
import static com.vellevan.wallet.AppDriver.click;
import static com.vellevan.wallet.AppDriver.dialogText;
import static com.vellevan.wallet.AppDriver.next;
import static com.vellevan.wallet.AppDriver.peekNext;
import static com.vellevan.wallet.AppDriver.pressDialog;
import static com.vellevan.wallet.AppDriver.tapText;
import static com.vellevan.wallet.AppDriver.text;
import static com.vellevan.wallet.AppDriver.toast;
import static com.vellevan.wallet.AppDriver.type;
import static com.vellevan.wallet.AppDriver.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garvevex.lib.data.Constant;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.vellevan.wallet.AppDriver;
import com.vellevan.wallet.R;
import com.vellevan.wallet.buy.view.BuyActivity;
import com.vellevan.wallet.login.LoginActivity;
import com.vellevan.wallet.me.message.MessageActivity;
import com.vellevan.wallet.me.message.MessageDetailActivity;
import com.vellevan.wallet.me.myinfo.AccountDetailActivity;
import com.vellevan.wallet.me.myinfo.EditAvatarActivity;
import com.vellevan.wallet.me.myinfo.EditNicknameActivity;
import com.vellevan.wallet.me.myorders.FingateSettingsActivity;
import com.vellevan.wallet.me.settings.FeedBackActivity;
import com.vellevan.wallet.me.settings.SettingsActivity;
import com.vellevan.wallet.me.settings.security.SecuritySettingsActivity;
import com.vellevan.wallet.me.view.OrgHierarchyActivity;
import com.vellevan.wallet.model.Message;
import com.vellevan.wallet.model.User;
import com.vellevan.wallet.network.DataStoreModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Jobs 29-32 and 39 (account home and private key, profile, messages, settings and log out,
 * team), from the buy centre's "me" tab, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * A fresh server for each test. Its port is where the app's requests go, and tests read it to
     * build expected URLs or to restore Constant.Server.PORT.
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

    /** Logs in and taps the buy centre's "me" tab. */
    private static MyAccountActivity openMe(String user) {
        // Every account used here has the login password 123456. Only the user name picks which
        // account's data the server returns.
        Activity buy = AppDriver.loginAs(user, "123456");
        click(buy, R.id.account);
        // next() returns the activity that the tap started, typed by the caller's assignment.
        return next();
    }

    /** Opens the message centre from the account home and waits for its first page of 10. */
    private static RecyclerView openMessages() {
        MyAccountActivity home = openMe("13800000001");
        // The account home opens with the backup reminder dialog. The negative button dismisses it
        // so that the label tap below reaches the home screen.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        tapText(home, "消息中心");
        MessageActivity messages = next();
        RecyclerView list = ((EasyRecyclerView) messages.findViewById(R.id.recyclerView)).getRecyclerView();
        // The first page loads asynchronously. Waiting for the full 10 means a later scroll to the
        // last item asks for the second page.
        await(() -> ((RecyclerArrayAdapter) list.getAdapter()).getCount() == 10);
        return list;
    }

    /** The user comes back to this screen (back from the screen above it). */
    private static void resume(Activity activity) {
        // Reruns onResume. Tests use this to make the home re-check the reminder and the profile
        // rebind its avatar; idling then runs the work those steps post.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountHomeAndMyPrivateKey() {
        MyAccountActivity home = openMe("13800000001");
        // The home shows the phone number masked, with its middle four digits hidden.
        assertTrue(visibleTexts(home).contains("138****0001"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.me_verified).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.me_not_verified).getVisibility());
        assertTrue(dialogText().contains("备份私钥"));

        // The positive button on the reminder leads to the private key screen.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        MyPrivateKeyActivity key = next();
        type(key, R.id.login_password, "123456");
        tapText(key, "查看私钥");
        // The key arrives only after the server has checked the login password, so the test waits
        // for the text to become non-empty.
        await(() -> text(key, R.id.private_key_text).length() > 0);
        assertEquals("shIlKzP4Vpr6iP7dufcsCzNsTDZDE", text(key, R.id.private_key_text));

        // Once the key has been seen, the account home no longer reminds.
        key.onButtonLeftClicked(null);
        resume(home);
        assertNull(dialogText());
    }

    @Test
    public void privateKeyRefusalsKeepTheReminder() {
        MyAccountActivity home = openMe("13800000001");
        // Dismissing the reminder does not count as a backup, so the next resume shows it again.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialogText());
        resume(home);
        assertTrue(dialogText().contains("备份私钥"));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        MyPrivateKeyActivity key = next();
        // With no password typed, the screen refuses locally and shows its toast at once, so no
        // await is needed.
        tapText(key, "查看私钥");
        assertEquals("请输入登录密码", toast());
        type(key, R.id.login_password, "654321");
        tapText(key, "查看私钥");
        // A wrong password is checked by the server, so this toast comes later and is waited for.
        await(() -> "登录密码错误".equals(toast()));
        // After a refusal the key field stays empty.
        assertEquals("", text(key, R.id.private_key_text));
        resume(home);
        assertTrue(dialogText().contains("备份私钥"));
    }

    @Test
    public void profileNicknameAvatarAndAddressQr() throws Exception {
        MyAccountActivity home = openMe("13800000001");
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        tapText(home, "138****0001");
        AccountDetailActivity profile = next();
        assertEquals("张三", text(profile, R.id.nickname));
        assertEquals("138****0001", text(profile, R.id.username));
        assertEquals("138****0001", text(profile, R.id.phone));
        assertEquals("中国", text(profile, R.id.region));
        // The real name is masked down to its first character.
        assertEquals("张*", text(profile, R.id.realname));
        assertEquals(View.GONE, profile.findViewById(R.id.right_small_text).getVisibility());

        tapText(profile, "昵称");
        EditNicknameActivity nick = next();
        type(nick, R.id.nickname, "小张");
        tapText(nick, "保存");
        // Saving finishes the editor and starts a new profile screen, which awaitNext waits for.
        // The nickname is read from that new instance.
        AccountDetailActivity again = awaitNext(AccountDetailActivity.class);
        assertEquals("修改成功", toast());
        assertEquals("小张", text(again, R.id.nickname));

        // Avatar: an image from the album is uploaded, served back by URL and shown.
        tapText(again, "头像");
        EditAvatarActivity edit = next();
        tapText(edit, "从相册选择");
        // Choosing from the album goes through a chooser intent rather than straight to a gallery.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // An 8x8 PNG with one red pixel is written to a temp file so the upload has real image
        // bytes to compare later.
        File png = File.createTempFile("avatar", ".png");
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, 0xff0000);
        ImageIO.write(img, "png", png);
        // Hands the picked file's URI back as the result of the chooser request, which starts the
        // upload.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        await(() -> "头像已更新".equals(toast()));
        String url = User.getAvatar();
        // The server hands out the avatar URL on its own port; the app stores it in User.
        assertEquals("http://127.0.0.1:" + server.port() + "/avatar/1", url);
        // Downloads the avatar from that URL and compares it byte for byte with the file, showing
        // that the upload was stored unchanged.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads in 4096-byte chunks until read returns no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()), out.toByteArray()));
        }
        // Goes back from the editor and resumes the profile so it rebinds the avatar view from
        // User.
        edit.onButtonLeftClicked(null);
        resume(again);
        SimpleDraweeView avatar = (SimpleDraweeView) again.findViewById(R.id.avatar);
        // The profile's avatar view now asks the image pipeline for that URL.
        assertTrue(((PipelineDraweeController) avatar.getController()).isSameImageRequest(
                Fresco.newDraweeControllerBuilder().setUri(url).build()));

        // My address as text and as a QR image that reads back as the address.
        tapText(again, "我的收款二维码");
        WalletAddressActivity address = next();
        // The same address is expected both as text and inside the QR code below.
        assertEquals("jNfrzEpucGLudUab9BEt4Y4TPLk1HvipNS", text(address, R.id.wallet_address_text));
        // The QR image is read back by pulling its ARGB pixels row by row. RGBLuminanceSource
        // turns them into luminance, HybridBinarizer thresholds them and MultiFormatReader finds
        // and decodes the code.
        Bitmap qr = ((BitmapDrawable) ((ImageView) address.findViewById(R.id.wallet_address_qr)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("jNfrzEpucGLudUab9BEt4Y4TPLk1HvipNS", new MultiFormatReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
    }

    @Test
    public void nicknameRules() {
        MyAccountActivity home = openMe("13800000001");
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        tapText(home, "138****0001");
        AccountDetailActivity profile = next();
        tapText(profile, "昵称");
        EditNicknameActivity nick = next();
        // Saving an empty nickname is refused with a toast.
        tapText(nick, "保存");
        assertEquals("请填写昵称", toast());
        // 21 characters, one over the limit; the rule counts characters, not bytes.
        type(nick, R.id.nickname, "一二三四五六七八九十一二三四五六七八九十一");
        tapText(nick, "保存");
        assertEquals("昵称最多长度为20个字符", toast());
        // A refused save starts no activity.
        assertNull(peekNext());
        // Exactly 20 characters is accepted, and the new profile shows it unchanged.
        type(nick, R.id.nickname, "一二三四五六七八九十一二三四五六七八九十");
        tapText(nick, "保存");
        assertEquals("一二三四五六七八九十一二三四五六七八九十",
                text(awaitNext(AccountDetailActivity.class), R.id.nickname));
    }

    @Test
    public void messagesAndAMessagesDetail() {
        RecyclerView list = openMessages();
        MessageActivity messages = (MessageActivity) list.getContext();
        RecyclerArrayAdapter adapter = (RecyclerArrayAdapter) list.getAdapter();
        List<String> texts = visibleTexts(messages);
        // The first page lists titles in this order; the two checks compare the positions of three
        // titles.
        assertTrue(texts.indexOf("房子众筹抽奖开始") < texts.indexOf("系统升级公告"));
        assertTrue(texts.indexOf("系统升级公告") < texts.indexOf("安全提示"));
        // Dates show in the device's time zone.
        assertTrue(texts.contains(new SimpleDateFormat("MM-dd").format(new Date(1719792000000L))));

        // Scrolling to the end loads the second page of 10; it holds the last two.
        list.scrollToPosition(adapter.getItemCount() - 1);
        // 12 in total: the second page added only 2, after which there is nothing more to load.
        await(() -> adapter.getCount() == 12);
        assertEquals("2023年8月运营月报", ((Message) adapter.getItem(11)).getTitle());

        // Scrolls back to the top and lets 100 ms pass so the row to be tapped is laid out again.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tapText(messages, "安全提示");
        MessageDetailActivity detail = next();
        assertEquals("安全提示", text(detail, R.id.tv_title));
        assertEquals("请妥善保管您的私钥和支付密码，工作人员不会向您索要。", text(detail, R.id.tv_title3));
        // The detail screen's time text begins with the full date, again in the default time zone.
        assertTrue(text(detail, R.id.tv_title2).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1714521600000L))));
    }

    /** A page that failed to load shows the error footer; a tap asks for that same page again. */
    @Test
    public void aFailedMessagePageIsAskedForAgain() {
        RecyclerView list = openMessages();
        RecyclerArrayAdapter adapter = (RecyclerArrayAdapter) list.getAdapter();
        // Port 1 makes the next page request fail to connect. The app reads this port when it
        // builds each request.
        Constant.Server.PORT = 1;
        list.scrollToPosition(adapter.getItemCount() - 1);
        await(() -> "网络连接错误".equals(toast()));
        // The port must be restored before the retry, or the retry fails the same way.
        Constant.Server.PORT = server.port();
        // After the failure, the last adapter position holds the error footer. Clicking it asks
        // for the same page again.
        list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView.performClick();
        // The retry brings the same result as an unbroken load: 12 items with the same last title.
        await(() -> adapter.getCount() == 12);
        assertEquals("2023年8月运营月报", ((Message) adapter.getItem(11)).getTitle());
    }

    @Test
    public void teamAndDrillDown() {
        MyAccountActivity home = openMe("13800000001");
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        tapText(home, "我的团队");
        OrgHierarchyActivity team = next();
        RecyclerView list = (RecyclerView) team.findViewById(R.id.recycler_view);
        // The logged-in member has one direct referral, shown as one row.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("我的身份：普通会员，已推荐1人", text(team, R.id.top_org_type));
        assertEquals("李四", text(team, R.id.org_item_name));
        assertEquals("138****0003", text(team, R.id.org_item_phone));

        // Tapping a member opens the same screen for that member's own team.
        tapText(team, "李四");
        OrgHierarchyActivity child = next();
        // The child's list starts empty and stays empty, so the header text is what signals that
        // loading is done.
        await(() -> text(child, R.id.top_org_type).length() > 0);
        assertEquals("TA的身份：普通会员，已推荐0人", text(child, R.id.top_org_type));
        assertEquals(0, ((RecyclerView) child.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void settingsHubAndLogout() {
        MyAccountActivity home = openMe("13800000001");
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        tapText(home, "设置");
        SettingsActivity settings = next();
        // Each row starts its own screen. The settings activity stays underneath, so the following
        // taps still work on it.
        tapText(settings, "安全设置");
        assertEquals(SecuritySettingsActivity.class, next().getClass());
        tapText(settings, "网关设置");
        assertEquals(FingateSettingsActivity.class, next().getClass());
        tapText(settings, "意见反馈");
        assertEquals(FeedBackActivity.class, next().getClass());
        tapText(settings, "关于");
        assertTrue(dialogText().contains(settings.getString(R.string.app_name)));
        // Dismissing the About dialog keeps it from being read as the latest dialog later on.
        ShadowDialog.getLatestDialog().dismiss();

        tapText(settings, "退出登录");
        // Peeks, so the intent's flags can be checked before next() consumes it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // CLEAR_TASK removes the earlier screens, so logging out cannot be undone with back.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        LoginActivity login = next();
        assertTrue(settings.isFinishing());
        // Logging out resets the user's statics (id -1, empty phone) and drops the cookie jar.
        assertEquals(-1, User.getId());
        assertEquals("", User.getPhone());
        assertNull(DataStoreModel.getInstance(login).getCookieJar());

        // Another user logs in on the same login screen and sees his own account home.
        type(login, R.id.etUsername, "13800000003");
        type(login, R.id.etPassword, "123456");
        click(login, R.id.login_button);
        Activity buy = awaitNext(BuyActivity.class);
        click(buy, R.id.account);
        assertTrue(visibleTexts(next()).contains("138****0003"));
    }
}
