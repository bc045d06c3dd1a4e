/*
 * Shows the signed-in user's profile, read from DataStoreModel, and links to screens for the
 * avatar, the nickname, real-name verification and the user's own wallet address. init copies each
 * value into its view and runs in onCreate and again in onResume, so changes made on other screens
 * show when the user comes back. Whether a phone number is stored decides if the email row or the
 * phone row is visible. The verify link shows only while the account is unverified. A touch that
 * ends outside a focused EditText hides the soft keyboard.
 */
package com.vellevan.wallet.me.myinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.me.WalletAddressActivity;
import com.vellevan.wallet.model.Contact;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.orhanobut.logger.Logger;

public class AccountDetailActivity extends BaseActivity {
    private String TAG = AccountDetailActivity.class.getSimpleName();
    private AccountDetailActivity self = this;
    private TextView etNickname,etUsername,etRegion,etRealname,etIdNumber,etPhone,etEmail,mId_type,mRealname_verify;
    private DataStoreModel dataStoreModel;
    private String nickname;
    private String username;
    private String region;
    private String realname;
    private String id_number;
    private String phone;
    private String email;
    private int mIdType;
    private TableLayout tlEmailRow;
    private TableLayout tlPhoneRow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        init();
    }

    private void init() {
        dataStoreModel =  DataStoreModel.getInstance(this);
        mRealname_verify = findViewById(R.id.right_small_text);
        mViewHelper.setTextColor(R.id.right_small_text, R.color.text_title);
        etNickname = findViewById(R.id.nickname);
        etUsername = findViewById(R.id.username);
        etRegion = findViewById(R.id.region);
        etRealname = findViewById(R.id.realname);
        etIdNumber = findViewById(R.id.id_number);
        etPhone = findViewById(R.id.phone);
        etEmail = findViewById(R.id.email);
        mId_type = findViewById(R.id.id_type);
        tlEmailRow = findViewById(R.id.email_row);
        tlPhoneRow = findViewById(R.id.phone_row);
        SimpleDraweeView avatar = findViewById(R.id.avatar);
        avatar.setImageURI(dataStoreModel.getAvatar());
        Logger.i("init " + dataStoreModel);
        nickname = dataStoreModel.getNickname();
        username = dataStoreModel.getUsername();
        region = dataStoreModel.getRegion();
        realname = dataStoreModel.getRealname();
        id_number = dataStoreModel.getIdNumber();
        phone = dataStoreModel.getPhone();
        email = dataStoreModel.getEmail();
        mIdType = dataStoreModel.getIdType();
        etNickname.setText(nickname);
        etUsername.setText(username);
        etRegion.setText(region);
        etRealname.setText(realname);
        etIdNumber.setText(id_number);
        etPhone.setText(phone);
        etEmail.setText(email);
        // ID type 0 and 1 each pick a string resource; any other value leaves the view's text as
        // it was.
        if(0 == mIdType){
            mId_type.setText(R.string.id_passport);
        }else if(1 == mIdType){
            mId_type.setText(R.string.passport);
        }

        String phone = dataStoreModel.getPhone();
        // An empty or null phone shows the email row instead of the phone row.
        if(TextUtils.isEmpty(phone)){
            tlEmailRow.setVisibility(View.VISIBLE);
            tlPhoneRow.setVisibility(View.GONE);
        }else{
            tlEmailRow.setVisibility(View.GONE);
            tlPhoneRow.setVisibility(View.VISIBLE);
        }

        boolean verified = dataStoreModel.isVerified();
        // The small right-hand text is the verify link, and its click opens real-name verification
        // through the ButterKnife binding, so it is hidden once the account is verified.
        if(verified){
            mRealname_verify.setVisibility(View.GONE);
        }else{
            mRealname_verify.setVisibility(View.VISIBLE);
        }

    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }

    public void onAvatarClicked(View view) {
        Util.switchToEditAvatar(this);
    }

    public void onNicknameClicked(View view) {
        Util.switchToEditNickname(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start both onCreate and onResume run, so init runs twice; after that, every
        // return to this screen reloads the values.
        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The focus is read before dispatch because handling the touch can move it.
        View v = getCurrentFocus();

        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into the focused view's parent coordinates. Example: a
            // view with left 20 placed at screen x 50 and touched at raw x 40 gives x = 40 + 20 -
            // 50 = 10, which is left of 20, so the touch counts as outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only the finger-up of an outside touch hides the keyboard, so a gesture that ends
            // inside the field keeps it open.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) {

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    public void onMyQrCodeClicked(View view) {
        // The Contact for the current user comes from DataStoreModel and is passed on to the
        // wallet address screen.
        Contact contact = dataStoreModel.setMeToCurrentUserForQr();
        switchToWalletAddress(contact);

    }

    /**
     * The click wiring comes from AccountDetailActivity_ViewBinding.
     */
    @OnClick(R.id.right_small_text)
    public void onButtonRightClicked(View view) {
        Util.switchToRealNameVerify(this);
    }

    private void switchToWalletAddress(Contact contact) {
        // Reuses this activity's own launch Intent with a new target class, and sends isMe as true
        // along with the contact.
        Intent intent = getIntent();
        intent.setClass(self, WalletAddressActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("isMe", true);
        startActivity(intent);
        overridePendingTransition(0,0);
    }
}
