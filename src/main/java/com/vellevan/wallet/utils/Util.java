/*
 * Gathers static helpers used across screens: the switchTo methods each start one activity through
 * start with transitions turned off, a few carrying an extra; the show methods report answers and
 * failures as toasts or dialogs; and the ob readers turn server JSON into plain values with fixed
 * defaults, which convertJsonToContact builds on. setBankListIcons combines a raw JSON resource
 * with drawable lookups to give cards their icons.
 */
package com.vellevan.wallet.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.vellevan.wallet.R;
import com.vellevan.wallet.buy.view.BuyActivity;
import com.vellevan.wallet.login.ForgotPasswordActivity;
import com.vellevan.wallet.login.LaunchActivity;
import com.vellevan.wallet.login.LoginActivity;
import com.vellevan.wallet.login.QrScanActivity;
import com.vellevan.wallet.login.TermActivity;
import com.vellevan.wallet.login.view.NewRegisterActivity;
import com.vellevan.wallet.login.view.RealAuthActivity;
import com.vellevan.wallet.market.TradeActivity;
import com.vellevan.wallet.me.MyAccountActivity;
import com.vellevan.wallet.me.MyPrivateKeyActivity;
import com.vellevan.wallet.me.myinfo.AccountDetailActivity;
import com.vellevan.wallet.me.myinfo.EditAvatarActivity;
import com.vellevan.wallet.me.myinfo.EditNicknameActivity;
import com.vellevan.wallet.me.myorders.AddFingateActivity;
import com.vellevan.wallet.me.myorders.FingateSettingsActivity;
import com.vellevan.wallet.me.myorders.MyOrdersActivity;
import com.vellevan.wallet.me.settings.SettingsActivity;
import com.vellevan.wallet.me.settings.motify.ModifyMobileActivity;
import com.vellevan.wallet.me.settings.security.AddPaymentPasswordActivity;
import com.vellevan.wallet.me.settings.security.ChangeLoginPasswordActivity;
import com.vellevan.wallet.me.settings.security.ChangePaymentPasswordActivity;
import com.vellevan.wallet.me.settings.security.ForgetPaymentPasswordActivity;
import com.vellevan.wallet.me.settings.security.ModifyEmailFirstActivity;
import com.vellevan.wallet.me.settings.security.SecuritySettingsActivity;
import com.vellevan.wallet.me.transaction.TransactionActivity;
import com.vellevan.wallet.me.wallet.AddBankCardActivity;
import com.vellevan.wallet.me.wallet.DepositActivity;
import com.vellevan.wallet.me.wallet.MyBankCardActivity;
import com.vellevan.wallet.me.wallet.MyWalletActivity;
import com.vellevan.wallet.me.wallet.SelectBankCardActivity;
import com.vellevan.wallet.me.wallet.WechatPayActivity;
import com.vellevan.wallet.me.wallet.WithdrawActivity;
import com.vellevan.wallet.model.BankCard;
import com.vellevan.wallet.model.Contact;
import com.vellevan.wallet.pay.ContactsActivity;
import com.vellevan.wallet.pay.PaymentActivity;
import com.vellevan.wallet.pay.RemarkActivity;
import com.vellevan.wallet.pay.ScanResultActivity;
import com.vellevan.wallet.pay.SearchContactActivity;
import com.garvevex.lib.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen switches and small helpers shared by the app's screens.
 */
public class Util {

    /**
     * Log tag for error reports and failed resource reads.
     */
    private static final String TAG = "Util";

    /**
     * Starts cls on top of a, with no transition animation.
     */
    private static void start(Activity a, Intent intent) {
        a.startActivity(intent);
        // Passing 0 for both animations right after startActivity makes the new screen appear
        // without a transition.
        a.overridePendingTransition(0, 0);
    }

    private static void start(Activity a, Class<?> cls) {
        // Every switchTo without an extra goes through here, so each gets the no-animation start.
        start(a, new Intent(a, cls));
    }

    public static void switchToLaunch(Activity a) { start(a, LaunchActivity.class); }

    public static void switchToTerm(Activity a) { start(a, TermActivity.class); }

    public static void switchToLogin(Activity a) { start(a, LoginActivity.class); }

    public static void switchToRegister(Activity a) { start(a, NewRegisterActivity.class); }

    public static void switchToRealNameVerify(Activity a) { start(a, RealAuthActivity.class); }

    public static void switchToForgotPassword(Activity a) { start(a, ForgotPasswordActivity.class); }

    public static void switchToBuy(Activity a) { start(a, BuyActivity.class); }

    public static void switchToPayment(Activity a) { start(a, PaymentActivity.class); }

    /**
     * item "1" makes a tapped row open the payment screen (read by ContactsActivity).
     */
    public static void switchToContacts(Activity a, String item) {
        // item travels as given, null included.
        start(a, new Intent(a, ContactsActivity.class).putExtra("item", item));
    }

    /**
     * Adding and searching a contact open the same screen.
     */
    public static void switchToAddContact(Activity a) { start(a, SearchContactActivity.class); }

    public static void switchToSearchContact(Activity a) { start(a, SearchContactActivity.class); }

    public static void switchToMyAccount(Activity a) { start(a, MyAccountActivity.class); }

    public static void switchToAccountDetail(Activity a) { start(a, AccountDetailActivity.class); }

    public static void switchToMyPrivateKey(Activity a) { start(a, MyPrivateKeyActivity.class); }

    public static void switchToFingateSettings(Activity a) { start(a, FingateSettingsActivity.class); }

    /**
     * AddFingateActivity edits the gateway chosen with DataStoreModel.setCurrentFingateId.
     */
    public static void switchToFingateDetail(Activity a) { start(a, AddFingateActivity.class); }

    /**
     * Same screen as switchToFingateDetail, started with no extra.
     */
    public static void switchToAddFingate(Activity a) { start(a, AddFingateActivity.class); }

    public static void switchToSecuritySettings(Activity a) { start(a, SecuritySettingsActivity.class); }

    public static void switchToChangeLoginPassword(Activity a) { start(a, ChangeLoginPasswordActivity.class); }

    public static void switchToChangePaymentPassword(Activity a) { start(a, ChangePaymentPasswordActivity.class); }

    public static void switchToMyOrders(Activity a) { start(a, MyOrdersActivity.class); }

    public static void switchToForgetPaymentPassword(Activity a) { start(a, ForgetPaymentPasswordActivity.class); }

    public static void switchToTransactionRecord(Activity a) { start(a, TransactionActivity.class); }

    /**
     * Opens the same TransactionActivity as switchToTransactionRecord.
     */
    public static void switchToFilterCondition(Activity a) { start(a, TransactionActivity.class); }

    public static void switchToSettings(Activity a) { start(a, SettingsActivity.class); }

    public static void switchToAbout(Activity a) {
        // Not a screen change: a dialog titled with the app name shows "版本 " followed by
        // getVersion's text, which is "" when the version cannot be read.
        showMsg(a.getString(R.string.app_name), "版本 " + getVersion(a), a);
    }

    public static void switchToEditPhone(Activity a) { start(a, ModifyMobileActivity.class); }

    public static void switchToEditEmail(Activity a) { start(a, ModifyEmailFirstActivity.class); }

    public static void switchToEditAvatar(Activity a) { start(a, EditAvatarActivity.class); }

    public static void switchToEditNickname(Activity a) { start(a, EditNicknameActivity.class); }

    public static void switchToAddPaymentPassword(Activity a) { start(a, AddPaymentPasswordActivity.class); }

    public static void switchToDeposit(Activity a) { start(a, DepositActivity.class); }

    public static void switchToWithdraw(Activity a) { start(a, WithdrawActivity.class); }

    public static void switchToMyBankCards(Activity a) { start(a, MyBankCardActivity.class); }

    public static void switchToAddBankCard(Activity a) { start(a, AddBankCardActivity.class); }

    public static void switchToSelectBankCard(Activity a) { start(a, SelectBankCardActivity.class); }

    public static void switchToTrade(Activity a) { start(a, TradeActivity.class); }

    /**
     * key is the scanned or searched text, passed as "item" (read by ScanResultActivity).
     */
    public static void switchToScanResut(Activity a, String key) {
        start(a, new Intent(a, ScanResultActivity.class).putExtra("item", key));
    }

    public static void switchToMyWallet(Activity a) { start(a, MyWalletActivity.class); }

    public static void switchToQrScan(Activity a) { start(a, QrScanActivity.class); }

    public static void switchToWechatPay(Activity a) { start(a, WechatPayActivity.class); }

    /**
     * RemarkActivity reads the "contact" extra, so the caller's extras go along.
     */
    public static void switchToRemark(Activity a) {
        Intent intent = new Intent(a, RemarkActivity.class);
        // getExtras is null when the caller was started without extras; copying is skipped then.
        if (a.getIntent().getExtras() != null) {
            intent.putExtras(a.getIntent().getExtras());
        }
        start(a, intent);
    }

    /**
     * Shows the server's refusal text ("msg" of the answer) as a toast.
     */
    public static void showRespondError(JSONObject ob, Activity a) {
        // obGetString gives "" for a null ob or a missing "msg", which leads to the fixed fallback
        // text.
        String msg = obGetString(ob, "msg");
        // The full answer is logged even when a is null.
        Log.d(TAG, "showRespondError " + ob);
        if (a != null) {
            ToastUtils.showToast(a, TextUtils.isEmpty(msg) ? "未知错误" : msg);
        }
    }

    /**
     * An answer that could not be read is reported with a fixed text; the details go to the log.
     */
    public static void showExceptionError(Exception e, Activity a) {
        Log.e(TAG, "showExceptionError", e);
        if (a != null) {
            ToastUtils.showToast(a, "数据解析错误");
        }
    }

    /**
     * A message dialog with one OK button. An empty title shows no title bar.
     */
    public static void showMsg(String title, String msg, Activity a) {
        // No dialog for a null or finishing activity.
        if (a == null || a.isFinishing()) {
            return;
        }
        // A null click listener means the button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(a)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * Rounds half-up to the given number of decimals and keeps plain notation, e.g. ("1.005", 2)
     * gives "1.01" and ("1E+3", 0) gives "1000". Null or empty counts as 0; text that is not a
     * number comes back as it was.
     */
    public static String setNumberOfDecimals(String value, int decimals) {
        // Trimming lets " 2.5 " parse; with 0 decimals it becomes "3".
        String v = value == null ? "" : value.trim();
        if (v.isEmpty()) {
            v = "0";
        }
        try {
            // A negative decimals rounds left of the point: ("1234", -2) gives "1200"; HALF_UP
            // rounds negatives away from zero: ("-2.5", 0) gives "-3".
            return new BigDecimal(v).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            // The original value comes back untrimmed; null never reaches here because it became
            // "0".
            return value;
        }
    }

    /**
     * Builds a Contact from a user object of the server (search, scan and contact answers).
     * relation: 0 not a contact, 1 a contact, 2 the user himself.
     */
    public static Contact convertJsonToContact(JSONObject ob) {
        Contact contact = new Contact();
        contact.setId(obGetString(ob, "id"));
        contact.setNickname(obGetString(ob, "nickname"));
        contact.setPhone(obGetString(ob, "phone"));
        contact.setEmail(obGetString(ob, "email"));
        contact.setVerified(obGetBool(ob, "verified"));
        contact.setPublickey(obGetString(ob, "publickey"));
        contact.setAvatar(obGetString(ob, "avatar"));
        contact.setNation(obGetString(ob, "nation"));
        contact.setIdentity(obGetString(ob, "identity"));
        contact.setRealname(obGetString(ob, "realname"));
        contact.setUsername(obGetString(ob, "username"));
        contact.setAddress(obGetString(ob, "address"));
        contact.setActive(obGetBool(ob, "active"));
        contact.setUpgraded(obGetBool(ob, "upgraded"));
        contact.setAreacode(obGetInt(ob, "areacode"));
        contact.setId_type(obGetInt(ob, "id_type"));
        contact.setRemark(obGetString(ob, "remark"));
        // Missing keys leave "", false or 0 in the fields, so an object without "relation" gives
        // 0.
        contact.setRelation(obGetInt(ob, "relation"));
        contact.setDisplayName();
        return contact;
    }

    /**
     * The text of a raw resource, read as UTF-8; "[]" when it cannot be read.
     */
    public static String readJsonResourceFile(int rawRes, Activity a) {
        // try-with-resources closes the stream on every path, including a failed read.
        try (InputStream in = a.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded only once all are read, so a multi-byte character split across
            // chunks stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, including a missing resource, yields "[]", an empty JSON array for
            // callers that parse the text.
            Log.e(TAG, "readJsonResourceFile", e);
            return "[]";
        }
    }

    /**
     * Gives every card the icon of the raw/bank_cards template whose bank_name equals the card's
     * type. A card without a template (or without its drawable) gets icon id -1.
     */
    public static void setBankListIcons(ArrayList<BankCard> cards, Activity a) {
        JSONArray templates;
        try {
            // The template list is parsed once for all cards.
            templates = new JSONArray(readJsonResourceFile(R.raw.bank_cards, a));
        } catch (JSONException e) {
            // Unreadable JSON behaves like no templates, so every card then gets -1.
            templates = new JSONArray();
        }
        for (BankCard card : cards) {
            // 0 stands for no match because getIdentifier also returns 0 for an unknown name.
            int resId = 0;
            for (int i = 0; i < templates.length(); i++) {
                JSONObject t = templates.optJSONObject(i);
                // The first template whose bank_name matches wins; a card with a null type matches
                // none.
                if (t != null && t.optString("bank_name").equals(card.getType())) {
                    card.setBankIcon(t.optString("bank_icon"));
                    // bank_icon is taken as a drawable name in this app's package.
                    resId = a.getResources().getIdentifier(card.getBankIcon(), "drawable", a.getPackageName());
                    break;
                }
            }
            // A type with no template, or a bank_icon with no drawable, ends as -1; a card without
            // a template keeps whatever icon name it already had.
            card.setBankIconResId(resId == 0 ? -1 : resId);
        }
    }

    /**
     * ob's text under key; "" when missing or JSON null.
     */
    public static String obGetString(JSONObject ob, String key) {
        // isNull is true both for an absent key and for JSON null, so optString never turns null
        // into the text "null".
        if (ob == null || ob.isNull(key)) {
            return "";
        }
        // Non-string values come back as text, e.g. 12 gives "12".
        return ob.optString(key, "");
    }

    /**
     * ob's boolean under key (true or "true"); false when missing.
     */
    public static boolean obGetBool(JSONObject ob, String key) {
        return ob != null && ob.optBoolean(key, false);
    }

    /**
     * ob's number under key (a number or numeric text); 0 when missing.
     */
    public static int obGetInt(JSONObject ob, String key) {
        // Decimal values are truncated, e.g. 3.9 or "3.9" give 3; non-numeric text gives 0.
        return ob == null ? 0 : ob.optInt(key, 0);
    }

    /**
     * The installed versionName, "" when unknown.
     */
    public static String getVersion(Context context) {
        try {
            // Flag 0 asks for no extra package details.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown when the package name is unknown to the PackageManager.
            return "";
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
