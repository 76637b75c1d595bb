/*
 * Static helpers that decorate URLs with version, login and market parameters, build a matching
 * user-agent fragment, start BxManageActivity, install an APK, and open a link built from a remote
 * key. Remaining helpers record and compare per-key timestamps in app-wide or per-user
 * preferences. The URL and user-agent helpers read the same version code and market key from
 * FunctionUtils.
 */
package com.brarara.qianji;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import lib.base.core.prefs.PrefUtils;
import app.device.vendor.FunctionUtils;
import app.device.vendor.StringUtils;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.baoxiao.BxManageActivity;
import com.brarara.qianji.config.RemoteConfig;

import java.io.File;

public class AppHelper {

    public static String buildClientUrl(Context context, String url) {
        // Null or empty input gives an empty string. URLs rejected by isHttpUrl or isQianjiUrl are
        // returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (!FunctionUtils.isHttpUrl(url)) {
            return url;
        }
        if (!FunctionUtils.isQianjiUrl(url)) {
            return url;
        }

        Uri uri = Uri.parse(url);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme()).authority(uri.getHost()).path(uri.getPath());
        // getQueryParameter keeps only the first value of a name, so a repeated key is copied
        // once.
        for (String key : uri.getQueryParameterNames()) {
            builder.appendQueryParameter(key, uri.getQueryParameter(key));
        }

        builder.appendQueryParameter("vc", "" + FunctionUtils.getVersionCode(context));

        String userid = AccountManager.getInstance().getLoginUserID();
        // Login parameters are added only when a user id exists. The same nowTime goes into both
        // the token and the time parameter.
        if (!TextUtils.isEmpty(userid)) {
            long nowTime = System.currentTimeMillis();
            String token = StringUtils.encrypt("<SALT_PREFIX>" + userid + "<SALT_SUFFIX>" + nowTime);
            builder.appendQueryParameter("uid", "mdzz" + userid + "fk");
            builder.appendQueryParameter("uenc", token);
            builder.appendQueryParameter("time", "" + nowTime);
        }
        builder.appendQueryParameter("os", "1");
        builder.appendQueryParameter("mk", FunctionUtils.getMarketKey());

        String frag = uri.getEncodedFragment();
        if (!TextUtils.isEmpty(frag)) {
            // The fragment is copied in encoded form so it survives the rebuild unchanged.
            builder.encodedFragment(frag);
        }

        return builder.build().toString();
    }

    public static String getWebUserAgent(Context context) {
        // For version code 120 this yields ;qjclient=qianji;qjmk=<market key>;qjvc=120; with
        // separators at both ends.
        return ";qjclient=qianji;qjmk=" + FunctionUtils.getMarketKey() + ";qjvc=" + FunctionUtils
                .getVersionCode(context) + ";";
    }


    public static void gotoBaoXiao(Context context, int fromWhere) {
        // Nothing starts when checkLogin returns false; fromWhere travels as the extra_tab extra.
        if (AccountManager.checkLogin(context)) {
            Intent intent = new Intent(context, BxManageActivity.class);
            intent.putExtra("extra_tab", fromWhere);
            context.startActivity(intent);
        }
    }

    public static void installApk(Context context, File apkFile) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity start the installer.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From API 24 a file URI may not be handed to another app, so a FileProvider content URI
        // with a read grant is used instead. The authority must match a declared provider, and the
        // file must lie within its configured paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider
                    .getUriForFile(context, "com.brarara.qianji.fileprovider", apkFile);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(installIntent);
    }

    /**
     * 加入QQ群
     */
    public static boolean joinQQGroup(Context activity) {
        try {
            String key = RemoteConfig.getQQGroupKey();
            Intent intent = new Intent();
            String formatChatQQ = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq"
                    + ".com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key;
            intent.setData(Uri.parse(formatChatQQ));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /* 关于间隔时间的处理 */
    public static boolean recordTimeApp(String key) {
        // Stores the current time under key in the app-wide store, which timeoutApp reads back.
        return PrefUtils.setAppTime(key, System.currentTimeMillis());
    }

    public static boolean recordTimeUser(String key) {
        return PrefUtils.setUserTime(key, System.currentTimeMillis());
    }

    /**
     * The time last recorded for key in the per-user store, 0 when never recorded.
     */
    public static long getTimeUser(String key) {
        return PrefUtils.getUserTime(key, 0L);
    }

    public static boolean timeoutApp(String key, long timeout) {
        // An empty key counts as timed out, and a key never recorded reads as 0. Example: recorded
        // at 1000, now 5000, timeout 3000 gives 4000 > 3000, so true. With timeout 4000 the strict
        // comparison gives false.
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        long timeThen = PrefUtils.getAppTime(key, 0L);
        return System.currentTimeMillis() - timeThen > timeout;
    }

    public static boolean timeoutUser(String key, long timeout) {
        // Same rule as timeoutApp, but read from the per-user store that recordTimeUser writes.
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        long timeThen = PrefUtils.getUserTime(key, 0L);
        return System.currentTimeMillis() - timeThen > timeout;
    }


}
