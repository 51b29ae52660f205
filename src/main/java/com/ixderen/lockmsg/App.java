package com.ixderen.lockmsg;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixderen.lockmsg.utils.UmSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: the app's settings (isOpen, defHomeClass, defPkg) and the lock flags
 * (isLockShow, isLockFinish) that the activities and the service share in this process.
 */
public class App extends Application {
    /**
     * Set in onCreate, so getThiz returns null until the application has been created.
     */
    private static App thiz;
    /**
     * Held in memory only, unlike getAppData, so these flags are lost when the process ends. A key
     * never put reads as the given default.
     */
    private final Map<String, Boolean> flags = new HashMap<>();

    public static App getThiz() {
        return thiz;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thiz = this;
        UmSdk.init(this, "YOUR_UMENG_APP_KEY", "YOUR_CHANNEL");
    }

    public SharedPreferences getAppData() {
        return getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    public boolean get(String key, boolean defValue) {
        Boolean value = flags.get(key);
        return value == null ? defValue : value;
    }

    public void put(String key, boolean value) {
        flags.put(key, value);
    }
}
