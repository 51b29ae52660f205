/*
 * Robolectric tests for MsgSeeService. Each test builds and creates the service, drives it with
 * notification callbacks or broadcasts, and then idles the main looper so queued broadcasts are
 * delivered before it reads what the application recorded. They check the action names and extras
 * the service sends, its answers to "msg.all", and that the screen-off reaction stops once the
 * service is destroyed.
 */
package com.ixderen.lockmsg.service;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixderen.lockmsg.App;
import com.ixderen.lockmsg.model.MsgModel;
import com.ixderen.lockmsg.view.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static com.ixderen.lockmsg.Fixtures.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgSeeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> broadcasts() {
        // Broadcasts are delivered on the main looper, so idling runs the receivers first, which
        // lets answers sent from inside a receiver be recorded too.
        shadowOf(Looper.getMainLooper()).idle();
        // This lists every intent sent through the application in send order, including any the
        // test sent itself.
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void postedAndRemovedNotificationsAreBroadcast() {
        MsgSeeService service = Robolectric.buildService(MsgSeeService.class).create().get();
        service.onNotificationPosted(notification(7, "张三", "晚上见"));
        // The same id 7 is used so the removal refers to the notification just posted.
        service.onNotificationRemoved(notification(7, "张三", "晚上见"));

        List<Intent> sent = broadcasts();
        assertEquals("msg.new", sent.get(0).getAction());
        // The MsgModel comes back out of the intent extra with all four fields intact.
        MsgModel msg = sent.get(0).getParcelableExtra("msg");
        assertEquals(7, msg.getId());
        assertEquals("com.example.chat", msg.getPkg());
        assertEquals("张三", msg.getTitle());
        assertEquals("晚上见", msg.getText());
        assertEquals("msg.remove", sent.get(1).getAction());
        assertEquals(7, sent.get(1).getIntExtra("id", 0));
    }

    @Test
    public void msgAllIsAnsweredWithEveryActiveNotification() {
        MsgSeeService service = Robolectric.buildService(MsgSeeService.class).create().get();
        shadowOf(service).addActiveNotification(notification(1, "a", "1"));
        shadowOf(service).addActiveNotification(notification(2, "b", "2"));
        // The receiver was registered in onCreate, so this broadcast reaches it once the looper is
        // idled.
        app.sendBroadcast(new Intent("msg.all"));

        List<Intent> sent = broadcasts();
        // Three intents in total: the test's own "msg.all" at index 0, then one "msg.old" per
        // active notification, in the order they were added.
        assertEquals(3, sent.size());
        assertEquals("msg.old", sent.get(1).getAction());
        assertEquals(1, ((MsgModel) sent.get(1).getParcelableExtra("msg")).getId());
        assertEquals("msg.old", sent.get(2).getAction());
        assertEquals(2, ((MsgModel) sent.get(2).getParcelableExtra("msg")).getId());
    }

    @Test
    public void screenOffShowsTheLockScreen() {
        ServiceController<MsgSeeService> controller = Robolectric.buildService(MsgSeeService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        // The service sets the flag through the App singleton, which is read here with a default
        // of false.
        assertTrue(App.getThiz().get("isLockShow", false));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        // Destroying the service unregisters its receiver. The flag is reset so that a second
        // screen-off could only set it again if the receiver were still registered.
        controller.destroy();
        App.getThiz().put("isLockShow", false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(App.getThiz().get("isLockShow", false));
    }
}
