/*
 * Works out, builds and saves the image URL shown in the app header, and picks random default
 * avatars. getHeaderImageUrl reads different sources depending on login state and falls back to
 * DEFAULT_HEADER_IMAGE. updateHeaderImage writes to the store that matches the current login
 * state, then broadcasts a header-image action so listeners can reload. isQQInstall scans the
 * installed packages for three fixed package names.
 */
package com.brarara.qianji.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import lib.base.core.prefs.PrefUtils;
import app.log.Logger;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.config.UserSwitch;

import java.util.List;
import java.util.Random;

public class HeaderImageUtils {

    public static final String DEFAULT_HEADER_IMAGE = "http://res.app.example/headerimages2/default-header.jpg!headerimages2";

    /**
     * Wraps a stored image name in the image host prefix and style suffix. There is no encoding or
     * null check, so a null image gives a URL containing the text null.
     */
    public static String buildHeaderImageUrl(String image) {
        String rs = "http://img.app.example/" + image + "!headimages";
        return rs;
    }

    /**
     * Picks uniformly from one of two fixed lists: thirteen entries when forDay is true, nine
     * otherwise. Each call uses a new Random, so repeated calls can return the same URL.
     */
    public static String getDefaultAvatar(boolean forDay) {
        String[] avatars;
        if (forDay) {
            avatars = new String[]{
                    "https://wx4.sinaimg.cn/mw600/006qkfXVly1fy33a6rvrsj30sg0sg0v2.jpg",
                    "https://wx2.sinaimg.cn/mw600/0065eEzjly1fy1ha89n42j30sg0sg790.jpg",
                    "https://wx4.sinaimg.cn/mw600/006qkfXVly1fy1ehx0c6aj30sg0sgmyg.jpg",
                    "https://wx2.sinaimg.cn/mw600/006qkfXVly1fy0qhgtwtnj30c80c4jra.jpg",
                    "https://wx3.sinaimg.cn/mw600/813d3d07ly1fxxv8bi5v7j20e80e8gmj.jpg",
                    "https://wx4.sinaimg.cn/mw600/007pKJL3gy1fxyfdncz8zj30hs0hsmya.jpg",
                    "https://wx2.sinaimg.cn/mw600/006qkfXVly1fxwwv1mkw5j30sg0sg0uc.jpg",
                    "https://wx4.sinaimg.cn/mw600/006KHCimgy1fxwd2qrz8bj30zk1aoe6n.jpg",
                    "https://wx2.sinaimg.cn/mw600/6a321dd9gy1fxw7qig25hj20qo0zktgv.jpg",
                    "https://wx3.sinaimg.cn/mw600/005NPKculy1fxvnxhl7vbj30u00u07f2.jpg",
                    "https://wx2.sinaimg.cn/mw600/006vPruIgy1fy2q0fdqrzj32bc2bcdt8.jpg",
                    "https://wx4.sinaimg.cn/mw600/bd1a1bacgy1fy21sdoduoj215o15o47m.jpg",
                    "https://wx2.sinaimg.cn/mw600/411d5de9gy1fy20bm6aj6j20hs0hsjsv.jpg"};
        } else {
            avatars = new String[]{
                    "https://wx4.sinaimg.cn/mw600/9caf1feely1fy0ar7f1zgj20go0goq5a.jpg",
                    "https://wx4.sinaimg.cn/mw600/d0e331bbgy1fy1irovmmkj20u00u0tf0.jpg",
                    "https://wx2.sinaimg.cn/mw600/006Iom8tly1fxzrp51is7j31hc1hcqb2.jpg",
                    "https://wx4.sinaimg.cn/mw600/006qkfXVly1fxw06j5xcpj30sg0sg762.jpg",
                    "https://wx3.sinaimg.cn/mw600/0079tacvly1fxvlu0flgfj30u00u0dof.jpg",
                    "https://wx4.sinaimg.cn/mw600/006SE7jsgy1fxujh469hwj30hs0hsq3d.jpg",
                    "https://wx2.sinaimg.cn/mw600/005BbC4Ely1fy3jjw6d80j30u00u077y.jpg",
                    "https://wx1.sinaimg.cn/mw600/006ccTpvly1fy2ngs2q9wj30m80m875i.jpg",
                    "https://wx2.sinaimg.cn/mw600/006lhHU3ly1fy493bqazrj30jg0lwq4u.jpg"};
        }
        int index = new Random().nextInt(avatars.length);
        return avatars[index];
    }

    /**
     * A logged-in user gets the first non-empty value of three sources in order: the current
     * book's cover, the saved header image setting, then the user's own header image. A logged-out
     * user gets the preference value, which defaults to DEFAULT_HEADER_IMAGE when it is unset.
     */
    public static String getHeaderImageUrl() {
        String image = null;
        User user = AccountManager.getInstance().getLoginUser();
        if (user != null) {
            image = BookManager.getInstance().getCurrentBook().getCover();
            if (TextUtils.isEmpty(image)) {
                image = UserSwitch.getHeaderImg();
            }
            if (TextUtils.isEmpty(image)) {
                image = user.getHeaderimg();
            }
        } else {
            image = PrefUtils.getString("pref_user_header_image", DEFAULT_HEADER_IMAGE);
        }
        // An empty value or the marker "--" falls back to the default, so the result is never null
        // or empty. For example, a logged-in user whose three sources are all empty gets
        // DEFAULT_HEADER_IMAGE.
        if (TextUtils.isEmpty(image) || TextUtils.equals(image, "--")) {
            image = DEFAULT_HEADER_IMAGE;
        }
        return image;
    }

    /**
     * Only a null or empty header counts as closed, so no value returned by getHeaderImageUrl
     * counts as closed.
     */
    public static boolean isCloseHeaderImage(String header) {
        return TextUtils.isEmpty(header);
    }

    /**
     * Returns true at the first package name that matches any of the three names. The timing log
     * is reached only when no name matched. Any exception during the lookup gives false.
     */
    public static boolean isQQInstall(Context context) {
        try {
            long time = System.currentTimeMillis();
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    String packageName = packageInfo.packageName;
                    if (packageName.equals("com.tencent.mobileqq") ||
                            packageName.equals("com.tencent.mobileqqi") ||
                            packageName.equals("com.tencent.tim")) {
                        return true;
                    }
                }
            }
            Logger.log("AppUtils", "isQQInstall time " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //更新封面图片
    public static void updateHeaderImage(String image) {
        // Matches the read paths in getHeaderImageUrl. Logged-in users save to the user setting,
        // and others save to the same preference key that is read when logged out. Because the
        // book cover is checked first, a logged-in user's saved image shows only when the current
        // book has no cover.
        if (AccountManager.getInstance().isLogin()) {
            UserSwitch.saveHeaderImg(image);
        } else {
            PrefUtils.putValue("pref_user_header_image", image);
        }
        // The broadcast is sent after either write, so receivers that read the header in response
        // see the new value.
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.theme.header_image");
    }
}
