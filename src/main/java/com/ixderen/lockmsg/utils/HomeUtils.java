/*
 * Lets the user choose and open a home-screen activity and records the choice in the app's shared
 * data. It also steers the user to system screens to make this app the default launcher or to
 * clear that default. initHome lists home-category activities in a dialog built by
 * makeChoiceViews, whose entries carry their ResolveInfo as the view tag for the shared click
 * handler. startSettingActOfDefLauncher enables LockScreenActivity's component before opening the
 * system chooser, and falls back to guidance dialogs when that fails.
 */
package com.ixderen.lockmsg.utils;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderen.lockmsg.App;
import com.ixderen.lockmsg.R;
import com.ixderen.lockmsg.view.LockScreenActivity;

import java.util.Iterator;
import java.util.List;

public class HomeUtils {

/**
 *弹出桌面选择对话框，并保存所选的桌面
 * @param onDismissListener 回调，如果需要继续执行，则在该回调执行
 */
public static void initHome(final Context context,DialogInterface.OnDismissListener onDismissListener) {

	    // The activity list is built on the calling thread; only the dialog is created on the main
	    // thread.
	    final Intent mIntent = new Intent(Intent.ACTION_MAIN);
	    mIntent.addCategory(Intent.CATEGORY_HOME);
	    final List<ResolveInfo> activitys = context . getPackageManager() . queryIntentActivities(
	            mIntent, 0) ;

	String androidPkg = "com.android.settings";
	Iterator<ResolveInfo> it = activitys.iterator();

	// Drops the calling activity's own class, so it does not offer itself, and anything from the
	// system settings package.
	while (it.hasNext()) {
	    ResolveInfo item = it.next();
	    if (item.activityInfo.name.equals(context.getClass().getName()))
	        it.remove();
	    if (androidPkg.equals(item.activityInfo.packageName))
	        it.remove();
	}

	// Posts with a 100 ms delay through CommonUtils.runOnUI, so the dialog is always built on the
	// main thread even if initHome is not.
	CommonUtils.runOnUI(new Runnable() {
		@Override
		public void run() {
		    
			final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		    dialog.setContentView(makeChoiceViews(context, activitys, new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            // The tag holds the ResolveInfo that makeChoiceViews attached to each entry.
		            ResolveInfo info = (ResolveInfo) v.getTag();

		            Intent intent = new Intent();
		            intent.setClassName(
		                    info.activityInfo.packageName,
		                    info.activityInfo.name);
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		            context.startActivity(intent);
		            // Dismissing also fires onDismissListener, so the caller's continuation runs
		            // after a pick as well as after a cancel.
		            dialog.dismiss();
		            // "defHomeClass" and "defPkg" are written by separate edits; code reading them
		            // should expect both keys to be present only after this click.
		            App.getThiz().getAppData().edit().putString("defHomeClass", info.activityInfo.name).apply();
		            App.getThiz().getAppData().edit().putString("defPkg", info.activityInfo.packageName).apply();
		        }
		    }));
		    dialog.setCancelable(true);
		    dialog.setOnDismissListener(onDismissListener);
		    dialog.show();
		}
	}, 100);
}


/**
 * Uses the first item in the inflated layout only as a template for sizes, then rebuilds the
 * container with one vertical icon-and-label entry per activity.
 */
private static View makeChoiceViews(Context context,
                                    List<ResolveInfo> activitys,
                                    View.OnClickListener clickListener) {
    LinearLayout root = (LinearLayout) LayoutInflater.from(context)
            .inflate(R.layout.choice_home, null, false);


    LinearLayout container = (LinearLayout) root.findViewById(R.id.ll_container);

    LinearLayout item = (LinearLayout) container.getChildAt(0);
    LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) item.getLayoutParams();
    LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) item.getChildAt(0)
            .getLayoutParams();
    LinearLayout.LayoutParams txtParams = (LinearLayout.LayoutParams) item.getChildAt(1)
            .getLayoutParams();

    // The template item is removed here after its layout params are copied, so it never appears in
    // the list.
    container.removeAllViews();

    // Sets the second child of root to four fifths of the screen width; on a 1080 px screen this
    // is 1080 - 216 = 864 px.
    root.getChildAt(1).getLayoutParams().width =
            context.getResources().getDisplayMetrics().widthPixels
                    - context.getResources().getDisplayMetrics().widthPixels / 5;

    PackageManager pm = context.getPackageManager();

    for (int i = 0; i < activitys.size(); i++) {
        ResolveInfo info = activitys.get(i);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(imageParams);
        TextView textView = new TextView(context);
        textView.setLayoutParams(txtParams);
        imageView.setImageDrawable(info.loadIcon(pm));
        textView.setText(info.loadLabel(pm));

        LinearLayout choiceItem = new LinearLayout(context);
        choiceItem.setLayoutParams(itemParams);
        choiceItem.setOrientation(LinearLayout.VERTICAL);
        choiceItem.setGravity(Gravity.CENTER);
        choiceItem.setTag(info);
        choiceItem.setOnClickListener(clickListener);

        choiceItem.addView(imageView);
        choiceItem.addView(textView);

        container.addView(choiceItem);


    }

    return root;

}

    /**
     * With true, it enables LockScreenActivity's component so the system can offer it as a home
     * handler, then opens the chooser. With false, it only shows a dialog leading to this app's
     * details page, where defaults can be cleared.
     */
    public static void startSettingActOfDefLauncher(final Context context,boolean isDefaultLauncher) {
        ComponentName cn = new ComponentName(context.getPackageName(), LockScreenActivity.class.getName());
        PackageManager pm = context.getPackageManager();
        if (isDefaultLauncher) {
            // DONT_KILL_APP keeps this process alive while the component state changes.
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            String HOME_CHOOSER_PACKAGE_NAME ;
            String HOME_CHOOSER_CLASS_NAME ;
            try {
                // 打开系统的桌面选择器
                HOME_CHOOSER_PACKAGE_NAME = "android";
                HOME_CHOOSER_CLASS_NAME = "com.android.internal.app.ResolverActivity";
                // Starts the framework ResolverActivity explicitly with a HOME intent to bring up
                // the home chooser. If that throws, the dialog below asks the user to find this
                // app and set it as the default home.
                final Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setClassName(HOME_CHOOSER_PACKAGE_NAME,
                        HOME_CHOOSER_CLASS_NAME);
                context.startActivity(i);
            } catch (final Exception e) {
                new AlertDialog.Builder(context).setMessage("请找到本应用并设为默认桌面").setCancelable(false)
                        .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                try {
                                    // A plain HOME intent may show the chooser or go to the
                                    // current default. Failing that, general settings are opened.
                                    Intent intent = new Intent(Intent. ACTION_MAIN) ;
                                    intent.addCategory(Intent .CATEGORY_HOME ) ;
                                    context.startActivity(intent) ;
                                 } catch ( Exception e){
                                    Intent intent = new Intent(Settings. ACTION_SETTINGS ) ;
                                    context.startActivity(intent) ;
                                    e.printStackTrace() ;
                                 }
                             }
                        }).create().show() ;
            }
        } else {
            // 关闭默认launcher

            new AlertDialog.Builder(context).setMessage("请找到默认设置并关闭或清除默认操作").setCancelable(false)
                    .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            try {

                                // Opens this app's details page through a "package" URI built from
                                // its own package name, falling back to general settings if that
                                // cannot start.
                                Intent intent = new Intent(Settings. ACTION_APPLICATION_DETAILS_SETTINGS) ;
                                Uri uri = Uri.fromParts("package" , context.getPackageName(), null ) ;
                                intent.setData(uri) ;
                                context.startActivity(intent) ;
                             } catch ( Exception e){
                                Intent intent = new Intent(Settings. ACTION_SETTINGS) ;
                                context.startActivity(intent) ;

                             }
                         }
                    }).create().show() ;
        }
    }
}
