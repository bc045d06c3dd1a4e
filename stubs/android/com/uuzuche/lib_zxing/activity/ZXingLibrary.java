/*
 * Stand-in for the zxing-library (cn.yipianfengye.android:zxing-library, package
 * com.uuzuche.lib_zxing), which no registry serves. Written for this project.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

/**
 * Library set-up.
 */
public class ZXingLibrary {

    /**
     * The library measures the screen here to size its camera frame. The stand-in has no camera
     * (see CaptureFragment), so there is nothing to keep.
     */
    public static void initDisplayOpinion(Context context) {
    }
}
