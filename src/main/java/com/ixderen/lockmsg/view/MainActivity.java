/*
 * Shows the control screen: a switch that enables the MsgSeeService component and tracks
 * notification-listener access, a switch for whether this app is the default home screen, a
 * version label, and buttons to rate the app in a market and to donate through Alipay. The
 * "isOpen" preference in App's shared data holds the saved state of the listening switch, and
 * onCreate restores it through the same change listener a tap uses. When access is missing, the
 * switch springs back and a dialog offers the system settings screen. The setByUser flag carries
 * that choice to onResume, which re-checks access and turns the switch on once it is granted.
 */
package com.ixderen.lockmsg.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.didikee.donate.AlipayDonate;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderen.lockmsg.App;
import com.ixderen.lockmsg.R;
import com.ixderen.lockmsg.service.MsgSeeService;
import com.ixderen.lockmsg.utils.CommonUtils;
import com.ixderen.lockmsg.utils.HomeUtils;
import com.ixderen.lockmsg.utils.UmSdk;

import java.text.MessageFormat;
import java.util.Set;

/**
 * 用户控制屏幕
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Listening switch; its change listener is the only place that writes the "isOpen" preference,
     * whether the change comes from a tap, onCreate or onResume.
     */
    private SwitchCompat switch_setting;
    /**
     * True from the moment the user accepts the access dialog until onResume finds access granted
     * or the switch is turned off; it keeps onResume from switching on by itself when the user
     * never went to settings.
     */
    private boolean setByUser;
    private TextView tv_version;
    private Button bt_comment;
    private SwitchCompat switch_setting_desk;
    private Button bt_pay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // initView must run first so the fields and the change listener exist before setChecked
        // below; restoring a saved true then runs the listener like a tap, while setting a state
        // the switch already has fires nothing.
        initView();
        // 开启服务
        SharedPreferences data = App.getThiz().getAppData();
        // A saved true enables the MsgSeeService component again on every launch, before the
        // switch is restored.
        if (data.getBoolean("isOpen", false)) {
            toggleNotificationListenerService(true);
        }
        switch_setting.setChecked(data.getBoolean("isOpen", false));
    }

    /**
     * Reads the enabled list through this activity and compares it with the package of the given
     * context; both are this app, so passing getApplication() gives the same answer.
     */
    public boolean isNotificationListenerEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
        return packageNames.contains(context.getPackageName());
    }

    /**
     * Opens the system notification-access screen; if starting it throws, for example when no
     * activity handles the action, the error is only printed and the user sees nothing.
     */
    public void openNotificationListenSettings() {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * MsgSeeService is disabled first and enabled again only when isOpen is true, so the call
     * leaves it enabled after true and disabled after false; DONT_KILL_APP keeps the app process
     * alive through both changes.
     */
    private void toggleNotificationListenerService(boolean isOpen) {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, MsgSeeService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        if (isOpen) {
            pm.setComponentEnabledSetting(new ComponentName(this, MsgSeeService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    private void initView() {
        switch_setting = (SwitchCompat) findViewById(R.id.switch_setting);
        tv_version = (TextView) findViewById(R.id.tv_version);
        bt_comment = (Button) findViewById(R.id.bt_comment);
        switch_setting_desk = (SwitchCompat) findViewById(R.id.switch_setting_desk);
        bt_pay = (Button) findViewById(R.id.bt_pay);

        bt_pay.setOnClickListener(this);
        bt_comment.setOnClickListener(this);

        switch_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The component is enabled before access is checked, so it stays enabled even when
                // access is missing and the switch flips back.
                if (isChecked) {
                    toggleNotificationListenerService(true);

                    if (isNotificationListenerEnabled(getApplication())) {
                        switch_setting.setText("已开启");
                        SharedPreferences data = App.getThiz().getAppData();
                        data.edit().putBoolean("isOpen", true).apply();
                    } else {
                        // Unchecking here fires this listener again with false, which saves false
                        // and clears setByUser before showEnable runs; the dialog's positive
                        // button sets setByUser afterwards, so the flag survives.
                        switch_setting.setChecked(false);
                        showEnable();
                    }
                } else {
                    SharedPreferences data = App.getThiz().getAppData();
                    data.edit().putBoolean("isOpen", false).apply();
                    switch_setting.setText("已关闭");
                    setByUser = false;
                }
            }
        });

        try {
            // On NameNotFoundException the label keeps its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
            tv_version.setText(MessageFormat.format("版本：{0}", versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A click listener is used instead of a checked-change listener, so iniDeskSetting calling
        // setChecked in onResume never starts the launcher settings; isChecked already holds the
        // state after the tap.
        switch_setting_desk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = switch_setting_desk.isChecked();
                if (isChecked) {
                    if (isSetDefaultHome(getApplicationContext())) {
                        switch_setting_desk.setText("已设置");
                    } else {
                        //未设置 则去设置
                        HomeUtils.startSettingActOfDefLauncher(MainActivity.this, true);
                    }
                } else {
                    //去除桌面
                    switch_setting_desk.setText("未设置");
                    HomeUtils.startSettingActOfDefLauncher(MainActivity.this, false);
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //打开状态记录
        iniDeskSetting();

        UmSdk.onResume(this);
        // Runs only after the user went to settings from showEnable: if access is now granted,
        // checking the switch runs its listener, which saves true and shows 已开启. If access is
        // still missing, the flag stays set for the next resume.
        if (setByUser && isNotificationListenerEnabled(getApplication())) {
            setByUser = false;
            switch_setting.setChecked(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmSdk.onPause(this);
    }

    /**
     * The text is set only when this app is the default home; otherwise the switch is unchecked
     * but its text is left as it was.
     */
    private void iniDeskSetting() {
        switch_setting_desk.setChecked(isSetDefaultHome(getApplicationContext()));
        if (switch_setting_desk.isChecked()) {
            switch_setting_desk.setText("已设置");
        }
    }

    /**
     * 判断自己的应用是不是系统到默认home
     */
    private boolean isSetDefaultHome(Context context) {
        // Returns false when CommonUtils.getDefaultHome yields null or another package.
        return context.getPackageName().equals(CommonUtils.getDefaultHome(context));
    }


    private void showEnable() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setMessage("请授予使用通知权限，找到" + getResources().getString(R.string.app_name) + "并开启");

        // The neutral button only closes the dialog, so the switch stays off and setByUser stays
        // false.
        alertDialog.setNeutralButton("不了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("可以", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setByUser = true;
                openNotificationListenSettings();
            }
        });
        alertDialog.show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // resolveActivity is checked first so startActivity is not reached without a market
            // app, where it would throw; the chooser then lets the user pick among several
            // markets.
            case R.id.bt_comment:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    Intent chooser = Intent.createChooser(intent, "请选择应用市场");
                    startActivity(chooser);
                } else {
                    Toast.makeText(this, "你没有安装过应用市场", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_pay:
                // Without the Alipay client a toast is shown instead of starting the payment.
                boolean hasInstalledAlipayClient = AlipayDonate.hasInstalledAlipayClient(this);
                if (hasInstalledAlipayClient) {
                    String payCode = "YOUR_ALIPAY_PAY_CODE";
                    AlipayDonate.startAlipayClient(this, payCode);
                } else {
                    Toast.makeText(this, "你没有安装支付宝", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

}
