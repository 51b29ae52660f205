package com.ixderen.lockmsg;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.robolectric.RuntimeEnvironment;

/**
 * Notifications as the system hands them to the listener, from one chat app.
 */
public class Notifications {
    public static StatusBarNotification notification(int id, String title, String text) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "msg")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification("com.example.chat", "com.example.chat", id, null,
                Process.myUid(), 0, 0, n, Process.myUserHandle(), 0L);
    }
}
