/*
 * Shows a full-screen lock screen above the keyguard, made of a blurred copy of the wallpaper, a
 * status view, a bouncing hint and a message list fed by broadcasts. onCreate sets window flags,
 * may forward to a saved launcher through goHomeDesk, and builds the views after a short delay.
 * Dragging moves the root layout: a release that ends moving down finishes the activity, and any
 * other drag animates root back. finish clears isLockShow, sets isLockFinish and may disable the
 * keyguard, while onDestroy drops the receivers and the call-state listener.
 */
package com.ixderen.lockmsg.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderen.lockmsg.App;
import com.ixderen.lockmsg.R;
import com.ixderen.lockmsg.adapter.MsgAdapter;
import com.ixderen.lockmsg.model.MsgModel;
import com.ixderen.lockmsg.utils.CommonUtils;
import com.ixderen.lockmsg.utils.HomeUtils;
import com.ixderen.lockmsg.utils.UmSdk;
import com.zhouwei.blurlibrary.EasyBlur;

import org.elvivik.statusbar.SystemStatusView;

public class LockScreenActivity extends Activity {
    public static final String TAG = LockScreenActivity.class.getSimpleName();
    /**
     * Disables and then re-enables this component before launching it. The activity starts in a
     * new task from the application context, is kept out of recents, and carries the MAIN action
     * and the HOME category.
     */
    public static void start(Context context){
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, LockScreenActivity.class);
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent(context.getApplicationContext(), LockScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setAction(Intent.ACTION_MAIN);
        context.startActivity(intent);
    }
    private SystemStatusView statusView;
    private RecyclerView rviews;
    private MsgAdapter msgAdapter;
    private int mTouchSlop;
    /**
     * Holds root's resting top during a gesture. It is captured at touch-down only while it is 0,
     * and the tap and reset branches set it back to 0.
     */
    private int oldTop;
    private LinearLayout root;
    private KeyguardManager.KeyguardLock lock;
    /**
     * Negative threshold for the net drag distance. initView replaces it with -70 dp in pixels.
     */
    private int maxCloseValue = -250;
    private LinearLayout container;
    private PhoneStateListener phoneListener;
    /**
     * Drags the whole lock screen vertically, shifting root by each change in raw Y. maxMove and
     * minMove track direction. While Y reaches a new high, both take that value. When Y falls
     * below minMove, maxMove takes the old minimum. So maxMove <= lastY at release means the last
     * tracked step was downward.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        int lastY = 0;
        int totalMove = 0;
        int maxGrantLen = 0;
        int maxMove = 0;
        int minMove = 0;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    lastY = (int) event.getRawY();
                    totalMove = 0;
                    // Resetting maxMove to 0 makes the first move of each gesture take the first
                    // branch, so both trackers start at the finger's position.
                    maxMove = 0;
                    if (oldTop == 0) {
                        oldTop = root.getTop();
                    }
                    // Computed on each touch-down; nothing reads it.
                    maxGrantLen = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveY = (int) (event.getRawY() - lastY);
                    lastY = (int) event.getRawY();
                    totalMove += moveY;
                    if (lastY > maxMove) {
                        maxMove = lastY;
                        minMove = maxMove;
                    }
                    else if (lastY < minMove) {
                        maxMove = minMove;
                        minMove = lastY;
                    }
                    updateViewPosition(moveY);
                    break;
                case MotionEvent.ACTION_UP:
                    // A release that travelled less than the touch slop within 500 ms counts as a
                    // tap and is not consumed, and root is not animated back.
                    if (Math.abs(totalMove) < mTouchSlop
                            && event.getEventTime() - event.getDownTime() < 500) {
                        oldTop = 0;
                        return false;
                    }
                    // Finishes when the last step was downward and the net travel is not more than
                    // 70 dp upward. At density 3 (maxCloseValue -210), a drag from Y 500 to 800
                    // ends with maxMove 800 and totalMove 300, so it finishes. A drag from 800 to
                    // 500 in 10 px steps ends with maxMove 510, so root animates back.
                    if (maxMove <= lastY && totalMove >= maxCloseValue){
                        finish();
                        break;
                    }
                    resetAnimator(v);
                    oldTop = 0;
                    break;
                default:
                    break;
            }
            return true;
        }

    };

    /**
     * 更新root的位置
     * @param distance 相对上一次触摸点的移动距离
     */
    private void updateViewPosition(int distance){
        root.offsetTopAndBottom(distance);
    }

    /**
     * Moves root back to oldTop over 500 ms by applying each frame's change in animated value as a
     * negative offset. For example, with root 120 px below oldTop, frames at 30, 70 and 120 give
     * offsets -30, -40 and -50, which total -120. The touch listener is not called while v is
     * disabled, so no drag starts mid-animation.
     */
    private void resetAnimator(final View v){
        v.setEnabled(false);
        final int tmpTop = root.getTop();
        int duration = 500;
        int max = tmpTop - oldTop;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, max);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            int lastValue = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (lastValue != 0){
                    value -= lastValue;
                }
                lastValue = (int) animation.getAnimatedValue();
                updateViewPosition(-value);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                v.setEnabled(true);
                root.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWindow();
        Log.i(TAG, "锁屏启动了");
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final int width = dm.widthPixels;
        // Adds the status and navigation bar heights to the display height. For example, 1920 + 72
        // + 144 = 2136 px is used for root and for the blurred wallpaper bitmap.
        final int height = dm.heightPixels + CommonUtils.getStatusBarHeight(getResources()) + CommonUtils.getNavigationBarHeight(this);
        CommonUtils.hideBottomUIMenu(this);
        super.onCreate(savedInstanceState);
        goHomeDesk();
        // Until this delayed call runs, root, container, the adapter, the touch listener and
        // msgReceiver are not set up.
        CommonUtils.runOnUI(new Runnable() {
            @Override
            public void run() {
                initView(getWindow(), width, height);
            }
        }, 100);
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        int desiredMinimumWidth = getWindowManager().getDefaultDisplay().getWidth();
        int desiredMinimumHeight = getWindowManager().getDefaultDisplay().getHeight();
        wallpaperManager.suggestDesiredDimensions(desiredMinimumWidth, desiredMinimumHeight);
        Drawable background = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            background = wallpaperManager.getDrawable();
        }
        else
            background = wallpaperManager.getFastDrawable();
        // The plain wallpaper is the window background straight away, and initView later puts a
        // blurred copy on root.
        getWindow().setBackgroundDrawable(background);
    }

    private boolean isSetDefaultHome(Context context) {
        final String currentHome = CommonUtils.getDefaultHome(context);
        return context.getPackageName().equals(currentHome);
    }

    /**
     * Returns true when it sends the user away from the lock screen, which happens only when
     * isLockShow is false. It starts the launcher saved in defPkg and defHomeClass. When none is
     * saved, it shows the HomeUtils chooser, which finishes this activity on dismiss. If the saved
     * launcher is gone, the keys are removed, so the recursive call takes the chooser branch.
     */
    private boolean goHomeDesk(){
        boolean isBack = false;
        if (!App.getThiz().get("isLockShow", false)){
            String defHomeClass = App.getThiz().getAppData().getString("defHomeClass", null);
            if (!TextUtils.isEmpty(defHomeClass)){
                String defPkg = App.getThiz().getAppData().getString("defPkg", null);
                Intent intent = new Intent();
                intent.setClassName(defPkg, defHomeClass);
				/*
				 * 设置需要打开的包名和类名 ，并开启新的任务栈
				 * */
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The saved home app is gone: forget it and open the home chooser instead.
                    App.getThiz().getAppData().edit().remove("defHomeClass").remove("defPkg").apply();
                    return goHomeDesk();
                }
                isBack = true;
            }
            else{
                HomeUtils.initHome(this, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                isBack = true;
            }
        }
        return isBack;
    }
    /**
     * Builds root and container, wires the drag listener, adds the message views, watches call
     * state, broadcasts msg.all and puts a blurred wallpaper behind root.
     */
    private void initView(final Window win, final int width, final int height)
    {
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setContentView(root);
        container = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP;
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(layoutParams);
        // root ends up with the same FrameLayout params as container (width by MATCH_PARENT),
        // which replace the explicit height set when root was created.
        root.setLayoutParams(layoutParams);
        root.addView(container);
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // 70 dp as a negative pixel count, truncated toward zero. For example, density 2.75 gives
        // -192.
        maxCloseValue = (int) (-(getResources().getDisplayMetrics().density) * 70);
        // On the decor view, this listener gets only the touches that no child view consumes.
        win.getDecorView().setOnTouchListener(onTouchListener);
        initView();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // An incoming or answered call finishes the lock screen so that the call UI is not
            // covered. onDestroy removes the listener.
            tm.listen(phoneListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING://电话进来
                            finish();
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK://接电话
                            finish();
                            break;
                        case TelephonyManager.CALL_STATE_IDLE://挂断电话
                            break;
                        default:
                            break;
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Sent after initView() has registered the receiver for the msg actions.
        Intent intent = new Intent("msg.all");
        sendBroadcast(intent);

        WallpaperManager wm = WallpaperManager.getInstance(this);
        int desiredMinimumWidth = getWindowManager().getDefaultDisplay().getWidth();
        int desiredMinimumHeight = getWindowManager().getDefaultDisplay().getHeight();
        wm.suggestDesiredDimensions(desiredMinimumWidth, desiredMinimumHeight);
        Drawable wallpaper = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            wallpaper = wm.getDrawable();
        }
        else
            wallpaper = wm.getFastDrawable();
        // The wallpaper is drawn at the full width and height from onCreate and blurred with
        // radius 25. The source bitmap is recycled after blur() returns.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        wallpaper.setBounds(new Rect(0, 0, width, height));
        wallpaper.draw(canvas);
        Bitmap finalBitmap = EasyBlur.with(this)
                .bitmap(bitmap) //要模糊的图片
                .radius(25)//模糊半径
                .blur();
        bitmap.recycle();
        root.setAlpha(0.95f);
        root.setBackground(new BitmapDrawable(getResources(), finalBitmap));
    }

    @NonNull
    private Window setWindow() {
        Window win = getWindow();
        int flag = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        win.addFlags(flag);
        return win;
    }
    /**
     * 抑制返回键，下同
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code is consumed here, not only back.
        return true;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    private boolean isRegister;
    /**
     * The adapter is created only when null. The hint text goes to index 0 of container, above the
     * list, with a third of the screen height. The status view goes to index 0 of root, above
     * container.
     */
    private void initView() {
        if (msgAdapter == null)
            msgAdapter = new MsgAdapter();
        rviews = new RecyclerView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) (15 * getResources().getDisplayMetrics().density);
        rviews.setLayoutParams(layoutParams);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        rviews.setLayoutManager(manager);
        rviews.setAdapter(msgAdapter);

        // rviews is added with the layoutParams object it was given above. The variable is then
        // reassigned, not changed, for the text and status views.
        container.addView(rviews, layoutParams);
        TextView textView = new TextView(this);
        textView.setTextColor(Color.WHITE);
        textView.setText("向下滑开启");
        textView.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels/3);
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        container.addView(textView, 0, layoutParams);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -20, 20);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        translateAnimation.setInterpolator(linearInterpolator);
        // The infinite 1 s loop moves the hint text 40 px from -20 to 20 and back.
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(1000);
        textView.setAnimation(translateAnimation);
        translateAnimation.start();

        statusView = new SystemStatusView(this);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) (25 * getResources().getDisplayMetrics().density);
        layoutParams.gravity = Gravity.CENTER;
        root.addView(statusView, 0, layoutParams);
        // The status view registers its own receiver here, and onDestroy unregisters it.
        statusView.registerStatusBarReceiver();
        // The isRegister guard keeps msgReceiver from being registered twice on the application
        // context; onDestroy unregisters it.
        if (!isRegister){
            isRegister = true;
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("msg.new");
            mIntentFilter.addAction("msg.remove");
            mIntentFilter.addAction("msg.old");
            mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
            // On API 33 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from
            // within this app; before that, the signature permission that this app holds does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().registerReceiver(msgReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            }
            else
                getApplicationContext().registerReceiver(msgReceiver, mIntentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        UmSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmSdk.onPause(this);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        App.getThiz().put("isLockShow", false);
        App.getThiz().put("isLockFinish", true);
        if (!CommonUtils.checkPasswordToUnLock(this)) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            lock = keyguardManager.newKeyguardLock("");
            lock.disableKeyguard();
        }
        // Sets the exit transition before super.finish.
        overridePendingTransition(R.anim.input_activity_anim, R.anim.out_activity_anim);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Each release is guarded because statusView and phoneListener stay null, and isRegister
        // stays false, if the activity is destroyed before the delayed initView runs.
        App.getThiz().put("isLockShow", false);
        if (statusView != null){
            statusView.unregisterStatusBarReceiver();
        }
        if (isRegister)
            getApplicationContext().unregisterReceiver(msgReceiver);
        if (phoneListener != null)
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // msg.new and msg.old both add the msg parcelable to the adapter. Only msg.new also
            // wakes the screen. msg.remove removes by the int id extra, which defaults to 0.
            if (intent.getAction().equals("msg.new")){
                MsgModel entity = intent.getParcelableExtra("msg");
                msgAdapter.addMsg(entity);
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "");
                // The timeout releases the dim wake lock after 3000 ms without an explicit release
                // call.
                wakeLock.acquire(3000);
            }
            else if (intent.getAction().equals("msg.old")){
                MsgModel entity = intent.getParcelableExtra("msg");
                msgAdapter.addMsg(entity);
            }
            else if (intent.getAction().equals("msg.remove")){
                int id = intent.getIntExtra("id", 0);
                msgAdapter.remove(id);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (lock != null)
            lock.reenableKeyguard();
        if (!goHomeDesk())
            CommonUtils.hideBottomUIMenu(this);
    }
}
