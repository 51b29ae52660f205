/*
 * Robolectric tests for HomeActivity acting as the home screen. When app_data holds a home under
 * defHomeClass and defPkg, HomeActivity forwards to it. If that activity cannot be started, it
 * forgets the choice. When the isLockShow flag is set, it starts the lock screen again. Otherwise
 * it shows a chooser dialog whose pick is saved and launched. Preferences and flags are reached
 * through App.getThiz().
 */
package com.ixderen.lockmsg.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderen.lockmsg.App;
import com.ixderen.lockmsg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.ixderen.lockmsg.Fixtures.installHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * This launcher resolves only in tests that call installHome for it; elsewhere it exists only
     * as saved preference values.
     */
    private final ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");

    @Test
    public void savedHomeIsOpened() {
        // commit is used so the values are written before the activity reads them during setup.
        App.getThiz().getAppData().edit().putString("defHomeClass", launcher.getClassName())
                .putString("defPkg", launcher.getPackageName()).commit();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without checkActivities, Robolectric records the start even though no such activity is
        // declared, so forwarding succeeds.
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uninstalledSavedHomeIsForgottenAndTheChooserComesBack() {
        // With activity checking on, starting an activity that is not declared fails, which makes
        // the saved launcher behave as uninstalled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        App.getThiz().getAppData().edit().putString("defHomeClass", launcher.getClassName())
                .putString("defPkg", launcher.getPackageName()).commit();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // After the failed start, HomeActivity clears defHomeClass and starts itself again.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(App.getThiz().getAppData().getString("defHomeClass", null));

        App.getThiz().getAppData().edit().putString("defHomeClass", launcher.getClassName())
                .putString("defPkg", launcher.getPackageName()).commit();
        // The choice is saved again, and this time the lock screen handles the missing launcher by
        // clearing defPkg and showing the chooser dialog.
        Robolectric.buildActivity(LockScreenActivity.class).setup();
        // Advances 100 ms of main-looper time so that delayed posts, such as showing the dialog,
        // run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(App.getThiz().getAppData().getString("defPkg", null));
    }

    @Test
    public void lockFlaggedAsShowingIsStartedAgain() {
        // The flag lives in App's in-memory map, not in the preferences.
        App.getThiz().put("isLockShow", true);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chooserListsOtherHomesAndSavesThePick() {
        installHome(launcher);
        // This app's HomeActivity is also declared as a home, so the test can check that the
        // chooser leaves it out.
        installHome(new ComponentName("com.ixderen.lockmsg", HomeActivity.class.getName()));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout choices = (LinearLayout) dialog.findViewById(R.id.ll_container);
        // this app's lock screen and the other launcher; HomeActivity itself is left out
        assertEquals(2, choices.getChildCount());
        LinearLayout other = null;
        for (int i = 0; i < choices.getChildCount(); i++) {
            LinearLayout item = (LinearLayout) choices.getChildAt(i);
            // Each row's tag holds the ResolveInfo it stands for, and rows are matched by activity
            // name.
            if (launcher.getClassName().equals(((android.content.pm.ResolveInfo) item.getTag()).activityInfo.name))
                other = item;
        }
        // The second child of a row is its label TextView.
        assertTrue(other.getChildAt(1) instanceof TextView);
        other.performClick();
        // Idling runs what the click posted before the started activity and the saved preferences
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(launcher.getClassName(), App.getThiz().getAppData().getString("defHomeClass", null));
        assertEquals(launcher.getPackageName(), App.getThiz().getAppData().getString("defPkg", null));
        // HomeActivity finishes itself once it has launched the picked home.
        assertTrue(activity.isFinishing());
    }
}
