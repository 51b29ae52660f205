/*
 * Static helpers for window and system-bar setup, device and network queries, and launching the
 * dialer, a browser or tasks. Most methods are independent and read state straight from system
 * services or /proc. The exceptions are the two bar heights, cached in static fields after the
 * first read, and a shared main-looper Handler that backs the runOnUI overloads.
 * convertActivityToTranslucent does its work on a new thread and reports back only through
 * OnTranslucentListener.complete, never through a return value.
 */
package com.ixderen.lockmsg.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class CommonUtils {
    public static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * -1 marks "not yet read"; after the first call it holds the pixel height for the rest of the
     * process.
     */
    private static int statusHeight = -1;
    /**
     * Same -1 sentinel as statusHeight. A cached 0 means no virtual keys were found, and it is
     * never rechecked.
     */
    private static int navigationBarHeight = -1;

    /**
     * Bound to the main Looper, so anything posted here runs on the UI thread whatever thread
     * calls runOnUI.
     */
    private static final Handler uiThread = new Handler(Looper.getMainLooper());

    /**
     * Starts a worker thread that reflectively calls Activity.convertToTranslucent with a proxy
     * listener. The listener's complete fires either from that proxy or directly when reflection
     * throws. Callers should therefore wait for complete rather than assume the change is done
     * when this returns.
     */
    public static void convertActivityToTranslucent(final Activity activity,
                                                    final OnTranslucentListener onTranslucentListener) {
        new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    // The listener type is found by scanning Activity's nested classes for a
                    // simple name containing "TranslucentConversionListener". If none matches, the
                    // variable stays null and the later lookup throws into the catch below.
                    Class<?>[] activityClasses = Activity.class.getDeclaredClasses();
                    Class<?> translucentConversionListenerClazz = null;
                    for (Class<?> clazz : activityClasses) {
                        if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                            translucentConversionListenerClazz = clazz;
                            break;
                        }
                    }
                    // On Lollipop and later the hidden method takes an extra ActivityOptions
                    // argument, passed here as null; older releases take the listener alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            Method convertMethod = Activity.class.getDeclaredMethod("convertToTranslucent",
                                    translucentConversionListenerClazz, ActivityOptions.class);
                            convertMethod.setAccessible(true);
                            convertMethod.invoke(activity,
                                    getCallback(translucentConversionListenerClazz, onTranslucentListener), null);
                        } catch (Exception e) {
                            // Calling complete on failure keeps callers from waiting forever. In
                            // this case it runs on the worker thread.
                            if (onTranslucentListener != null) {
                                onTranslucentListener.complete();
                            }
                        }
                    } else {
                        try {
                            Method convertMethod = Activity.class.getDeclaredMethod("convertToTranslucent",
                                    translucentConversionListenerClazz);
                            convertMethod.setAccessible(true);
                            convertMethod.invoke(activity, getCallback(translucentConversionListenerClazz,
                                    onTranslucentListener));
                        } catch (Exception e) {
                            if (onTranslucentListener != null) {
                                onTranslucentListener.complete();
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds a dynamic proxy for the hidden listener interface. Every method called on it,
     * whatever its name or arguments, calls complete and returns null.
     */
    private static Object getCallback(Class<?> translucentConversionListenerClazz, final OnTranslucentListener onTranslucentListener) {
        return Proxy.newProxyInstance(translucentConversionListenerClazz.getClassLoader(),
                new Class<?>[]{translucentConversionListenerClazz},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (onTranslucentListener != null) {
                            onTranslucentListener.complete();
                        }
                        return null;
                    }
                });
    }

    /**
     * Changes the window's attributes object in place to a transparent pixel format, a transparent
     * background, alpha 0 and a 1x1 size.
     */
    public static void setActivityTansparent(Activity activity) {
        activity.getWindow().getAttributes().format = PixelFormat.TRANSPARENT;
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getAttributes().alpha = 0;
        activity.getWindow().getAttributes().width = 1;
        activity.getWindow().getAttributes().height = 1;
    }

    /**
     * Looks up the framework "status_bar_height" dimension by name in the "android" package and
     * caches the result in statusHeight.
     */
    public static int getStatusBarHeight(Resources res) {
        if (CommonUtils.statusHeight != -1) {
            return CommonUtils.statusHeight;
        }
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = res.getDimensionPixelSize(resourceId);
        CommonUtils.statusHeight = height;
        return height;
    }

    /**
     * Returns 0 without reading resources when isVirtualKeyShow is false; otherwise it reads the
     * framework "navigation_bar_height" dimension. Either result is cached.
     */
    public static int getNavigationBarHeight(Context context) {
        if (CommonUtils.navigationBarHeight != -1) {
            return CommonUtils.navigationBarHeight;
        }
        if (!isVirtualKeyShow(context)) {
            CommonUtils.navigationBarHeight = 0;
            return 0;
        }
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = res.getDimensionPixelSize(resourceId);
        CommonUtils.navigationBarHeight = height;
        return height;
    }

    /**
     * From API 17, decides by whether the real display height differs from the usable height. For
     * example, real 1920 against usable 1794 means something takes 126 px and returns true, while
     * equal heights return false. Older releases assume virtual keys only when the device has
     * neither a permanent menu key nor a hardware back key.
     */
    public static boolean isVirtualKeyShow(Context context) {
        boolean flag = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            final Point screenSize = new Point();
            final Point realSize = new Point();
            display.getSize(screenSize);
            display.getRealSize(realSize);

            if (realSize.y == screenSize.y)
                flag = false;
            else
                flag = true;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (hasMenuKey || hasBackKey) {
                //no virtual key
                flag = false;
            } else {
                //have virtual key
                flag = true;
            }
        }

        return flag;
    }

    /**
     * True when the keyguard needs a PIN, pattern or password. Also true when no KeyguardManager
     * is returned.
     */
    public static boolean checkPasswordToUnLock(Context mContext) {
        //使用取键盘的管理者
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        //判断是否有密码锁
        if (keyguardManager != null)
            return keyguardManager.isKeyguardSecure();
        return true;
    }

    /**
     * MOVE_TASK_WITH_HOME places the home screen behind the moved task, so pressing back from it
     * lands on home.
     */
    public static void moveTaskToFront(Activity activity) {
        ActivityManager am = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);

        int task = activity.getTaskId();
        am.moveTaskToFront(task, ActivityManager.MOVE_TASK_WITH_HOME);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
     * "5550100" becomes "tel:5550100", while an input already starting with "tel:" is used as is.
     * Always returns true once startActivity returns.
     */
    public static boolean callPhone(Context context, String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        if (phoneNum.startsWith("tel:")) {
            intent.setData(Uri.parse(phoneNum));
        } else {
            intent.setData(Uri.parse("tel:" + phoneNum));
        }
        // NEW_TASK lets a non-Activity context such as the application context start the dialer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return true;
    }


    /**
     * When the resolved activity belongs to the "android" package, it is the system chooser,
     * meaning no default handler is set; so does an address that nothing can open.
     */
    public static boolean hasDefaultBrows(Context context, Uri uri) {
        boolean bRet = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || "android".equals(resolveInfo.activityInfo.packageName)) {
            bRet = false;
        }
        return bRet;
    }


    /**
     * 依次查找系统中已安装的浏览器，返回用该浏览器打开网址的Intent
     */
    public static Intent choiceCanUseBrows(Context context, String url) {
        // Each block below probes one fixed package name with getPackageInfo, which throws
        // NameNotFoundException when the package is absent, so the first installed package wins.
        // The class comes from the package's launch intent when one exists, otherwise from a
        // hard-coded class name.
        Intent launch_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            context.getPackageManager().getPackageInfo(
                    "com.android.browser",
                    PackageManager.GET_ACTIVITIES);
            launch_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            launch_intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            return launch_intent;
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            context.getPackageManager().getPackageInfo(
                    "com.UCMobile",
                    PackageManager.GET_ACTIVITIES);
            launch_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A failure inside this block is swallowed so the search moves on to the next package
            // rather than returning a half-built intent.
            try {
                Intent tempIntent = context.getPackageManager().getLaunchIntentForPackage("com.UCMobile");
                if (tempIntent == null) {
                    launch_intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
                } else {
                    ComponentName comp1 = tempIntent.getComponent();
                    launch_intent.setClassName("com.UCMobile", comp1.getClassName());
                }
                return launch_intent;
            } catch (Exception e) {
                // 失败则继续查找下一个浏览器
            }
        } catch (Exception e) {
        }

        try {
            context.getPackageManager().getPackageInfo(
                    "com.uc.browser",
                    PackageManager.GET_ACTIVITIES);
            launch_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Intent tempIntent = context.getPackageManager().getLaunchIntentForPackage("com.uc.browser");
            if (tempIntent == null) {
                launch_intent.setClassName("com.uc.browser", "com.uc.browser.ActivityUpdate");
            } else {
                ComponentName comp1 = tempIntent.getComponent();
                launch_intent.setClassName("com.uc.browser", comp1.getClassName());
            }
            return launch_intent;
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            context.getPackageManager().getPackageInfo(
                    "com.tencent.mtt",
                    PackageManager.GET_ACTIVITIES);
            launch_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            Intent tempIntent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mtt");
            if (tempIntent == null) {
                launch_intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
            } else {
                ComponentName comp2 = tempIntent.getComponent();
                launch_intent.setClassName("com.tencent.mtt", comp2.getClassName());
            }
            return launch_intent;
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            context.getPackageManager().getPackageInfo(
                    "com.qihoo.browser",
                    PackageManager.GET_ACTIVITIES);
            Intent tempIntent = context.getPackageManager().getLaunchIntentForPackage("com.qihoo.browser");
            launch_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Also falls back to the fixed class when the launch intent has no component, which
            // the earlier blocks do not check.
            if (tempIntent == null || tempIntent.getComponent() == null) {
                launch_intent.setClassName("com.qihoo.browser", "com.qihoo.browser.activity.ExportActivity");
            } else {
                ComponentName comp2 = tempIntent.getComponent();
                if (comp2 != null) {
                    launch_intent.setClassName("com.qihoo.browser", comp2.getClassName());
                }
            }
            return launch_intent;
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            context.getPackageManager().getPackageInfo(
                    "com.android.chrome",
                    PackageManager.GET_ACTIVITIES);
            Intent tempIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.chrome");
            launch_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (tempIntent == null || tempIntent.getComponent() == null) {
                launch_intent.setClassName("com.android.chrome", "com.android.chrome.Main");
            } else {
                ComponentName comp2 = tempIntent.getComponent();
                if (comp2 != null) {
                    launch_intent.setClassName("com.android.chrome", comp2.getClassName());
                }
            }
            return launch_intent;
        } catch (Exception e) {
            // Reached when the last package is missing or anything in its block throws. A chooser
            // is used only if some activity resolves the plain VIEW intent; otherwise the bare
            // VIEW intent is returned and may have no handler.
            launch_intent = new Intent();
            launch_intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            launch_intent.setData(content_url);
            if (launch_intent.resolveActivity(context.getPackageManager()) != null) {
                launch_intent = Intent.createChooser(launch_intent, "请选择浏览器");
            }
        }

        return launch_intent;
    }


    /**
     * 获取当前可用内存，返回数据以字节为单位。
     *
     * @param context 可传入应用程序上下文。
     * @return 当前可用内存。
     */
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * 获取系统总内存,返回字节为单位
     */
    public static long getTotalMemory() {
        // Assumes the first line has the form "MemTotal:  2048000 kB". Splitting on whitespace
        // gives fields[1] = "2048000", and 2048000 * 1024 = 2097152000 bytes. The 1024L literal
        // makes the multiply use long arithmetic. Returns 0 if the file cannot be read.
        String path = "/proc/meminfo";// 系统内存信息文件
        long initial_memory = 0L;

        try {
            final FileReader fileReader = new FileReader(path);
            final BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);

            // 读取meminfo第一行，系统总内存大小
            final String firstLine = bufferedReader.readLine();
            final String[] fields = firstLine.split("\\s+");
            // 获得系统总内存，单位是KB，乘以1024转换为Byte
            initial_memory = Integer.parseInt(fields[1]) * 1024L;
            bufferedReader.close();

        } catch (IOException e) {
        }

        return initial_memory;

    }

	/**
	 * Sets FULLSCREEN and clears FORCE_NOT_FULLSCREEN; the second step matters because the force
	 * flag would otherwise keep the status bar visible.
	 */
	@SuppressWarnings("deprecation")
    public static void hideStatusBar(Activity activity) {
        final WindowManager.LayoutParams attrs = activity.getWindow()
                .getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
    }

	/**
	 * Only adds FORCE_NOT_FULLSCREEN and leaves FULLSCREEN set, relying on the force flag to show
	 * the bar. hideStatusBar clears that flag again.
	 */
	@SuppressWarnings("deprecation")
	public static void showStatusBar(Activity activity) {
        final WindowManager.LayoutParams attrs = activity.getWindow()
                .getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
    }

	/**
	 * Applies nothing at or below API 11. API 12 to 18 hides navigation and status bars without
	 * IMMERSIVE, which only exists from KitKat. In that range the bars come back on the next
	 * touch.
	 */
	public static void hideBottomUIMenu(Activity activity) {
	    //隐藏虚拟按键，并且全屏
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
	    	View v = activity.getWindow().getDecorView();
	        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        //for new api versions.
	        View decorView = activity.getWindow().getDecorView();
	        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
	                View.SYSTEM_UI_FLAG_FULLSCREEN |
	                View.SYSTEM_UI_FLAG_IMMERSIVE;
	        decorView.setSystemUiVisibility(uiOptions);
	    }
	}

    /**
     * Passing flags 0 requests no extra metadata. Apps carrying FLAG_SYSTEM are skipped, so only
     * names of user-installed packages are returned.
     */
    public static List<String> getInstallPackage(Context context) {
        final List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        final List<String> packagenames = new ArrayList<>();
        for (ApplicationInfo packageInfo : packages) {
            // 只显示非系统应用
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packagenames.add(packageInfo.packageName);
            }
        }

        return packagenames;
    }


    /**
     * Matches this process's pid against the running app processes. Returns null if no entry
     * matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = processes.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }

        return processName;
    }

    public static String getClientIp(Context context) {
        String ipaddress="127.0.0.1";
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifi = wifiNetwork != null && wifiNetwork.getState().equals(NetworkInfo.State.CONNECTED);
        if (wifi)
        {
            //获取wifi服务
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            ipaddress = (ip & 0xFF) + "." +
                    ((ip >> 8) & 0xFF) + "." +
                    ((ip >> 16) & 0xFF) + "." +
                    (ip >> 24 & 0xFF);
        }
        else {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {

                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException ex) {

            }
        }
        return ipaddress;
    }

    /**
     * Returns the first five characters of the SIM operator code, so "123456" gives "12345". The
     * preset value is kept when there is no TelephonyManager, when the code is shorter than five
     * characters, or when any exception occurs.
     */
    public static String getCommunityCode(Context context){
    String  ret="46000";
        try {

            TelephonyManager  telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null)
                return ret;
            String phone = telephonyManager.getSimOperator();
            if(!TextUtils.isEmpty(phone) && phone.length() >= 5)
            {

                ret=phone.substring(0, 5);
            }

        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Halves the source size once, then doubles inSampleSize while both halved dimensions divided
     * by it still exceed the request. For a 3000x4000 image and a 500x500 request, the halves are
     * 1500 and 2000. Passes at 1 and 2 both exceed 500, reaching 4; at 4, 2000/4 = 500 is not
     * above 500, so 4 is returned. Images no larger than the request give 1.
     */
    public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 取实际宽高的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 取最大的2的幂作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            while (((heightRatio/inSampleSize) > reqHeight)&& (( widthRatio/inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * True only when the package exists and carries FLAG_SYSTEM. An unknown package prints the
     * exception and returns false.
     */
    public static boolean isSystemProccess(Context context,String packageName){

        PackageManager packageManager = context.getPackageManager();
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
            {
                return true;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * resolveActivity returns the home handler in force. When none is chosen it resolves to the
     * system chooser, whose package is "android", so that value can come back here. Returns null
     * if either lookup gives null.
     */
    public static String getDefaultHome(Context context){
        String defaultHome = null;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        ResolveInfo defaultResolveInfo = packageManager.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if(resolveInfos!=null&&defaultResolveInfo!=null) {
                 defaultHome = defaultResolveInfo.activityInfo.packageName;
        }

        return defaultHome;
    }

    /**
     * True while the keyguard is locked. When unlocked, it is true only if the screen is off or
     * not interactive, using isInteractive from API 20 and isScreenOn before that.
     */
    public static boolean isLockScreen(Context context) {
        boolean bLockScreen = true;
        final KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        if (!km.isKeyguardLocked()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                bLockScreen = !pm.isInteractive();
            } else {
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                bLockScreen = !pm.isScreenOn();
            }
        }

        return bLockScreen;
    }



    public static void runOnUI(Runnable runnable) {
        uiThread.post(runnable);
    }

    /**
     * timeOut is a delay in milliseconds before the runnable runs on the main thread.
     */
    public static void runOnUI(Runnable runnable, final int timeOut) {
        uiThread.postDelayed(runnable, timeOut);
    }

    /**
     * complete is called once the conversion finishes or its reflective call fails. It may run on
     * the worker thread, so UI work inside it must be posted to the main thread.
     */
    public interface OnTranslucentListener {
        void complete();
    }
}
