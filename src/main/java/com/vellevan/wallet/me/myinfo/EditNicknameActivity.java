/*
 * Lets the user change the nickname and send it to the server. onSubmitButtonClicked checks the
 * text, shows the loading panel and calls setNickname, which sends the text through DataStoreModel
 * with setNicknameCallback. The callback hides the panel on every path. A reply with success true
 * has its "data" object passed to setLoginResponse, shows a toast and opens the account detail
 * screen. Other replies and failures show an error. A touch that ends outside a focused EditText
 * hides the soft keyboard.
 */
package com.vellevan.wallet.me.myinfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class EditNicknameActivity extends BaseActivity {
    private String TAG = EditNicknameActivity.class.getSimpleName();
    private EditNicknameActivity self = this;

    private DataStoreModel dataStoreModel;
    private EditText etNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        dataStoreModel = DataStoreModel.getInstance(this);
        etNickname = findViewById(R.id.nickname);
        String nick = dataStoreModel.getNickname();
        // The stored nickname goes into the field's tag, not its text, so the visible text stays
        // as the layout sets it.
        etNickname.setTag(nick);
    }

    private RestCallback setNicknameCallback = new RestCallback()
    {
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            try {
                // Parsed with org.json. A body that is not JSON, or a "success" that is missing or
                // not boolean, throws JSONException, which the catch below handles.
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, obj.toString());
                EditNicknameActivity.this.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                boolean success = ob.getBoolean("success");
                if(success){
                    JSONObject data = ob.getJSONObject("data");
                    // A missing "data" object throws here and ends up in the catch.
                    dataStoreModel.setLoginResponse(data);
                    ToastUtils.showToast(self, "修改成功");
                    Util.switchToAccountDetail(self);
                }else{
                    // A reply with success false is passed whole to showRespondError.
                    Util.showRespondError(ob,self);
                }
            } catch (JSONException e) {
                // The panel is hidden here too, because the throw may come before the earlier
                // hide.
                EditNicknameActivity.this.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                e.printStackTrace();
                Util.showExceptionError(e,self);
            }
        }
        public void error(String message) {
            Log.d(TAG,message);
            EditNicknameActivity.this.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            // The failure message from the request layer is shown as it is.
            ToastUtils.showToast(self, message);
        }
    };

    private void setNickname () {
        dataStoreModel.setNickname(etNickname.getText().toString(),setNicknameCallback);
    }

    public void onSubmitButtonClicked(View view) {
        // Empty text is refused. length counts Java chars, so 20 passes and 21 is refused.
        if (TextUtils.isEmpty(etNickname.getText().toString())) {
            Toast.makeText(self, "请填写昵称", Toast.LENGTH_SHORT).show();
        } else if(etNickname.getText().toString().length() > 20) {
            Toast.makeText(self, "昵称最多长度为20个字符", Toast.LENGTH_SHORT).show();
        } else {
            // The panel stays visible until one of the callback paths hides it.
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            setNickname();
        }
    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();

        // Focus is read before dispatch because handling the touch can move it.
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            // Example: a field whose left is 10, placed at screen x 30 and touched at raw x 25,
            // gives 25 + 10 - 30 = 5, which is less than 10, so the touch counts as outside.
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) {

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

}
