package com.garvevex.lib.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvevex.lib.R;
import com.garvevex.lib.view.ViewHelper;

import org.simple.eventbus.EventBus;

/**
 * Activity base. Every setContentView ends in setContentView(View, int), which puts a status-bar
 * holder above the content and makes mViewHelper.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Looks up views of the current content; ready once setContentView has run.
     */
    protected ViewHelper mViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (openEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (openEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Subclasses return true to receive org.simple.eventbus events while they exist.
     */
    protected boolean openEventBus() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(layoutResID, R.color.mainColor);
    }

    public void setContentView(int layoutResID, int titleBarColorRes) {
        setContentView(getLayoutInflater().inflate(layoutResID, null), titleBarColorRes);
    }

    /**
     * Wraps the content in a vertical layout under the status-bar holder (id
     * title_state_bar_holder), coloured with titleBarColorRes like the system status bar.
     */
    public void setContentView(View view, int titleBarColorRes) {
        int color = ContextCompat.getColor(this, titleBarColorRes);
        LinearLayout wrapper = new LinearLayout(this);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        View holder = new View(this);
        holder.setId(R.id.title_state_bar_holder);
        holder.setBackgroundColor(color);
        wrapper.addView(holder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        wrapper.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
        mViewHelper = new ViewHelper(wrapper);
        super.setContentView(wrapper);
    }

    protected void findViews() {
    }

    protected void initViews() {
    }

    /**
     * Writes the title into the layout's title_text when it has one.
     */
    @Override
    public void setTitle(int titleId) {
        View title = findViewById(R.id.title_text);
        if (title instanceof TextView) {
            ((TextView) title).setText(titleId);
        } else {
            super.setTitle(titleId);
        }
    }

    @Override
    public void onClick(View view) {
    }
}
