package com.garvevex.lib.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a null context (a detached fragment's activity) shows nothing.
 */
public class ToastUtils {

    public static void showToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }
}
