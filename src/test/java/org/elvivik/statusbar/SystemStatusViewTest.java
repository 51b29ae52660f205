/*
 * Exercises the status bar view through broadcasts. After registerStatusBarReceiver it must show
 * the time, the battery level and its colour, the ringer mode, the location providers and the
 * network state. After unregisterStatusBarReceiver it must stop changing. Each case first sets
 * state on the Robolectric shadow of the matching system service, then broadcasts the matching
 * action and idles the looper. Only then are texts and the drawable resources the views were
 * created from compared.
 */
package org.elvivik.statusbar;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemStatusViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With a scale of 100, the level is also the percentage shown.
     */
    private Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    /**
     * Returns the resource id that Robolectric recorded for the image view's current drawable.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void registeredViewShowsTimeAndFollowsTheBattery() {
        // The sticky battery intent is sent before the view exists and nothing is idled before the
        // check, so 80% must be picked up when the receiver registers.
        app.sendStickyBroadcast(battery(80));
        SystemStatusView view = new SystemStatusView(app);
        view.registerStatusBarReceiver();
        TextView time = (TextView) view.findViewById(R.id.tv_system_time);
        // The time must be two digits, a colon and two digits.
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        TextView tv_battery = (TextView) view.findViewById(R.id.tv_system_battery);
        assertEquals("80%", tv_battery.getText().toString());

        // Levels sit on both sides of each boundary: 51 shows green, 50 and 21 show yellow, and 20
        // shows red.
        int[][] cases = {{51, R.drawable.statusbar_shape_bg_green}, {50, R.drawable.statusbar_shape_bg_yellow},
                {21, R.drawable.statusbar_shape_bg_yellow}, {20, R.drawable.statusbar_shape_bg_red}};
        for (int[] c : cases) {
            send(battery(c[0]));
            assertEquals(c[0] + "%", tv_battery.getText().toString());
            assertEquals(c[1], shadowOf(tv_battery.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void ringerLocationAndNetworkStates() {
        SystemStatusView view = new SystemStatusView(app);
        view.registerStatusBarReceiver();
        ImageView vol = (ImageView) view.findViewById(R.id.iv_system_vol);
        AudioManager am = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // The ringer mode is set on the AudioManager before the change action, and silent, vibrate
        // and normal each map to their own volume icon.
        int[][] ringer = {{AudioManager.RINGER_MODE_SILENT, R.drawable.statusbar_vol_lost},
                {AudioManager.RINGER_MODE_VIBRATE, R.drawable.statusbar_vol_weak},
                {AudioManager.RINGER_MODE_NORMAL, R.drawable.statusbar_vol_ok}};
        for (int[] c : ringer) {
            am.setRingerMode(c[0]);
            send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
            assertEquals(c[1], resId(vol));
        }

        ImageView location = (ImageView) view.findViewById(R.id.iv_system_location);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // GPS on gives the ok icon, network only gives the weak icon, and neither gives the lost
        // icon.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        send(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertEquals(R.drawable.statusbar_gps_ok, resId(location));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        send(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertEquals(R.drawable.statusbar_gps_weak, resId(location));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        send(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertEquals(R.drawable.statusbar_gps_lost, resId(location));

        TextView net = (TextView) view.findViewById(R.id.tv_system_net);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // With no active network, the view shows the no-network text in statusbar_text_red.
        shadowOf(cm).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("无网络", net.getText().toString());
        assertEquals(app.getResources().getColor(R.color.statusbar_text_red), net.getCurrentTextColor());

        // After unregistering, switching to silent must leave the normal-mode icon that was set
        // last.
        view.unregisterStatusBarReceiver();
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertEquals(R.drawable.statusbar_vol_ok, resId(vol));
    }
}
