package android.didikee.donate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for the donate library's Alipay helper, which no package registry serves: written
 * from MainActivity's calls only. It asks the PackageManager for the Alipay app and opens it
 * with a VIEW intent that carries the pay code.
 */
public class AlipayDonate {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean hasInstalledAlipayClient(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean startAlipayClient(Activity activity, String payCode) {
        String qrCode = Uri.encode("https://qr.alipay.com/" + payCode);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + qrCode));
        intent.setPackage(ALIPAY_PACKAGE);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
