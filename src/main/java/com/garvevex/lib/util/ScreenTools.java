package com.garvevex.lib.util;

import android.content.Context;

import com.garvevex.lib.BaseApplication;

/**
 * Screen sizes and unit conversion.
 */
public class ScreenTools {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Width in pixels, from the application's display metrics.
     */
    public static int getScreenWidth() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
