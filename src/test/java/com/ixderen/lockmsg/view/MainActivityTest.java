/*
 * Tests the settings screen reached through the package's launch intent. It covers the title and
 * version line, the switches for notification capture and home-screen setup, the rate and donate
 * buttons, and the analytics calls made across the lifecycle. System settings, other installed
 * apps and the analytics agent are faked with Robolectric shadows. Every outgoing action is
 * checked by reading the next started intent rather than running it, and the looper is idled after
 * dialog button clicks before that intent is read.
 */
package com.ixderen.lockmsg.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.ixderen.lockmsg.App;
import com.ixderen.lockmsg.R;
import com.ixderen.lockmsg.service.MsgSeeService;
import com.ixderen.lockmsg.shadows.ShadowMobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.ixderen.lockmsg.Fixtures.installHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Asserts that the package's launch intent resolves to MainActivity, so every test that
     * launches this way also checks the manifest's launcher entry.
     */
    private ActivityController<MainActivity> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixderen.lockmsg");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    @Test
    public void launcherStartsSettingsScreen() throws Exception {
        AppCompatActivity activity = launch().get();
        // The version line is the expected prefix followed by the versionName read from the
        // package manager, so no version is hard-coded.
        assertEquals("锁屏消息", activity.getSupportActionBar().getTitle().toString());
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("版本：" + versionName, ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void captureSwitchAsksForAccessThenTurnsOnAndOff() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        SwitchCompat switch_setting = (SwitchCompat) activity.findViewById(R.id.switch_setting);

        // With no listener access, a tap leaves the switch unchecked with the off label and opens
        // a dialog. That dialog's negative button opens the notification listener settings.
        switch_setting.performClick();
        assertFalse(switch_setting.isChecked());
        assertEquals("已关闭", switch_setting.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // the user grants access in the system settings and comes back
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(activity, MsgSeeService.class).flattenToString());
        // Writing the service's flattened component into enabled_notification_listeners, then
        // pausing and resuming, makes the activity check access again. The switch turns on, isOpen
        // is stored as true, and MsgSeeService is enabled.
        controller.pause().resume();
        assertTrue(switch_setting.isChecked());
        assertEquals("已开启", switch_setting.getText().toString());
        assertTrue(App.getThiz().getAppData().getBoolean("isOpen", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, MsgSeeService.class)));

        // A second tap turns capture off. The default of true in the read makes a missing key
        // fail.
        switch_setting.performClick();
        assertEquals("已关闭", switch_setting.getText().toString());
        assertFalse(App.getThiz().getAppData().getBoolean("isOpen", true));
    }

    @Test
    public void homeSwitchOpensHomeChooserWhenAnotherHomeIsDefault() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName lock = new ComponentName("com.ixderen.lockmsg", LockScreenActivity.class.getName());
        // Disabling the lock screen component and installing another home makes the desk switch
        // start unchecked.
        pm.setComponentEnabledSetting(lock, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        installHome(new ComponentName("com.example.launcher", "com.example.launcher.Home"));
        MainActivity activity = launch().get();
        SwitchCompat desk = (SwitchCompat) activity.findViewById(R.id.switch_setting_desk);
        assertFalse(desk.isChecked());

        // The tap must re-enable the lock screen component and start the system resolver with a
        // HOME-category intent, so the user can pick a home.
        desk.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(lock));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.internal.app.ResolverActivity", chooser.getComponent().getClassName());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void homeSwitchOffSendsToAppDetails() {
        MainActivity activity = launch().get();
        SwitchCompat desk = (SwitchCompat) activity.findViewById(R.id.switch_setting_desk);
        // With nothing changed, the desk switch starts checked and set.
        assertTrue(desk.isChecked());
        assertEquals("已设置", desk.getText().toString());

        // The label changes at once, and the dialog's negative button opens this package's app
        // details, addressed by a package: URI.
        desk.performClick();
        assertEquals("未设置", desk.getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.fromParts("package", "com.ixderen.lockmsg", null), details.getData());
    }

    @Test
    public void rateOpensMarketChooserOrSaysNoMarket() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.bt_comment).performClick();
        assertEquals("你没有安装过应用市场", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixderen.lockmsg"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.market";
        info.activityInfo.name = "com.example.market.Details";
        // Registering one handler for that exact VIEW intent makes the button start a chooser
        // whose EXTRA_INTENT carries the same market URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, info);
        activity.findViewById(R.id.bt_comment).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(market.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void donateOpensAlipayOrSaysNotInstalled() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.bt_pay).performClick();
        assertEquals("你没有安装支付宝", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the Alipay package is installed through the shadow PackageManager, the button
        // starts a VIEW intent bound to that package, and its decoded data contains the pay code.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        activity.findViewById(R.id.bt_pay).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("com.eg.android.AlipayGphone", pay.getPackage());
        assertTrue(Uri.decode(pay.getDataString()).contains("YOUR_ALIPAY_PAY_CODE"));
    }

    @Test
    public void analyticsStartsOnceAndFollowsThePage() {
        ActivityController<MainActivity> controller = launch();
        // ShadowMobclickAgent records the application on each start and a string for each call,
        // and the app must be started exactly once after launch.
        assertEquals(1, Collections.frequency(ShadowMobclickAgent.starts, RuntimeEnvironment.getApplication()));
        // The start, encrypt and debug calls must come just before the last two recorded calls,
        // which this test leaves unchecked.
        assertEquals(Arrays.asList("start:YOUR_UMENG_APP_KEY:YOUR_CHANNEL", "encrypt:true", "debug:false"),
                ShadowMobclickAgent.calls.subList(ShadowMobclickAgent.calls.size() - 5, ShadowMobclickAgent.calls.size() - 2));
        // Clearing the log isolates one pause and resume. That must record pause and page end,
        // then resume and page start, both pages named MainActivity.
        ShadowMobclickAgent.calls.clear();
        controller.pause().resume();
        assertEquals(Arrays.asList("pause", "pageEnd:MainActivity", "resume", "pageStart:MainActivity"),
                ShadowMobclickAgent.calls);
    }
}
