/*
 * Works out which style an activity should use and caches that style id in static state shared by
 * every caller. getTheme resolves it lazily: it reads the saved key from preferences, falls back
 * to the blue theme when the key is empty, unknown or not allowed for a non-VIP account, and
 * caches that config's style id until resetTheme clears it. applyTheme adds auto-dark on top: in
 * system night mode it forces the dark id, and once night mode ends it clears the cache so the
 * saved key is read again. switchTheme replaces the cache, can persist the key, and broadcasts
 * "theme.switch".
 */
package com.brarara.qianji.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.brarara.qianji.R;
import lib.base.core.prefs.PrefUtils;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.broadcast.BroadcastSender;

import java.util.LinkedHashMap;

public final class ThemeHelper {
    /**
     * Style id cached when auto-dark forces dark; applyTheme compares the cache with it to tell
     * that the forced dark theme is active.
     */
    public static final int DARK_THEME = 2131820849;
    private static boolean changingTheme;
    public static final ThemeHelper INSTANCE = new ThemeHelper();
    /**
     * A LinkedHashMap keeps insertion order, so values() yields the themes in the order put below,
     * which is the order ThemesActivity lists them.
     */
    private static final LinkedHashMap<String, ThemeConfig> configs;
    /**
     * -1 means nothing is resolved yet; getTheme fills it on the next call.
     */
    private static int theme;

    static {
        LinkedHashMap<String, ThemeConfig> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("theme_key_dark", new ThemeConfig("theme_key_dark", R.string.theme_name_dark, R.style.MyTheme_Dark, R.drawable.theme_preview_dark));
        linkedHashMap.put("theme_key_blue", new ThemeConfig("theme_key_blue", R.string.theme_name_blue, R.style.MyTheme_Blue, R.drawable.theme_preview_blue));
        linkedHashMap.put("theme_key_white", new ThemeConfig("theme_key_white", R.string.theme_name_white, R.style.MyTheme_White, R.drawable.theme_preview_white));
        linkedHashMap.put("theme_key_shuiqiancong", new ThemeConfig("theme_key_shuiqiancong", R.string.theme_name_shuiqiancong, R.style.MyTheme_Shuiqiancong, R.drawable.theme_preview_shuiqiancong));
        linkedHashMap.put("theme_key_tao", new ThemeConfig("theme_key_tao", R.string.theme_name_tao, R.style.MyTheme_Tao, R.drawable.theme_preview_tao));
        linkedHashMap.put("theme_key_pantone_shanhucheng", new ThemeConfig("theme_key_pantone_shanhucheng", R.string.theme_name_shanhucheng, R.style.MyTheme_PantoneShanHuHong, R.drawable.theme_preview_shanhucheng));
        linkedHashMap.put("theme_key_jingtailan", new ThemeConfig("theme_key_jingtailan", R.string.theme_name_jingtailan, R.style.MyTheme_PantoneLan, R.drawable.theme_preview_jingtailan));
        linkedHashMap.put("theme_key_gaojihui", new ThemeConfig("theme_key_gaojihui", R.string.theme_name_gaojihui, R.style.MyTheme_XiaoTan, R.drawable.theme_preview_gaojihui));
        linkedHashMap.put("theme_key_qinglv", new ThemeConfig("theme_key_qinglv", R.string.theme_name_qinglv, R.style.MyTheme_QingLv, R.drawable.theme_preview_qinglv));
        linkedHashMap.put("theme_key_lanyan", new ThemeConfig("theme_key_lanyan", R.string.theme_name_lanyan, R.style.MyTheme_LanYan, R.drawable.theme_preview_lanyan));
        linkedHashMap.put("theme_key_cangqing", new ThemeConfig("theme_key_cangqing", R.string.theme_name_cangqing, R.style.MyTheme_CangQing, R.drawable.theme_preview_cangqing));
        configs = linkedHashMap;
        theme = -1;
    }

    private ThemeHelper() {
    }

    private final boolean canUseTheme(String themeKey) {
        AccountManager accountManager = AccountManager.getInstance();
        // A VIP account may use any key; other accounts only the three keys that isFreeTheme
        // accepts.
        return accountManager.isVip() || isFreeTheme(themeKey);
    }

    private final String currentThemeKey() {
        String string = PrefUtils.getString("theme_current_key", "theme_key_blue");
        // A saved "theme_key_foo" is not in configs, so it becomes blue; a saved "theme_key_tao"
        // passes this check but becomes blue below for a non-VIP account.
        String key = (TextUtils.isEmpty(string) || !configs.containsKey(string)) ? "theme_key_blue" : string;
        return canUseTheme(key) ? key : "theme_key_blue";
    }

    // Only the theme id is cached; the key is not used.
    private final void storeTheme(String key, int themeId) {
        theme = themeId;
    }

    public final void applyTheme(Activity activity) {
        // With auto-dark on and night mode active, the dark id overrides any cached choice. With
        // auto-dark on during the day, a cached dark id is cleared so getTheme rereads the saved
        // key. With auto-dark off, the cache is left as it is.
        if (isAutoDarkTheme() && isInSystemNightMode(activity)) {
            storeTheme("theme_key_dark", DARK_THEME);
        } else if (isAutoDarkTheme() && theme == DARK_THEME) {
            resetTheme();
        }
        // Called from beforeSetContentView, so the style is applied before the layout is inflated.
        activity.setTheme(getTheme());
    }

    public final boolean getChangingTheme() {
        return changingTheme;
    }

    public final LinkedHashMap<String, ThemeConfig> getConfigs() {
        return configs;
    }

    public final int getTheme() {
        if (theme == -1) {
            String currentThemeKey = currentThemeKey();
            // Never null here, since currentThemeKey only returns keys present in configs.
            ThemeConfig themeConfig = configs.get(currentThemeKey);
            storeTheme(currentThemeKey, themeConfig.getThemeId());
        }
        return theme;
    }

    public final boolean isAutoDarkTheme() {
        // Defaults to true when the preference has never been written.
        return PrefUtils.getBoolean("theme_auto_dark", true);
    }

    public final boolean isFreeTheme(String themeKey) {
        return "theme_key_blue".equals(themeKey) || "theme_key_dark".equals(themeKey) || "theme_key_white".equals(themeKey);
    }

    public final boolean isInSystemNightMode(Activity activity) {
        Resources resources = activity.getResources();
        // Masks uiMode with the night-mode bits (Configuration.UI_MODE_NIGHT_MASK) and tests them
        // for UI_MODE_NIGHT_YES.
        return (resources.getConfiguration().uiMode & 48) == 32;
    }

    public static boolean isUsingDarkTheme(Context context) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, new int[]{com.brarara.qianji.R.attr.isDarkTheme});
        try {
            return obtainStyledAttributes.getBoolean(0, false);
        } finally {
            // Recycled in finally, so the typed array is given back even when the read throws.
            obtainStyledAttributes.recycle();
        }
    }

    public final boolean isUsingWhiteTheme(Context context) {
        // A null context gives false instead of an attribute lookup.
        if (context == null) {
            return false;
        }
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, new int[]{com.brarara.qianji.R.attr.isWhiteTheme});
        try {
            return obtainStyledAttributes.getBoolean(0, false);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    public final ThemeConfig markAutoDarkTheme(boolean autoDark, Activity activity) {
        PrefUtils.setValue("theme_auto_dark", Boolean.valueOf(autoDark));
        boolean isInSystemNightMode = isInSystemNightMode(activity);
        // With autoDark true in night mode this picks the dark config; otherwise the empty string
        // makes it fall back to the saved, allowed key. Only the preference is written here; the
        // cached id changes only when the caller passes the result to switchTheme.
        String str = (!autoDark || !isInSystemNightMode) ? "" : "theme_key_dark";
        if (TextUtils.isEmpty(str)) {
            str = currentThemeKey();
        }
        return configs.get(str);
    }

    public final void resetTheme() {
        storeTheme(null, -1);
    }

    public final void setChangingTheme(boolean changingTheme) {
        ThemeHelper.changingTheme = changingTheme;
    }

    public final boolean switchTheme(ThemeConfig themeConfig, boolean persist) {
        // Returns false with no broadcast when the key is not allowed or its id is already cached;
        // with the cache at -1 the equality check never matches.
        if (!canUseTheme(themeConfig.getKey()) || theme == themeConfig.getThemeId()) {
            return false;
        }
        storeTheme(themeConfig.getKey(), themeConfig.getThemeId());
        // With persist false (the auto-dark path) the cache changes but the saved key stays, so
        // turning auto-dark off later returns to the user's own choice.
        if (persist) {
            PrefUtils.setValue("theme_current_key", themeConfig.getKey());
        }
        BroadcastSender.sendEmptyAction("theme.switch");
        return true;
    }

    public final boolean useVipTheme() {
        // Because currentThemeKey falls back to blue for keys a non-VIP account cannot use, this
        // is true only for a VIP account whose effective key is not free.
        return !isFreeTheme(currentThemeKey());
    }
}
