/*
 * A Robolectric shadow that replaces the analytics SDK's static MobclickAgent methods, so tests
 * never run the real SDK. Each call appends a string such as "start:key:channel", "pageStart:name"
 * or "resume" to calls, which lets tests assert which analytics calls happened and in what order.
 * Both lists are static and are never cleared here, so they keep their entries across tests in the
 * same JVM.
 */
package com.ixderen.lockmsg.shadows;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps Umeng off the machine (it writes to /data/data and uploads) and records the calls.
 */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
    /**
     * Entries are appended in call order, and nothing in this class removes them.
     */
    public static final List<String> calls = new ArrayList<>();
    /** The context of each start, to tell one test's application from the others. */
    public static final List<Context> starts = new ArrayList<>();

    @Implementation
    protected static void startWithConfigure(MobclickAgent.UMAnalyticsConfig config) {
        // The context and app key are read straight from the config's fields.
        starts.add(config.mContext);
        calls.add("start:" + config.mAppkey + ":" + config.mChannelId);
    }

    @Implementation
    protected static void enableEncrypt(boolean enable) {
        calls.add("encrypt:" + enable);
    }

    @Implementation
    protected static void setDebugMode(boolean debug) {
        calls.add("debug:" + debug);
    }

    @Implementation
    protected static void onResume(Context context) {
        // The context is ignored; only the fact of the call is recorded.
        calls.add("resume");
    }

    @Implementation
    protected static void onPause(Context context) {
        calls.add("pause");
    }

    @Implementation
    protected static void onPageStart(String page) {
        calls.add("pageStart:" + page);
    }

    @Implementation
    protected static void onPageEnd(String page) {
        calls.add("pageEnd:" + page);
    }

    @Implementation
    protected static void onEvent(Context context, String event) {
        calls.add("event:" + event);
    }
}
