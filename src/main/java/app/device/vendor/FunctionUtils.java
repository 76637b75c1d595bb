/*
 * Static helpers used across screens and requests: resource and version lookups, market switches,
 * locale checks, keyboard and clipboard actions, login input checks, id and storage-key
 * generation. Market behaviour all derives from isGoogleMarket, fixed to false, so dialogs and web
 * pages are always allowed. Parsers here return a default (0, black, "") instead of throwing on
 * bad input. generateId keeps state shared by all threads in lastId; everything else is stateless.
 */
package app.device.vendor;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import app.base.context.AppContextHolder;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * App-wide helpers: resources, version, keyboard, clipboard, ids and simple input checks. Context-free
 * calls read the Application from AppContextHolder.
 */
public class FunctionUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Exactly 11 digits starting with 1; a leading "+" or a 10-digit string does not match.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    // Market (channel) key sent in the "mk" header and client urls.
    private static final String MARKET = "official";

    public static Context getAppContext() {
        return AppContextHolder.getApplication();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getString(int resId) {
        return getAppContext().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return getAppContext().getString(resId, args);
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getAppContext(), resId);
    }

    public static int parseColor(String color) {
        try {
            // A missing "#" is added, so "ff0000" and "#ff0000" give the same colour; null or
            // unparseable text falls to the catch and yields black.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Any lookup failure becomes null, which the version getters turn into 0 or "".
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static boolean isDebugApp(Context context) {
        // False for a null context; true only when the installed app is built debuggable.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean supportsStatusBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getMk() {
        return MARKET;
    }

    public static String getMarketKey() {
        return MARKET;
    }

    public static String getMarket() {
        return MARKET;
    }

    public static String getChannel() {
        return MARKET;
    }

    public static boolean isGoogleMarket() {
        // Fixed false, so isMarketOnly is false and canShowDialog, canShowWebPage and
        // isWebGuideEnabled are always true.
        return false;
    }

    public static boolean isMarketOnly() {
        return isGoogleMarket();
    }

    public static boolean canShowDialog() {
        return !isGoogleMarket();
    }

    public static boolean canShowWebPage() {
        return !isGoogleMarket();
    }

    public static boolean isWebGuideEnabled() {
        return canShowWebPage();
    }

    public static boolean isPrivacyAlertAtLaunch() {
        return true;
    }

    public static boolean isPrivacyAlertBeforeLogin() {
        return true;
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing or empty system id is reported as "unknown", never null.
        return TextUtils.isEmpty(id) ? "unknown" : id;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getRegion() {
        return getCountry();
    }

    public static boolean isChinese() {
        return "zh".equals(getLanguage());
    }

    public static boolean isOverseas() {
        String country = getCountry();
        // An empty country is treated as not overseas; "CN" matches in any letter case.
        return !TextUtils.isEmpty(country) && !"CN".equalsIgnoreCase(country);
    }

    public static boolean isOutCountry() {
        return isOverseas();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    public static boolean shouldRequestPermission(Activity activity) {
        // Storage is read through the system picker and the app's own dirs, which need no runtime
        // permission.
        return false;
    }

    public static void hideKeyboard(Context context) {
        // Only an Activity has a focused view and window to hide from; any other context does
        // nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        // With nothing focused the decor view still supplies a window token for the hide call.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context) {
        hideKeyboard(context);
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus is requested first because the input method shows only for a focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(Context context, View view) {
        showKeyboard(context, view);
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    public static boolean isValidLoginId(String text) {
        // The phone format is tried first, then email.
        return isPhone(text) || isEmail(text);
    }

    /**
     * Returns null for a valid phone number, else the message to show.
     */
    public static String getPhoneError(String text) {
        // Null or empty input gives the empty-input message; any other text that fails isPhone
        // gives the format message.
        if (TextUtils.isEmpty(text)) {
            return "请输入手机号";
        }
        return isPhone(text) ? null : "手机号格式不正确";
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isUrl(String url) {
        return isHttpUrl(url);
    }

    public static boolean isValidUrl(String url) {
        return isHttpUrl(url) && Uri.parse(url).getHost() != null;
    }

    /**
     * The app's own pages: the domain of its default guide urls, or this machine (stub server).
     */
    public static boolean isQianjiUrl(String url) {
        if (!isHttpUrl(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // Loopback hosts and the listed domain match exactly; the endsWith check keeps its leading
        // dot, so only true subdomains pass, not hosts that just end in the same letters.
        return host != null && (host.equals("127.0.0.1") || host.equals("localhost")
                || host.equals("bookkeeping.example") || host.endsWith(".bookkeeping.example"));
    }

    public static String formatNumber(int value) {
        // Pads 0 to 9 only: 7 gives "07", 12 gives "12", and -3 stays "-3".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    public static String formatTwoDigits(int value) {
        return formatNumber(value);
    }

    public static double parseDouble(String text) {
        try {
            // Null, empty or non-numeric text falls to the catch and yields 0; spaces around a
            // number are allowed.
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseAmount(String text) {
        // Thousands separators are dropped first, so "1,234.5" parses to 1234.5.
        return parseDouble(text == null ? null : text.replace(",", ""));
    }

    public static String encrypt(String text) {
        return StringUtils.encrypt(text);
    }

    /**
     * Last id handed out, shared by all threads so concurrent calls never get the same value.
     */
    private static final AtomicLong lastId = new AtomicLong();

    /**
     * A new local id (bill ids are longs): the time in microseconds, always above the previous one.
     */
    public static long generateId() {
        long now = System.currentTimeMillis() * 1000;
        // Ids are strictly increasing: if the clock reads 5 ms, now is 5000; a first call returns
        // 5000 and a second call in the same millisecond returns 5001.
        return lastId.updateAndGet(last -> Math.max(now, last + 1));
    }

    public static long newBillId() {
        return generateId();
    }

    public static String randomString() {
        // A UUID without dashes is 32 hex characters; the first 16 are kept.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /**
     * Storage key of an upload: prefix, then a date folder and a unique name.
     */
    public static String buildUniqueKey(String prefix) {
        String date = DateUtils.format(System.currentTimeMillis(), "yyyyMMdd");
        // The key is prefix, then the current day as yyyyMMdd, a slash, and 32 hex characters; a
        // null prefix adds nothing.
        return (prefix == null ? "" : prefix) + date + "/" + UUID.randomUUID().toString().replace("-", "");
    }

    public static String buildImageKey(String prefix) {
        // Only null gets the default folder; an empty string prefix is used as is.
        return buildUniqueKey(prefix == null ? "images/" : prefix);
    }

    public static String generateFileKey(String prefix) {
        return buildUniqueKey(prefix == null ? "headimages/" : prefix);
    }

    public static String createFileKey(String prefix) {
        return generateFileKey(prefix);
    }

    public static String getDirPath(String prefix) {
        return buildUniqueKey(prefix);
    }

    /**
     * Returns the extension with its dot, or "" when the name has none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // The dot must come after the last slash: "a/b.txt" gives ".txt", while "dir.v1/file" and
        // "file" give "".
        return dot > slash && dot >= 0 ? path.substring(dot) : "";
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public static String getAuthState() {
        return randomString();
    }

    public static boolean copyToClipboard(String text, String label, View view) {
        // Empty text copies nothing and shows no toast.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        ClipboardManager cm = (ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return false;
        }
        // A null label becomes an empty one; the success toast follows only after the clip is set.
        cm.setPrimaryClip(ClipData.newPlainText(label == null ? "" : label, text));
        ToastUtils.getInstance().showSuccess("已复制");
        return true;
    }

    public static boolean copyText(String text, String label, View view) {
        return copyToClipboard(text, label, view);
    }

    public static void shareText(String text, String title, Context context) {
        Context ctx = context == null ? getAppContext() : context;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a non-activity context needs a new task, or the system refuses
        // the start.
        if (!(ctx instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(chooser);
    }

    public static boolean openWeChat(Context context) {
        // A null launch intent means the package is not installed; a warning toast is shown and
        // nothing starts. context must be non-null.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            ToastUtils.getInstance().showWarning("未安装微信");
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Hides the keyboard an activity may leave open when it closes.
     */
    public static void unregister(Activity activity) {
        hideKeyboard(activity);
    }
}
