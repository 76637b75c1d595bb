/*
 * Caches the current user in memory and mirrors the user and token in shared preferences under two
 * keys. The first getCurrentUser reads and parses the stored text once, guarded by loaded. Login,
 * update and logout write through with commit and return whether the write succeeded.
 */
package app.base.lib.account;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.base.AppPreferences;
import app.base.account.AccountSession;
import app.base.account.User2;

/**
 * Keeps the logged-in user and token in the app preferences, so the login survives restarts. The
 * subclass turns the user into text and back.
 */
public abstract class BaseAccountKeeper<T extends User2> implements AccountSession<T> {

    private static final String KEY_ACCOUNT = "account_keep_info";
    private static final String KEY_TOKEN = "account_keep_token";

    private T currentUser;
    private boolean loaded;

    public abstract String convertAccountToKeepInfo(T account);

    public abstract T parseAccountFromKeepInfo(String keepInfo);

    private SharedPreferences prefs() {
        return AppPreferences.getAppPreferences();
    }

    @Override
    public synchronized boolean onLogin(T user, String token) {
        if (user == null) {
            return false;
        }
        currentUser = user;
        loaded = true;
        // commit writes synchronously, so the returned flag reflects what was stored. The
        // in-memory user changes even if the write fails.
        return prefs().edit().putString(KEY_ACCOUNT, convertAccountToKeepInfo(user)).putString(KEY_TOKEN, token).commit();
    }

    @Override
    public synchronized boolean updateToken(String token) {
        return prefs().edit().putString(KEY_TOKEN, token).commit();
    }

    @Override
    public synchronized boolean onLogout() {
        currentUser = null;
        // loaded stays true, so a later getCurrentUser returns null instead of reading preferences
        // again.
        loaded = true;
        return prefs().edit().remove(KEY_ACCOUNT).remove(KEY_TOKEN).commit();
    }

    @Override
    public String getUserToken() {
        // Read straight from preferences on every call rather than cached, and without the lock.
        return prefs().getString(KEY_TOKEN, null);
    }

    @Override
    public synchronized T getCurrentUser() {
        if (!loaded) {
            loaded = true;
            String info = prefs().getString(KEY_ACCOUNT, null);
            if (!TextUtils.isEmpty(info)) {
                try {
                    currentUser = parseAccountFromKeepInfo(info);
                } catch (Exception e) {
                    // Text that cannot be parsed leaves no user, and loaded stops any further
                    // attempt until the next login.
                    currentUser = null;
                }
            }
        }
        return currentUser;
    }

    /**
     * Saves new details of the logged-in user; false when nobody is logged in.
     */
    @Override
    public synchronized boolean onUpdate(T user) {
        // getCurrentUser runs first, so a stored login that has not been loaded yet still counts.
        if (user == null || getCurrentUser() == null) {
            return false;
        }
        currentUser = user;
        return prefs().edit().putString(KEY_ACCOUNT, convertAccountToKeepInfo(user)).commit();
    }
}
