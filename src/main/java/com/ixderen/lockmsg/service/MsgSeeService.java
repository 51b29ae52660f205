package com.ixderen.lockmsg.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ixderen.lockmsg.App;
import com.ixderen.lockmsg.model.MsgModel;
import com.ixderen.lockmsg.view.LockScreenActivity;

/**
 * Hands the phone's notifications to the lock screen: "msg.new" for a posted one, "msg.remove"
 * for a removed one, one "msg.old" per active one when the lock screen asks with "msg.all".
 * When the screen goes off it flags the lock as showing and starts the lock screen.
 */
public class MsgSeeService extends NotificationListenerService {

    /**
     * Registered only while the service lives, so msg.all and screen-off get no answer before
     * onCreate or after onDestroy.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("msg.all".equals(intent.getAction())) {
                StatusBarNotification[] notifications = getActiveNotifications();
                // When getActiveNotifications returns null, nothing is sent.
                if (notifications == null)
                    return;
                for (StatusBarNotification sbn : notifications) {
                    // Sends one broadcast per active notification, in the order returned.
                    send(new Intent("msg.old").putExtra("msg", new MsgModel(sbn)));
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // The flag is set before the start, so it is already true when the started
                // activity runs.
                App.getThiz().put("isLockShow", true);
                LockScreenActivity.start(MsgSeeService.this);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("msg.all");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // From API 33 a runtime receiver must say whether it is exported. Not exported still
        // receives system broadcasts such as screen-off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
            registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so the receiver never outlives the service.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        send(new Intent("msg.new").putExtra("msg", new MsgModel(sbn)));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Only the id travels, and the lock screen removes by id.
        send(new Intent("msg.remove").putExtra("id", sbn.getId()));
    }

    /**
     * The notifications' contents stay inside this app.
     */
    private void send(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
