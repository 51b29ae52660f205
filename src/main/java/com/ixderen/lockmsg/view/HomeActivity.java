/*
 * Acts as a home-screen activity that forwards either to the lock screen or to a launcher the user
 * picked earlier. When the isLockShow flag in App is set, it starts LockScreenActivity. Otherwise
 * it launches the saved defPkg and defHomeClass pair. If no pair is saved, it lists the device's
 * other home activities in a dialog. Tapping an entry starts that launcher and saves it for later
 * launches, and dismissing the dialog finishes this activity.
 */
package com.ixderen.lockmsg.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderen.lockmsg.App;
import com.ixderen.lockmsg.R;
import com.ixderen.lockmsg.utils.CommonUtils;
import com.ixderen.lockmsg.utils.UmSdk;

import java.util.Iterator;
import java.util.List;

public class HomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().alpha = 1.0f;
		if (App.getThiz().get("isLockShow", false)){
			LockScreenActivity.start(this);
		}
		else{
			String defHomeClass = App.getThiz().getAppData().getString("defHomeClass", null);
			if (!TextUtils.isEmpty(defHomeClass)){
				// finish comes before the launch so this activity does not stay behind the
				// launcher. defPkg is read unchecked because the click handler below always saves
				// it together with defHomeClass.
				finish();
				String defPkg = App.getThiz().getAppData().getString("defPkg", null);
				Intent intent = new Intent();
				intent.setClassName(defPkg, defHomeClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// The saved home app is gone: forget it and start again, which shows the chooser.
					App.getThiz().getAppData().edit().remove("defHomeClass").remove("defPkg").apply();
					startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				return;
			}
			// Queries every activity that answers the home intent, and that list includes this
			// activity.
			Intent mIntent = new Intent(Intent.ACTION_MAIN);
			mIntent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> activitys = getPackageManager().queryIntentActivities(mIntent, 0);
			String androidPkg = "com.android.settings";
			// Drops this activity and any entry from the settings package, so the dialog offers
			// only other launchers.
			for (Iterator<ResolveInfo> it = activitys.iterator();it.hasNext();){
				ResolveInfo item = it.next();
				if (item.activityInfo.name.equals(getClass().getName()))
					it.remove();
				if (androidPkg.equals(item.activityInfo.packageName))
					it.remove();
			}
			// The dialog is built through CommonUtils.runOnUI with a delay argument of 100, and it
			// uses the filtered activitys list captured here.
			CommonUtils.runOnUI(new Runnable() {
				@Override
				public void run() {
					final Dialog dialog = new Dialog(HomeActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
					dialog.setContentView(makeChoiceViews(activitys, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each choice view carries its ResolveInfo as its tag, set in
							// makeChoiceViews, so the click knows which launcher to start.
							ResolveInfo info = (ResolveInfo) v.getTag();
							Intent intent = new Intent();
					/*
					 * 设置需要打开的包名和类名 ，并开启新的任务栈
					 * */
							intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							dialog.dismiss();
							// With both keys saved, the next onCreate skips the chooser and
							// launches this launcher directly.
							App.getThiz().getAppData().edit().putString("defHomeClass", info.activityInfo.name).apply();
							App.getThiz().getAppData().edit().putString("defPkg", info.activityInfo.packageName).apply();
						}
					}));
					// A cancel also dismisses the dialog, so the dismiss listener finishes the
					// activity whether or not a launcher was chosen.
					dialog.setCancelable(true);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
					dialog.show();
				}
			}, 100);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmSdk.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmSdk.onResume(this);
	}

	/**
	 * Builds the chooser from the choice_home layout. The first child of ll_container serves as a
	 * template: its item, icon and label layout params are taken before the container is emptied.
	 * Each new item reuses those same params objects and holds an icon and a label for one
	 * ResolveInfo.
	 */
	private View makeChoiceViews(List<ResolveInfo> infos, View.OnClickListener listener){
		LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.choice_home, null, false);

		LinearLayout container = (LinearLayout) root.findViewById(R.id.ll_container);

		LinearLayout item = (LinearLayout) container.getChildAt(0);

		LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) item.getLayoutParams();
		LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams) item.getChildAt(0).getLayoutParams();
		LinearLayout.LayoutParams txtLayoutParams = (LinearLayout.LayoutParams) item.getChildAt(1).getLayoutParams();

		container.removeAllViews();

		// Sets the root's second child to four fifths of the screen width. For example, a 1080 px
		// screen gives 1080 - 216 = 864 px.
		root.getChildAt(1).getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().widthPixels / 5;

		PackageManager pm = getPackageManager();
		for (int i = 0; i < infos.size(); i++){
			ResolveInfo info = infos.get(i);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(imgLayoutParams);
			TextView textView = new TextView(this);
			textView.setLayoutParams(txtLayoutParams);
			imageView.setImageDrawable(info.loadIcon(pm));
			textView.setText(info.loadLabel(pm));
			LinearLayout choiceItem = new LinearLayout(this);
			choiceItem.setLayoutParams(itemParams);
			choiceItem.setOrientation(LinearLayout.VERTICAL);
			choiceItem.setGravity(Gravity.CENTER);
			choiceItem.setTag(info);
			choiceItem.setOnClickListener(listener);

			choiceItem.addView(imageView);
			choiceItem.addView(textView);
			container.addView(choiceItem);
		}
		return root;
	}
}
