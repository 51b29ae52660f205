/*
 * Builds test inputs for Robolectric tests. It makes StatusBarNotifications that are all posted by
 * the same chat package, each with a chosen id, title and text. It also declares activities in the
 * shadow package manager that answer the HOME intent, so that resolving home screens finds them.
 */
package com.ixderen.lockmsg;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone holds around the app: notifications from one chat app, other home apps.
 */
public class Fixtures {
    public static StatusBarNotification notification(int id, String title, String text) {
        // The channel id "msg" is passed because this Builder constructor takes one. Title and
        // text land in the extras that MsgModel reads.
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "msg")
                .setContentTitle(title).setContentText(text).build();
        // The package and op package are both the chat package. The tag is null and the uid and
        // user are this process's, so only the id varies between calls.
        return new StatusBarNotification("com.example.chat", "com.example.chat", id, null,
                Process.myUid(), 0, 0, n, Process.myUserHandle(), 0L);
    }

    /** Declares an activity that answers the HOME intent. */
    public static void installHome(ComponentName home) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        // The DEFAULT category is added because activities started by an implicit intent must
        // declare it to resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addActivityIfNotPresent(home);
        shadowOf(pm).addIntentFilterForActivity(home, filter);
    }
}
