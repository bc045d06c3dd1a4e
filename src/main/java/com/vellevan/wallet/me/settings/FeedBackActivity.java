/*
 * Collects a feedback text and a contact string, checks them, and posts them through
 * DataStoreModel.feedBack. A tap on right_small_text reaches onAdviceBtnClick through the
 * generated binding class. That method calls verifiedThisString, which fills mAdvice, mContact and
 * mTitle and returns true only when every check passes; only then is the loading panel shown and
 * the request sent. feedbackCallback hides the panel again on every outcome, and a response whose
 * "code" is 0 shows a success toast and leaves the screen. dispatchTouchEvent also hides the soft
 * keyboard when a touch ends outside the focused EditText.
 */
package com.vellevan.wallet.me.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.OnClick;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {


    private EditText mId_advice;

    private EditText mId_phone_email;

    private String mAdvice;

    private String mTitle;

    private String mContact;

    /**
     * Lets the anonymous feedbackCallback pass this activity as a Context without writing
     * FeedBackActivity.this.
     */
    private FeedBackActivity self = this;

    private DataStoreModel dataStoreModel;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        dataStoreModel = DataStoreModel.getInstance(this);
    }

    @Override public void initViews() {
        mViewHelper.setText(R.id.right_small_text, R.string.post_about);
        mViewHelper.setTextColor(R.id.right_small_text, R.color.text_title);

        // verifiedThisString reads these two fields, so they must be found before any submit tap.
        mId_advice = findViewById(R.id.id_advice);
        mId_phone_email = findViewById(R.id.id_phone_email);
    }

    /**
     * Checks run in a fixed order: empty advice, advice longer than 300 characters, then empty
     * contact. The first failure shows a toast and returns false. TextUtils.isEmpty counts only
     * null or zero length as empty, so text made only of spaces passes. mAdvice and mContact are
     * overwritten on every call, but mTitle is set only when all checks pass.
     */
    private boolean verifiedThisString() {
        boolean flag = false;
        mAdvice = mId_advice.getText().toString();
        mContact = mId_phone_email.getText().toString();
        if (TextUtils.isEmpty(mAdvice)) {
            ToastUtils.showToast(self, "请输入问题或建议");
        } else if (mAdvice.length() > 300) {
            Toast.makeText(self, "问题或建议最多长度为300个字符", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mContact)) {
            ToastUtils.showToast(self, "请输入联系方式");
        } else {
            flag = true;
            // The title is the first 30 characters at most. For example, 45 characters of advice
            // give a title of characters 0 to 29, and 12 characters give the whole text.
            int end = mAdvice.length() > 30 ? 30 : mAdvice.length();
            mTitle = mAdvice.substring(0, end);
        }
        return flag;
    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before the event is dispatched, because the touch itself can move focus.
        // The keyboard check therefore runs only when an EditText had focus before the touch.
        View v = getCurrentFocus();
        final boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Subtracting the view's screen position from the raw touch point gives the offset
            // inside the view. Adding getLeft or getTop turns that into the parent's coordinates,
            // where the bounds below are measured. Example: a view at screen x 100 with left 20,
            // touched at raw x 150, gives x = 70, which is inside when 70 < right.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Only the finger lifting outside the view hides the keyboard. ret is returned
            // unchanged, so the touch still reaches whatever view it landed on.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }


    @OnClick(R.id.right_small_text)
    public void onAdviceBtnClick(View view) {
        if (verifiedThisString()) {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            dataStoreModel.feedBack(mTitle, mAdvice, mContact, feedbackCallback);
        }
    }

    /**
     * Both paths hide the loading panel first. If the body does not parse as JSON or has no
     * integer "code", the exception goes to Util.showExceptionError. A nonzero code goes to
     * Util.showRespondError.
     */
    private RestCallback feedbackCallback = new RestCallback() {
        @Override
        public void success(Object result, String statusText, List<Cookie> cookies) throws JSONException {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(result.toString());
                Logger.d(json);
                int respCode = json.getInt("code");
                if (respCode == 0) {
                    ToastUtils.showToast(self, "提交成功");
                    self.onBackPressed();
                } else {
                    Util.showRespondError(json, self);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }

        @Override
        public void error(String error) {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            ToastUtils.showToast(self, error);
        }
    };
}
