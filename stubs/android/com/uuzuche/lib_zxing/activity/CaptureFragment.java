/*
 * Stand-in for the zxing-library (cn.yipianfengye.android:zxing-library, package
 * com.uuzuche.lib_zxing), which no registry serves. Written for this project on the support
 * library's Fragment.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The camera scanning screen. The camera is a device this host does not have, so the screen is
 * the custom layout given through CodeUtils.setFragmentArgs, or else a plain dark panel labelled
 * 相机预览. No camera frames are decoded, so the callback is only called by whoever drives a scan.
 */
public class CaptureFragment extends Fragment {

    private CodeUtils.AnalyzeCallback analyzeCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args != null ? args.getInt(CodeUtils.LAYOUT_ID, 0) : 0;
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.rgb(34, 34, 34));
        TextView label = new TextView(inflater.getContext());
        label.setText("相机预览");
        label.setTextColor(Color.WHITE);
        preview.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return preview;
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }
}
