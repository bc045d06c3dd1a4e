/*
 * Shows the signed-in user's account screen and sends its buttons to other screens. It also runs a
 * QR scan flow that turns a scanned key into a contact lookup. onScanClicked asks for the camera
 * permission, onRequestPermissionsResult sets qrScannerCalled and opens the scanner, and the next
 * onResume reads the scan result from DataStoreModel and calls loadReceiver. loadReceiver either
 * starts a contact search, whose reply in searchContactCallback opens the contact detail or scan
 * result screen, or goes straight to the scan result screen. Every resume also refreshes the user
 * fields and may show a reminder to save the private key.
 */
package com.vellevan.wallet.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.me.message.MessageActivity;
import com.vellevan.wallet.model.Contact;
import com.vellevan.wallet.model.User;
import com.vellevan.wallet.navigator.OrgHierarchyNavigator;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.pay.ContactDetailActivity;
import com.vellevan.wallet.utils.SharedPreferencesUtil;
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity {

    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private String TAG = "MyAccountActivity";
    /**
     * Gives the anonymous callbacks and listeners a reference to the activity, where this would
     * mean the inner object.
     */
    private MyAccountActivity self = this;
    private TextView tvUsername;
    private TextView tvRealname;
    /**
     * Set only when the scanner is opened after a granted camera permission, and cleared on the
     * next onResume, so each scan is handled once.
     */
    private boolean qrScannerCalled=false;
    /**
     * Holds the raw scan text; when loadReceiver sends it to the contact search, it holds the
     * URL-encoded form instead.
     */
    private String receiverPublicKey;
    private DataStoreModel dataStoreModel;
    private int callsLeft = 0;
    /**
     * Handles the contact search reply by code: success opens the contact detail for the returned
     * contact, 4201 opens the scan result screen with the searched key, 1014 shows the server's
     * error, and any other code shows a fixed toast. A JSON parse failure is only printed.
     */
    private RestCallback searchContactCallback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            try {
                JSONObject ob = new JSONObject(obj.toString());
                Logger.d(ob);
                int code = ob.getInt("code");
                if (code==ResultCode.SUCCESS) {
                    JSONObject data = ob.getJSONObject("data");
                    Contact contact = Util.convertJsonToContact(data);
                    switchToContactDetail(contact);
                }else if (4201==code){
                    Logger.d(receiverPublicKey);
                    Util.switchToScanResut(self, receiverPublicKey);
                }else if (1014==code){
                    Util.showRespondError(ob, self);
                }else{
                    ToastUtils.showToast(self,"未知错误");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void error(String message) {
            Log.d(TAG, message);
            ToastUtils.showToast(self, message);
        }
    };
    /**
     * Kept so the cancel button can dismiss the dialog it belongs to; it is replaced each time the
     * reminder is built.
     */
    AlertDialog alert = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setTitle(R.string.my_account);
        mViewHelper.gone(R.id.left_button);
        dataStoreModel = DataStoreModel.getInstance(this);
        // initData reads views and account fields, so it runs after setContentView; onResume calls
        // it again to pick up changes made on other screens.
        initData();
        initPullToRefreshView();

    }

    @Override
    protected void initViews() {
        super.initViews();
        mViewHelper.setImage(R.id.meActivity, R.drawable.me_icon_activated);
        mViewHelper.setTextColor(R.id.me_text, R.color.blue_v2);
    }

    private void initData() {
        tvUsername = findViewById(R.id.username);
        tvRealname = findViewById(R.id.realname);
        ImageView me_verified = findViewById(R.id.me_verified);
        ImageView me_not_verified_grey = findViewById(R.id.me_not_verified);
        String phone = dataStoreModel.getPhone();
        String email = dataStoreModel.getEmail();
        dataStoreModel.getDisplayName();
        // The first line shows the phone number, or the email when no phone is stored (null or
        // empty).
        if (TextUtils.isEmpty(phone)) {
            tvUsername.setText(email);
        } else {
            tvUsername.setText(phone);
        }
        tvRealname.setText(phone);
        dataStoreModel.isActivated();
        boolean verified = dataStoreModel.isVerified();
        // Exactly one of the two badges is visible, chosen by the stored verified flag.
        if (verified) {
            me_verified.setVisibility(View.VISIBLE);
            me_not_verified_grey.setVisibility(View.GONE);
        } else {
            me_verified.setVisibility(View.GONE);
            me_not_verified_grey.setVisibility(View.VISIBLE);
        }
    }

    private void initPullToRefreshView() {
    }


    private void showPrivateKeyReminder (){
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(self, "SharedPreferencesUtilStringPrivateKey");
        // The reminder appears on every resume until the firstregister flag in this preference
        // file reads true.
        boolean firstregister = preferencesUtil.getBooleanValue("firstregister", false);
        if (!firstregister){
            Resources res = getResources();
            String title = res.getString(R.string.save_private_key);
            String msg = res.getString(R.string.save_private_key_msg);
            String actNow = res.getString(R.string.act_now);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(self);
            alertBuilder.setCancelable(true);
            alertBuilder.setTitle(title);
            alertBuilder.setMessage(msg);
            alertBuilder.setPositiveButton(actNow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Acting now loads the current user as the QR contact and opens the private
                    // key screen with it.
                    Contact contact = dataStoreModel.setMeToCurrentUserForQr();
                    switchToMyPrivateKey(contact);
                }
            });
            alertBuilder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (alert != null) {
                        alert.dismiss();
                    }
                }
            });
            alert = alertBuilder.create();
            alert.show();
        }
    }

    private void updateUserStatusDisplay() {
        String username = dataStoreModel.getUsername();
        String realname = dataStoreModel.getRealname();
        tvUsername.setText(username);
        tvRealname.setText(realname);
        dataStoreModel.isActivated();
        dataStoreModel.isVerified();
    }

    private void getUserInfo() {
        String username = dataStoreModel.getUsername();
        String password = dataStoreModel.getPassword();
        if (username != null && username.length() > 4 && password != null && password.length() > 4) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        showPrivateKeyReminder();
        // Only the resume that follows a scanner launch looks at the scan result, and it runs the
        // lookup only when the stored manual-back flag is unset and the scan text is non-empty.
        if (qrScannerCalled){
            Log.d(TAG, "qr called");
            qrScannerCalled = false;
            receiverPublicKey = dataStoreModel.getQrResult();
            if (!dataStoreModel.isQrManualBack()
                    && receiverPublicKey!=null
                    && !receiverPublicKey.equals("")){
                loadReceiver();
            }
        }else{
            // Any other resume clears the manual-back flag, so it cannot affect a later scan.
            dataStoreModel.setQrManualBack(false);
        }
    }

    public void onMyAccountClicked(View view) {
        Util.switchToAccountDetail(this);
    }

    public void onOrdersClicked(View view) {
        Util.switchToMyOrders(this);
    }

    public void onTxRecordClicked(View view) {
        Util.switchToTransactionRecord(this);
    }

    public void onMyContactsClicked(View view) {
        new OrgHierarchyNavigator(this).setParameter(true, String.valueOf(User.getId())).navigate();
    }

    @OnClick(R.id.pay_bar)
    public void onPaymentActivityClicked(View view) {
        Util.switchToPayment(this);
        // Finishing after the switch keeps this screen off the back stack behind the payment
        // screen; the buy handler below does the same.
        this.finish();
    }

    @OnClick(R.id.buy_bar)
    public void onBuyActivityClicked(View view) {
        Util.switchToBuy(this);
        this.finish();
    }

    public void onButtonRightClicked(View view) {
        Util.switchToSettings(this);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Focus is read before the event is dispatched and again after it, so the check runs only
        // when an EditText had focus and some view still has focus afterwards.
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into the focused view's parent coordinates: with rawX
            // 300, left 20 and screen x 120, x is 300 + 20 - 120 = 200, which is then compared
            // against left and right.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // The keyboard is hidden when a touch is lifted outside the focused view's bounds; a
            // touch inside it keeps the keyboard open.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }

    public void onMyWalletClicked(View view) {
        Util.switchToMyWallet(this);
    }

    public void onMyQrCodeClicked(View view) {
        Contact contact = dataStoreModel.setMeToCurrentUserForQr();
        switchToWalletAddress(contact);
    }

    private void switchToWalletAddress(Contact contact) {
        // getIntent returns this activity's own intent, so the class and extras set here, such as
        // isMe, stay on it and carry into later switches that reuse it.
        Intent intent = getIntent();
        intent.setClass(self, WalletAddressActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("isMe", true);
        startActivity(intent);
        // Passing 0 for both animations opens the next screen with no transition.
        self.overridePendingTransition(0,0);
    }
    private void switchToMyPrivateKey(Contact contact) {
        Intent intent = getIntent();
        intent.setClass(self, MyPrivateKeyActivity.class);
        intent.putExtra("contact", contact);
        startActivity(intent);
        self.overridePendingTransition(0,0);
    }

    public void onScanClicked(View view) {
        // The answer arrives in onRequestPermissionsResult, which opens the scanner once granted.
        ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA},
                MY_PERMISSIONS_REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){

            case MY_PERMISSIONS_REQUEST_CAMERA:
                // An empty result array, as when the request is cancelled, counts as denied, and
                // nothing opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    qrScannerCalled = true;
                    // Resets the shared scan state before opening the scanner, so the next
                    // onResume does not act on an older result.
                    dataStoreModel.setQrManualBack(false);
                    dataStoreModel.setQrResult("");
                    Util.switchToQrScan(this);
                }
                break;

        }
    }

    private void loadReceiver() {
        try {
            Log.d(TAG, "loadReceiver "+receiverPublicKey);
            // A text that starts with j and has no slash is URL-encoded and searched as a contact;
            // any other text goes straight to the scan result screen.
            if (receiverPublicKey.startsWith("j") && (!receiverPublicKey.contains("/"))){
                // Encoding makes the key safe as a URL part; for example, a plus sign becomes %2B.
                // UTF-8 is always supported by Java, so the catch below is not expected to run.
                receiverPublicKey = URLEncoder.encode(receiverPublicKey, "utf-8");
                dataStoreModel.searchContact(receiverPublicKey, searchContactCallback);
            }else{
                Util.switchToScanResut(self, receiverPublicKey);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void switchToContactDetail(Contact contact) {
        Intent intent = getIntent();
        intent.setClass(self, ContactDetailActivity.class);
        intent.putExtra("contact", contact);
        startActivity(intent);
        self.overridePendingTransition(0,0);
    }

    public void onButtonMessageClicked(View view) {
        Intent intent = getIntent();
        intent.setClass(self, MessageActivity.class);
        startActivity(intent);
        self.overridePendingTransition(0,0);
    }

    public void onGoJishiClicked(View view) {
        Intent intent = getIntent();
        intent.setClass(self, com.vellevan.wallet.market.MarketActivity.class);
        startActivity(intent);
        self.overridePendingTransition(0,0);
    }

}
