/*
 * Reads app settings from local preferences, each stored under a key prefixed with "apiconfa_",
 * and returns a built-in fallback when the key has no value. Most accessors go through prefixKey,
 * either calling PrefUtils directly or through the private getString helper, so both paths use the
 * same prefix. Boolean switches are stored as ints and count as on only when the stored value
 * equals 1. A few methods return fixed strings without touching preferences. The bill-image host
 * is kept in a static field once a non-empty value has been read.
 */
package com.brarara.qianji.config;

import android.text.TextUtils;

import lib.base.core.prefs.PrefUtils;

public class RemoteConfig {


    /**
     * Assigned only inside getBillImageHost and never reset, so once it holds a non-empty host,
     * later preference writes for that key are not picked up.
     */
    private static String billImageHostCache;

    /**
     * Callers pass the bare name: "version" becomes "apiconfa_version". Passing an already
     * prefixed key would double the prefix.
     */
    private static String prefixKey(String key) {
        return "apiconfa_" + key;
    }

    /**
     * Hands defaultValue to PrefUtils as the fallback. Several callers pass null here, so their
     * results can be null.
     */
    private static String getString(String key, String defaultValue) {
        return PrefUtils.getString(prefixKey(key), defaultValue);
    }

    /**
     * Any stored value other than 1, for example 2, reads as off. This switch and the next default
     * to 1, so they are on when nothing is stored.
     */
    public static boolean enableQQLogin() {
        return PrefUtils.getInt(prefixKey("qq_login_enable"), 1) == 1;
    }

    public static boolean enableWeChatLogin() {
        return PrefUtils.getInt(prefixKey("wechat_login_enable"), 1) == 1;
    }

    /**
     * Unlike the two login switches above, this one defaults to 0, so it stays off until a 1 is
     * stored.
     */
    public static boolean enableWeiboLogin() {
        return PrefUtils.getInt(prefixKey("weibo_login_enable"), 0) == 1;
    }

    /**
     * Passes null as the fallback, so callers must handle a missing host.
     */
    public static String getApiHost() {
        return RemoteConfig.getString("api_host", null);
    }

    public static String getExportGuideUrl() {
        return PrefUtils.getString(prefixKey("export_guide_url"), "http://docs.bookkeeping.example/export_guide.html");
    }

    public static String getImportGuideUrl() {
        return PrefUtils.getString(prefixKey("import_guide_url_v2"), "http://docs.bookkeeping.example/other/import_guide2.html");
    }

    public static String getDataExpireGuideUrl() {
        return PrefUtils.getString(prefixKey("data_expire_guide"), "http://docs.bookkeeping.example/other/data_expire");
    }

    public static String getGuidePageUrl() {
        return RemoteConfig.getString("guide_page_url", "https://docs.bookkeeping.example");
    }

    public static String getZhaiwuGuideUrl() {
        return PrefUtils.getString(prefixKey("zhaiwu_guide"), "http://docs.bookkeeping.example/zhaiwu.html");
    }

    public static String getZhaiwuLiXiGuideUrl() {
        return PrefUtils.getString(prefixKey("zhaiwu_lixi_guide"),
                "http://docs.bookkeeping.example/zhaiwu.html#%E8%BF%98%E6%AC%BE%E5%88%A9%E6%81%AF%E6%98%AF%E4%BB%80%E4%B9%88%EF%BC%9F");
    }

    /**
     * This one and the next use null as the fallback, unlike the guide URLs above, so callers must
     * check the result before using it.
     */
    public static String getBaoxiaoGuideUrl() {
        return RemoteConfig.getString("baoxiao_guide", null);
    }

    public static String getInstalmentGuideUrl() {
        return RemoteConfig.getString("instalment_url", null);
    }

    public static String getBudgetGuideUrl() {
        return PrefUtils.getString(prefixKey("budget_guide"), "http://docs.bookkeeping.example/vip/vip_budget.html");
    }

    public static String getRepeatTaskGuideUrl() {
        return RemoteConfig.getString("repeattask_url", "http://docs.bookkeeping.example/vip/vip_repeat_task.html");
    }

    public static String getBillImageGuideUrl() {
        return RemoteConfig.getString("bill_image_guide", "http://docs.bookkeeping.example/vip/vip_bill_image.html");
    }


    public static int getConfigVersion() {
        return PrefUtils.getInt(prefixKey("version"), 0);
    }

    /**
     * The default is 1024 * 1024 * 4 = 4,194,304 bytes. The L suffix makes the product a long.
     */
    public static long getMaxImportFileSize() {
        return PrefUtils.getLong(prefixKey("max_import_file_size"), 1024 * 1024 * 4L);
    }

    public static int getMaxBillImageCount() {
        return PrefUtils.getInt(prefixKey("max_bill_image"), 6);
    }

    public static boolean getBillImageAllowBeta() {
        return PrefUtils.getInt(prefixKey("bill_image_allow_beta"), 1) == 1;
    }

    /**
     * 账单图片域名，带上了http和尾部的/
     */
    public static String getBillImageHost() {
        // A null or empty cache forces a preference read. A stored empty host is therefore read
        // again on every call instead of being kept.
        if (TextUtils.isEmpty(billImageHostCache)) {
            billImageHostCache = PrefUtils.getString(prefixKey("bill_image_host"), "http://billimg.bookkeeping.example/");
        }
        return billImageHostCache;
    }

    /**
     * 获取参数
     */
    public static String getBillImageStyle120() {
        // Fixed style suffixes returned as literals; no preference can change them.
        return "!webpsmall120";
    }

    public static String getBillImageStyleLarge() {
        return "!webporigin";
    }

    /**
     * When nothing is stored, the two limits pair up as 720 for the short edge and 1800 for the
     * long edge.
     */
    public static int getMaxBillImageShort() {
        //短边尺寸
        return PrefUtils.getInt(prefixKey("bill_image_size_short"), 720);
    }

    public static int getMaxBillImageLong() {
        //长边尺寸
        return PrefUtils.getInt(prefixKey("bill_image_size_long"), 1800);
    }

    public static String getChangeLogUrl() {
        return "http://docs.bookkeeping.example/change-log/change_log_android.html";
    }

    public static String getPrivacyPolicyUrl() {
        return RemoteConfig.getString("privacy_policy_url", "http://docs.bookkeeping.example/privacy_policy.html");
    }


    public static String getWeiboAppID() {
        return RemoteConfig.getString("weibo_app_id", null);
    }

    public static String getWeiboRedirectURL() {
        return RemoteConfig.getString("weibo_redirect_url", null);
    }

    public static String getTuCaoUrl() {
        return RemoteConfig.getString("tucao_url", "https://support.qq.com/product/YOUR_PRODUCT_ID?d-wx-push=1");
    }

    public static String getVipQuestionUrl() {
        return RemoteConfig.getString("vip_question_url", null);
    }

    public static String getVipPolicyUrl() {
        return "http://docs.bookkeeping.example/vip/vip_policy.html";
    }

    /**
     * Built from getVipPolicyUrl, so changing that URL moves this link with it. The fragment is
     * appended raw, not percent-encoded.
     */
    public static String getVipCodeGuideUrl() {
        return getVipPolicyUrl() + "#关于激活码";
    }

    public static String getBookCodeGuideUrl() {
        return "http://docs.bookkeeping.example/vip/vip_book_share.html";
    }

    public static String getMultiBookUrl() {
        return "http://docs.bookkeeping.example/vip/vip_multi_book.html";
    }

    /**
     * Same pattern as getVipCodeGuideUrl: a raw fragment is appended to getMultiBookUrl.
     */
    public static String getHideBookGuideUrl() {
        return getMultiBookUrl() + "#隐藏多账本";
    }

    public static String getHideAssetGuideUrl() {
        return "http://docs.bookkeeping.example/assets/intro.html#什么是已隐藏资产？";
    }

    /**
     * Falls back to an empty string rather than null, so callers should test for emptiness. The
     * same holds for the group number below.
     */
    public static String getQQGroupKey(){
        return RemoteConfig.getString("contact_qq_group_key","");
    }

    public static String getQQGroupNum(){
        return RemoteConfig.getString("contact_qq_group_num","");
    }
}
