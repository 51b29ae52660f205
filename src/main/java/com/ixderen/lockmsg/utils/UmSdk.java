/*
 * Wraps the MobclickAgent analytics calls in static methods. init configures and starts the agent
 * with an app key and channel. onResume and onPause report each screen as both a session and a
 * page named by the context's simple class name, and sendEvent records a named event. The static
 * isDebug flag controls logcat output and the agent's debug mode.
 */
package com.ixderen.lockmsg.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class UmSdk {
    private static boolean isDebug = false;
    private static final String TAG = "UmSdk";
    public static void init(Context context, String key, String channel){
        initKey(context, key, channel);
    }

    /**
     * Must be paired with onPause from the same screen, because onPageStart and onPageEnd match
     * pages by the context's simple class name.
     */
    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
        MobclickAgent.onPageStart(context.getClass().getSimpleName());
        if (isDebug)
            Log.d(TAG, "onResume:"+context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
        MobclickAgent.onPageEnd(context.getClass().getSimpleName());
        if (isDebug)
            Log.d(TAG, "onPause:"+context.getClass().getSimpleName());
    }

    public static void sendEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    private static void initKey(Context context, String key, String channel) {
        // Any exception while configuring or starting the agent is caught and printed, so a bad
        // key or channel leaves analytics unstarted instead of crashing the caller.
        try {
            if (isDebug)
                Log.d(TAG, "initKey: classLoad");
            MobclickAgent.UMAnalyticsConfig umAnalyticsConfig = new MobclickAgent.UMAnalyticsConfig(context, key, channel);
            MobclickAgent.startWithConfigure(umAnalyticsConfig);
            MobclickAgent.enableEncrypt(true);// 开启日志加密传输
            MobclickAgent.setDebugMode(isDebug);
            if (isDebug)
                Log.e(TAG, "umSdk:init");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
