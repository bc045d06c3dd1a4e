/*
 * Shows a form to add or edit a fingate: a limit, a name and a currency picked from a spinner. It
 * sends the limit, currency and an issuer through DataStoreModel.addFingate. onCreate builds the
 * spinner before init, because init may preselect an entry and prefill the fields when
 * DataStoreModel holds a current fingate. The spinner listener keeps currencySelected, which
 * submit maps to an issuer, and the Enter key on the limit field also submits. A successful answer
 * shows a message and leaves the screen, and a touch outside a focused text field hides the
 * keyboard.
 */
package com.vellevan.wallet.me.myorders;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Fingate;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFingateActivity extends BaseActivity {

    private final String TAG = "AddFingateActivity";
    private AddFingateActivity self = this;
    private EditText etLimit;
    private EditText etName;
    private Spinner currencyDropdown;
    /**
     * Set only by the spinner listener, from string resources; onSubmitButtonClicked matches it
     * against the literal codes CNY and USD.
     */
    private String currencySelected;
    private DataStoreModel dataStoreModel;

    private RestCallback addFingateCallback = new RestCallback() {
        @Override
        public void success(Object rtnObj, String s, List<Cookie> list) throws JSONException {
            try {
                JSONObject ob = new JSONObject(rtnObj.toString());
                Log.d(TAG, "balancesCallback " + rtnObj.toString());
                boolean success = ob.getBoolean("success");
                if (success) {
                    // Read only so that an answer without a data object throws. The catch then
                    // reports the exception instead of the success message.
                    ob.getJSONObject("data");
                    Util.showMsg("", getResources().getString(R.string.add_fingate_succeeded), self);
                    // Leaves the form; FingateSettingsActivity reloads its list in onResume, so
                    // the new fingate shows there.
                    self.onBackPressed();
                } else {
                    Util.showRespondError(ob, self);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }

        @Override
        public void error(String s) {
            // Network errors are only logged; the form stays open with its input.
            Log.d(TAG, s);
        }
    };
    private Fingate fingate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fingate);
        dataStoreModel = DataStoreModel.getInstance(this);
        etLimit = findViewById(R.id.limit);
        etName = findViewById(R.id.name);
        // initDropdown must run first: init calls setSelection on currencyDropdown, which is only
        // assigned in initDropdown.
        initDropdown();
        init();
    }

    private void init() {
        fingate = dataStoreModel.getCurrentFingate();
        if (fingate != null) {
            etName.setText(fingate.getName());

            etLimit.setText(fingate.getLimit());
            // CNY selects position 0 and any other currency selects position 1, so this order must
            // match R.array.currency_array and the switch in onItemSelected.
            if (fingate.getCurrency().equals("CNY")) {
                currencyDropdown.setSelection(0);
            } else {
                currencyDropdown.setSelection(1);
            }
        }
        etLimit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any Enter press is consumed, so the field never passes the key on.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // submit once per key press, not again on key release
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onSubmitButtonClicked(v);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void initDropdown() {
        currencyDropdown = findViewById(R.id.currency);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.currency_array, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        currencyDropdown.setAdapter(adapter);
        currencyDropdown.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions other than 0 and 1 leave currencySelected unchanged.
                switch (i) {
                    case 0:
                        currencySelected = getResources().getString(R.string.cny);
                        break;
                    case 1:
                        currencySelected = getResources().getString(R.string.usd);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void onSubmitButtonClicked(View v) {
        String issuer = "";
        String limit = etLimit.getText().toString();
        // Maps the chosen currency to an issuer; a value matching no case keeps the issuer set
        // above.
        switch (currencySelected) {
            case "SWT":
                issuer = "";
                break;
            case "CNY":
                issuer = "jGa9J9TkqtBcUoHe2zqhVFFbgUVED6o9or";
                break;
            case "USD":
                issuer = "jGa9J9TkqtBcUoHe2zqhVFFbgUVED6o9or";
                break;
        }
        dataStoreModel.addFingate(limit, currencySelected, issuer, addFingateCallback);
    }

    public void onButtonLeftClicked(View v) {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch, so the keyboard is hidden only when a text field held
        // focus as the touch began.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into the parent's coordinates of the focused view. With
            // the view at screen x 100 and left 20, a raw x of 50 gives 50 + 20 - 100 = -30, which
            // is left of 20, so the touch counts as outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger lifting outside the focused view hides the keyboard; taps inside keep
            // it open.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }
}
