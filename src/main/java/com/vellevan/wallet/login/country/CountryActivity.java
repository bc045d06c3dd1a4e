package com.vellevan.wallet.login.country;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;

/**
 * Region picker started for result: a tap returns the region's name as extra "city" with
 * result code 10002 (read by RealNameActivity) and closes the screen.
 */
public class CountryActivity extends BaseActivity {
    /** The result code callers accept. */
    public static final int RESULT_REGION = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        final String[] regions = getResources().getStringArray(R.array.regions_array);
        ListView list = findViewById(R.id.country_list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.simple_spinner_item, regions));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("city", regions[position]);
                setResult(RESULT_REGION, data);
                finish();
            }
        });
    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }
}
