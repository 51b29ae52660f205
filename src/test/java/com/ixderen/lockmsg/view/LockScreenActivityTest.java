/*
 * Drives the lock screen activity under Robolectric. Tests set the isLockShow flag, build the
 * activity and let the main looper run, then send it broadcasts, touch drags, key events or a
 * call-state change. Each test then checks what the activity shows, what it starts, or whether it
 * finishes. Every message arrives as a broadcast, so the helpers idle the looper after sending and
 * before anything is asserted. The last two tests leave the flag unset and check which home screen
 * gets launched: one from saved preferences, or one picked from a dialog.
 */
package com.ixderen.lockmsg.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderen.lockmsg.App;
import com.ixderen.lockmsg.model.MsgModel;

import org.elvivik.statusbar.SystemStatusView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;

import static com.ixderen.lockmsg.Fixtures.notification;
import static com.ixderen.lockmsg.Fixtures.installHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    /**
     * Starts the activity with a MAIN intent in the HOME category, the way a home screen is
     * launched. The 100 ms idle lets delayed main-looper posts run before any view is inspected.
     */
    private static LockScreenActivity showLock() {
        App.getThiz().put("isLockShow", true);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClass(RuntimeEnvironment.getApplication(), LockScreenActivity.class);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * The MsgModel wraps a fixture notification, and its id is what later updates and removals
     * match on.
     */
    private static Intent msg(String action, int id, String title) {
        return new Intent(action).putExtra("msg", new MsgModel(notification(id, title, "…")));
    }

    /**
     * idle() runs the queued receiver callbacks, so the next assertion sees their effect.
     */
    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first, root first and then children in order, and returns the first view of
     * the given type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Every event of one drag shares the same down time, so the views see a single gesture. x
     * stays at 100 and only y moves.
     */
    private static MotionEvent touch(long down, int action, float y) {
        return MotionEvent.obtain(down, down + 600, action, 100, y, 0);
    }

    @Test
    public void lockScreenListsNotificationsAndDragUnlocks() {
        LockScreenActivity activity = showLock();
        View decor = activity.getWindow().getDecorView();
        assertTrue(find(decor, SystemStatusView.class) != null);
        RecyclerView list = find(decor, RecyclerView.class);
        // The hint is taken as the first child of the layout that holds the list, so this check
        // depends on that layout order.
        TextView hint = (TextView) ((LinearLayout) list.getParent()).getChildAt(0);
        assertEquals("向下滑开启", hint.getText().toString());
        // Starting the activity must have sent msg.all as the app's latest broadcast.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("msg.all", sent.get(sent.size() - 1).getAction());

        send(msg("msg.new", 1, "第一条"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        send(msg("msg.old", 2, "第二条"));
        assertEquals(2, list.getAdapter().getItemCount());
        // Resending id 1 with a new title replaces that entry, so the count stays at 2, and the
        // entry is still the first row below.
        send(msg("msg.new", 1, "改过的"));
        assertEquals(2, list.getAdapter().getItemCount());
        // Nothing lays the list out on its own, so it is measured and laid out at 480 wide and up
        // to 800 tall, which makes the RecyclerView create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        TextView firstTitle = (TextView) list.getChildAt(0).findViewById(com.ixderen.lockmsg.R.id.tv_msg_title);
        assertEquals("改过的", firstTitle.getText().toString());
        send(new Intent("msg.remove").putExtra("id", 1));
        assertEquals(1, list.getAdapter().getItemCount());

        // Dragging down 200 px, from y 100 to 300, unlocks: the activity finishes and stores
        // isLockShow false. The default of true makes the check fail if the key is missing.
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100));
        decor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 300));
        decor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 300));
        assertTrue(activity.isFinishing());
        assertFalse(App.getThiz().get("isLockShow", true));
    }

    @Test
    public void upwardDragSpringsBackAndKeysAreHeld() {
        LockScreenActivity activity = showLock();
        View decor = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // An upward drag of 400 px must leave the activity running.
        decor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 500));
        decor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 100));
        decor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 100));
        assertFalse(activity.isFinishing());

        // Back is consumed in both key phases, and onBackPressed does not finish the activity
        // either, so the flag stays true.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(App.getThiz().get("isLockShow", false));
    }

    @Test
    public void phoneCallEndsTheLockScreen() {
        LockScreenActivity activity = showLock();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(TelephonyManager.class);
        // The ringing state reaches registered phone-state listeners once the looper idles, and it
        // must finish the activity.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyedLockScreenNoLongerHearsMessagesOrCalls() {
        App.getThiz().put("isLockShow", true);
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After a full pause, stop and destroy, the flag is set again. The checks below then fail
        // only if a message receiver or phone listener outlived the activity.
        controller.pause().stop().destroy();
        App.getThiz().put("isLockShow", true);

        send(msg("msg.new", 1, "第一条"));
        // No wake lock exists, which shows the new-message broadcast went unhandled.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.getThiz().get("isLockShow", false));
    }

    @Test
    public void unlockedItOpensTheSavedHome() {
        // commit() writes synchronously, so the saved home class and package are already stored
        // when the activity starts and launches that component directly.
        App.getThiz().getAppData().edit().putString("defHomeClass", "com.example.launcher.Home")
                .putString("defPkg", "com.example.launcher").commit();
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.launcher", "com.example.launcher.Home"), home.getComponent());
    }

    @Test
    public void unlockedWithoutSavedHomeAsksAndSavesThePick() {
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        // With one extra home activity registered and nothing saved, the activity shows a picker
        // dialog with exactly one row.
        installHome(launcher);

        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout choices = (LinearLayout) dialog.findViewById(com.ixderen.lockmsg.R.id.ll_container);
        assertEquals(1, choices.getChildCount());
        // Clicking that row must start the launcher, save it under the keys the previous test
        // reads, and finish the activity.
        choices.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals("com.example.launcher.Home", App.getThiz().getAppData().getString("defHomeClass", null));
        assertEquals("com.example.launcher", App.getThiz().getAppData().getString("defPkg", null));
        assertTrue(activity.isFinishing());
    }
}
