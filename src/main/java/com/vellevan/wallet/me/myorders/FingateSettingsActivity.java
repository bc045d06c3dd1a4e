/*
 * Lists the account's fingates and opens the detail or add screen for them. Each onResume asks
 * DataStoreModel for the fingates, and the callback passes the returned array to
 * updateFingatesDisplay. That method rebuilds both the shared fingate list in DataStoreModel and a
 * local row list, then sets a fresh FingateAdapter on the list view. Each row carries a
 * currency+issuer id as its view tag, which a tap stores as the current fingate id before
 * switching to the detail screen. The right button resets that id before opening
 * AddFingateActivity.
 */
package com.vellevan.wallet.me.myorders;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Fingate;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FingateSettingsActivity extends BaseActivity {


    private String TAG = "FingateSettingsActivity";
    private FingateSettingsActivity self = this;
    private DataStoreModel dataStoreModel;
    /**
     * Rows as Object arrays, in the slot order noted in updateFingatesDisplay. FingateAdapter
     * keeps this same list, so clearing it also empties what the current adapter shows.
     */
    ArrayList<Object[]> fingateList = new ArrayList<Object[]>();
    private RestCallback getFingatesCallback = new RestCallback() {
        @Override
        public void success(Object rtnObj, String s, List<Cookie> list) throws JSONException {
            try {
                JSONObject ob = new JSONObject(rtnObj.toString());
                Log.d(TAG, "callback " + rtnObj.toString());
                boolean success = ob.getBoolean("success");
                if (success) {
                    JSONArray data = ob.getJSONArray("data");
                    // Only a true success flag with a data array reaches the display; a missing
                    // array throws into the catch below.
                    self.updateFingatesDisplay(data);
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
            // Errors are only logged, leaving the previous list on screen.
            Log.d(TAG, s);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingate_settings);
        dataStoreModel = DataStoreModel.getInstance(this);
    }

    /**
     * Loads the list on every return to the screen, so a fingate added or edited meanwhile shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getFingates();
    }

    public void onFingateClicked(View v) {
        // The tag was set by FingateAdapter.getView to the row's currency+issuer id.
        String fingateId = v.getTag().toString();
        dataStoreModel.setCurrentFingateId(fingateId);
        Util.switchToFingateDetail(this);
    }

    private void updateFingatesDisplay(JSONArray data) {
        Log.d(TAG, "updateFingatesDisplay " + data);
        // Both lists are cleared first, so a reload replaces the previous entries rather than
        // appending to them, in DataStoreModel's shared list as well.
        dataStoreModel.getFingateList().clear();
        fingateList.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject ob = null;
            try {
                // An entry missing any of these fields throws before anything is added for it, and
                // is skipped. The entries before and after it are still listed.
                ob = data.getJSONObject(i);
                Object[] obFingate = new Object[6]; // 0: id; 1: name; 2: currency; 3: issuer; 4: limit; 5: frozen
                // Every entry gets the same display name from resources; no name is read from the
                // answer.
                String name = getResources().getString(R.string.garvevex_fingate);
                String currency = ob.getString("currency");
                String issuer = ob.getString("counterparty");
                String limit = ob.getString("limit");
                boolean frozen = ob.getBoolean("account_trustline_frozen");
                Fingate tmpFingate = new Fingate(name, currency, issuer, limit, frozen);
                dataStoreModel.getFingateList().add(tmpFingate);

                // The row id joins currency and issuer; for example, currency CNY and issuer abc
                // give CNY+abc, which onFingateClicked later passes to setCurrentFingateId.
                obFingate[0] = currency + "+" + issuer;
                obFingate[1] = name;
                obFingate[2] = currency;
                obFingate[3] = issuer;
                obFingate[4] = limit;
                obFingate[5] = frozen;
                fingateList.add(obFingate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new adapter is set even when the array was empty, so the list view then shows no rows.
        updateFingatesDisplay();
    }

    private void updateFingatesDisplay() {
        ListView lvFingates = findViewById(R.id.fingate_list);
        FingateAdapter adapter = new FingateAdapter(this, R.layout.fingate_element, fingateList);
        lvFingates.setAdapter(adapter);
    }

    private boolean getFingates() {
        return dataStoreModel.getFingates(getFingatesCallback);
    }

    public void onButtonRightClicked(View v) {
        // Resets the current id before the add screen opens, since AddFingateActivity.init
        // prefills its fields only when getCurrentFingate returns a fingate.
        dataStoreModel.setCurrentFingateId("");
        Util.switchToAddFingate(this);
    }

    public void onButtonLeftClicked(View v) {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        // Same rule as in the add form: a finger lifting outside the text field that held focus
        // hides the keyboard.
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    private class FingateAdapter extends ArrayAdapter<Object[]> {

        private ArrayList<Object[]> items;

        public FingateAdapter(Context context, int textViewResourceId, ArrayList<Object[]> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when the list view offers one, and inflates a new
            // fingate_element only otherwise.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.fingate_element, null);
            }
            Object[] o = items.get(position);
            if (o != null) {
                TextView tvName = v.findViewById(R.id.name);
                TextView tvCurrency = v.findViewById(R.id.currency);
                TextView tvLimit = v.findViewById(R.id.limit);

                tvName.setText(o[1].toString());
                tvCurrency.setText(o[2].toString());
                tvLimit.setText(o[4].toString());
                // The tag carries the row id for onFingateClicked, which reads it back from the
                // tapped view.
                v.setTag(o[0].toString());
            }
            return v;
        }

    }

}
