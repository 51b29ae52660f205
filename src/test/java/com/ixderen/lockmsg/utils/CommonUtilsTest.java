/*
 * Robolectric tests for the static helpers in CommonUtils. Each test arranges device state through
 * shadows (bitmap bounds, SIM operator, installed packages, keyguard and power state, window
 * flags, network and Wi-Fi info) and then checks the helper's return value or the intent it
 * starts. Concrete inputs and outputs pin down each helper's rules.
 */
package com.ixderen.lockmsg.utils;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sampleSizeIsLargestPowerOfTwoKeepingBothSidesAboveRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // A 4000x3000 image sampled by 4 is 1000x750, with both sides still at least 500. Sampling
        // by 8 would give 500x375, putting the height under 500, so 4 is expected.
        assertEquals(4, CommonUtils.calculateInSampleSize(options, 500, 500));
        // Asking for the full size leaves no room to shrink, so the sample size is 1.
        assertEquals(1, CommonUtils.calculateInSampleSize(options, 4000, 3000));
    }

    @Test
    public void communityCodeIsFirstFiveDigitsOrChinaMobile() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        // "4600" is shorter than five characters and "" is empty, and both fall back to "46000".
        // "460011" is longer and is cut to its first five characters, "46001".
        String[][] cases = {{"4600", "46000"}, {"", "46000"}, {"460011", "46001"}};
        for (String[] c : cases) {
            shadowOf(tm).setSimOperator(c[0]);
            assertEquals(c[1], CommonUtils.getCommunityCode(app));
        }
    }

    @Test
    public void callPhoneDialsWithOrWithoutTelPrefix() {
        // Both a bare number and one already prefixed with "tel:" must give the same URI, so the
        // helper adds the prefix only when it is missing.
        for (String number : new String[]{"10086", "tel:10086"}) {
            assertTrue(CommonUtils.callPhone(app, number));
            Intent dial = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(Uri.parse("tel:10086"), dial.getData());
            // The call is made from the application context, not from an activity, so the started
            // intent needs FLAG_ACTIVITY_NEW_TASK.
            assertTrue((dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void browserIntentPrefersAnInstalledBrowser() {
        Intent plain = CommonUtils.choiceCanUseBrows(app, "https://example.com/");
        assertEquals(Intent.ACTION_VIEW, plain.getAction());
        // With no known browser installed, the intent has no component and leaves the choice to
        // the system.
        assertNull(plain.getComponent());
        assertEquals(Uri.parse("https://example.com/"), plain.getData());

        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.android.browser";
        // Once the browser package is installed, the intent names that package's BrowserActivity
        // explicitly and keeps the same URL.
        shadowOf(app.getPackageManager()).installPackage(browser);
        Intent intent = CommonUtils.choiceCanUseBrows(app, "https://example.com/");
        assertEquals("com.android.browser.BrowserActivity", intent.getComponent().getClassName());
        assertEquals(Uri.parse("https://example.com/"), intent.getData());
    }

    @Test
    public void defaultHomeIsThisAppsLockScreen() {
        // With no other home activity declared, the default home resolves to this app's own
        // package.
        assertEquals("com.ixderen.lockmsg", CommonUtils.getDefaultHome(app));
    }

    @Test
    public void lockedWhenKeyguardShowsOrScreenIsOff() {
        KeyguardManager km = (KeyguardManager) app.getSystemService(Application.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) app.getSystemService(Application.POWER_SERVICE);
        // Either condition means locked: a locked keyguard or a screen that is not interactive.
        // Only unlocked and interactive counts as not locked.
        shadowOf(km).setKeyguardLocked(true);
        assertTrue(CommonUtils.isLockScreen(app));
        shadowOf(km).setKeyguardLocked(false);
        shadowOf(pm).setIsInteractive(true);
        assertFalse(CommonUtils.isLockScreen(app));
        shadowOf(pm).setIsInteractive(false);
        assertTrue(CommonUtils.isLockScreen(app));
    }

    @Test
    public void statusBarHidesAgainAfterBeingShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // After a show and then a hide, FLAG_FULLSCREEN must be set and FLAG_FORCE_NOT_FULLSCREEN
        // cleared, so hiding must undo what showing set.
        CommonUtils.showStatusBar(activity);
        CommonUtils.hideStatusBar(activity);
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
    }

    @Test
    public void wifiAddressIsReadLowByteFirst() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is declared so that getClientIp takes the Wi-Fi path.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // setInetAddress is not public, so the address is set through reflection.
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress", ReflectionHelpers.ClassParameter.from(
                InetAddress.class, InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 20})));
        shadowOf((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setConnectionInfo(info);
        // WifiInfo keeps an IPv4 address as an int with the first octet in its lowest byte, so
        // reading the low byte first yields 192.168.1.20.
        assertEquals("192.168.1.20", CommonUtils.getClientIp(app));
    }
}
