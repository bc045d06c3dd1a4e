/*
 * Application class that enables multidex, records itself as a static context, and starts Fresco
 * and Bugly crash-report setup when the process starts. getContext returns null until onCreate
 * runs.
 */
package com.vellevan.wallet.main;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garvevex.lib.BaseApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MyApplication extends BaseApplication {
    private MyApplication self = this;

    /**
     * Multidex is installed before any class of a secondary dex can be loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initializers so that code they trigger can already use getContext.
        mApplicationContext = self;
        initFresco();
        initBugly();
    }

    private void initBugly() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // True for the main process, whose name equals the package name, or when the name could
        // not be read; a second process named with a suffix after the package name gives false.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
    }
    private void initFresco() {
        Fresco.initialize(self);
    }

    public static Context getContext() {
        return mApplicationContext;
    }

    private static Context mApplicationContext;

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by a NUL byte; trim removes it, as NUL is
            // below the space character.
            reader = new BufferedReader(new FileReader("/proc/" + pid+"/"+"cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
