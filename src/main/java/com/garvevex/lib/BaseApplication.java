package com.garvevex.lib;

import android.app.Application;
import android.content.Context;

import com.garvevex.lib.data.Constant;
import com.garvevex.lib.network.Summer;
import com.garvevex.lib.network.restapi.CookieManager;
import com.garvevex.lib.network.restapi.CookieManagerImpl;
import com.garvevex.lib.util.SPUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * Application base: sets up preferences, the server address, the logger and the REST requester.
 */
public class BaseApplication extends Application {

    private static BaseApplication sApplication;

    private static CookieManager sCookieManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        SPUtil.init(this);
        Constant.Server.init();
        // Robolectric makes one application per test in the same JVM, so old adapters are dropped.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
        Summer.initDefault(this);
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return sApplication;
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * The one cookie jar of the new-style requests, made on first use (it reads SPUtil).
     */
    public static synchronized CookieManager getCookieManager() {
        if (sCookieManager == null) {
            sCookieManager = new CookieManagerImpl();
        }
        return sCookieManager;
    }
}
