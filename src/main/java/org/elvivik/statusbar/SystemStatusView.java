/*
 * A FrameLayout that inflates its own layout and shows the clock, the date, the battery
 * percentage, the network kind, the location provider state and the ringer mode.
 * registerStatusBarReceiver subscribes one receiver to time, battery, connectivity, location and
 * ringer broadcasts and fills every field at once. After that, each broadcast refreshes only its
 * own field. The isRegister flag makes registering and unregistering idempotent, so repeated calls
 * from lifecycle callbacks neither register twice nor unregister a receiver that is not
 * registered, which would throw.
 */
package org.elvivik.statusbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A status bar for the lock screen: time, date, battery, network, location and ringer state.
 * registerStatusBarReceiver fills it and keeps it current; unregisterStatusBarReceiver stops that.
 */
public class SystemStatusView extends FrameLayout {
    private TextView tv_system_time;
    private TextView tv_system_date;
    private TextView tv_system_battery;
    private TextView tv_system_net;
    private ImageView iv_system_location;
    private ImageView iv_system_vol;
    /**
     * This is true from a registration until the matching unregistration, and both public methods
     * check it first.
     */
    private boolean isRegister;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                updateBattery(intent);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                updateNet();
            } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                updateLocation();
            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
                updateVol();
            } else {
                updateTime();
            }
        }
    };

    public SystemStatusView(Context context) {
        this(context, null);
    }

    public SystemStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so the findViewById calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.system_status_view, this, true);
        tv_system_time = (TextView) findViewById(R.id.tv_system_time);
        tv_system_date = (TextView) findViewById(R.id.tv_system_date);
        tv_system_battery = (TextView) findViewById(R.id.tv_system_battery);
        tv_system_net = (TextView) findViewById(R.id.tv_system_net);
        iv_system_location = (ImageView) findViewById(R.id.iv_system_location);
        iv_system_vol = (ImageView) findViewById(R.id.iv_system_vol);
    }

    public void registerStatusBarReceiver() {
        if (isRegister)
            return;
        isRegister = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        // The battery broadcast is sticky, so registration returns the last one sent, or null if
        // there is none, and the percentage can be filled at once.
        Intent battery;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            battery = getContext().registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
            battery = getContext().registerReceiver(statusReceiver, filter);
        // Every field is filled now because the time tick only arrives at the next minute and the
        // other broadcasts only arrive on a change.
        updateTime();
        if (battery != null)
            updateBattery(battery);
        updateNet();
        updateLocation();
        updateVol();
    }

    public void unregisterStatusBarReceiver() {
        if (!isRegister)
            return;
        isRegister = false;
        getContext().unregisterReceiver(statusReceiver);
    }

    private void updateTime() {
        Date now = new Date();
        // Uses the 24-hour clock in the device locale, for example "09:05".
        tv_system_time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now));
        // The date always uses the Chinese locale, whatever the device locale is: month and day,
        // then the weekday name.
        tv_system_date.setText(new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(now));
    }

    private void updateBattery(Intent intent) {
        // A missing level reads as 0 and a missing scale reads as 100.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // For example, level 150 on scale 200 gives 75, and level 2 on scale 3 truncates to 66. A
        // scale of 0 or less takes the raw level as the percentage.
        int percent = scale > 0 ? level * 100 / scale : level;
        tv_system_battery.setText(percent + "%");
        // Above 50 is green, 21 to 50 is yellow and 20 or below is red, so exactly 50 shows yellow
        // and exactly 20 shows red.
        if (percent > 50) {
            tv_system_battery.setBackgroundResource(R.drawable.statusbar_shape_bg_green);
        } else if (percent > 20) {
            tv_system_battery.setBackgroundResource(R.drawable.statusbar_shape_bg_yellow);
        } else {
            tv_system_battery.setBackgroundResource(R.drawable.statusbar_shape_bg_red);
        }
    }

    private void updateNet() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, shows red text. A connected Wi-Fi
        // network shows green, and any other connected type shows yellow.
        if (info == null || !info.isConnected()) {
            tv_system_net.setText("无网络");
            tv_system_net.setTextColor(getResources().getColor(R.color.statusbar_text_red));
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            tv_system_net.setText("WiFi");
            tv_system_net.setTextColor(getResources().getColor(R.color.statusbar_text_green));
        } else {
            tv_system_net.setText("移动网络");
            tv_system_net.setTextColor(getResources().getColor(R.color.statusbar_text_yellow));
        }
    }

    private void updateLocation() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS is checked first: GPS on gives the ok icon, only the network provider on gives the
        // weak icon, and neither gives the lost icon.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            iv_system_location.setImageResource(R.drawable.statusbar_gps_ok);
        } else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            iv_system_location.setImageResource(R.drawable.statusbar_gps_weak);
        } else {
            iv_system_location.setImageResource(R.drawable.statusbar_gps_lost);
        }
    }

    private void updateVol() {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int mode = am.getRingerMode();
        // Silent shows the lost icon, vibrate shows the weak icon, and normal or any other mode
        // shows the ok icon.
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            iv_system_vol.setImageResource(R.drawable.statusbar_vol_lost);
        } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            iv_system_vol.setImageResource(R.drawable.statusbar_vol_weak);
        } else {
            iv_system_vol.setImageResource(R.drawable.statusbar_vol_ok);
        }
    }
}
