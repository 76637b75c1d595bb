/*
 * Account profile of a user, filled by Gson from the annotated JSON keys and exposed through User2
 * and Parcelable. Several answers are derived rather than stored: isVip combines the VIP type code
 * with the current time and the start and end seconds, getRegDayCount turns the registration
 * second into whole days, isBindEmail and isBindPhone combine stored contact data with the login
 * platform, and the static helpers turn platform and VIP codes into display text through
 * FunctionUtils.getString. writeToParcel and the Parcel constructor must list the same fields in
 * the same order.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.base.account.User2;
import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;

import com.brarara.qianji.R;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;

public class User implements Parcelable, User2 {

    /**
     * VIP type codes as received in viptype; isVip treats any value below VTYPE_TRY, such as the
     * default VTYPE_NOT (-1), as not a member.
     */
    public static final int VTYPE_NOT = -1;
    public static final int VTYPE_TRY = 1;
    public static final int VTYPE_MONTH = 2;
    public static final int VTYPE_HALF_YEAR = 3;
    public static final int VTYPE_YEAR = 4;
    public static final int VTYPE_SUPER = 100;

    /**
     * Source-retention marker for ints meant to hold VTYPE codes; it lists no allowed values and
     * has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VIPTYPE {

    }

    /**
     * Login platform codes matching the platform field; the MIN/MAX aliases give the span 2..7 for
     * all platforms and 3..7 for third-party ones, and no constant here uses 4.
     */
    public static final int LOGIN_PLATFORM_PHONE = 2;
    public static final int LOGIN_PLATFORM_WEIBO = 3;
    public static final int LOGIN_PLATFORM_QQ = 5;
    public static final int LOGIN_PLATFORM_EMAIL = 6;
    public static final int LOGIN_PLATFORM_WECHAT = 7;
    public static final int DEF_PLATFORM_MIN = LOGIN_PLATFORM_PHONE;
    public static final int DEF_PLATFORM_MAX = LOGIN_PLATFORM_WECHAT;
    public static final int DEF_PLATFORM_THIRD_MIN = LOGIN_PLATFORM_WEIBO;
    public static final int DEF_PLATFORM_THIRD_MAX = LOGIN_PLATFORM_WECHAT;

    @SerializedName("id")
    protected String id;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("vipend")
    protected long vipEndInSec;
    @SerializedName("vipstart")
    protected long vipStartInSec;
    @SerializedName("viptype")
    protected int vipType = VTYPE_NOT;
    @SerializedName("weixinid")
    protected String weixinId;

    /**
     * 手机号码.
     */
    @SerializedName("phone")
    protected String phone;

    /**
     * 邮箱.
     */
    @SerializedName("email")
    protected String email;

    /**
     * 登录方式.
     * 2手机号码;3新浪微博;5QQ;6邮箱;7微信
     */
    @SerializedName("platform")
    protected int platform;

    /**
     * 注册时间.
     */
    @SerializedName("time")
    protected long regTimeInSec;

    /**
     * 已废弃.
     */
    @Deprecated
    @SerializedName("headerimg")
    protected String headerimg;

    /**
     * 已不再使用.
     */
    @Deprecated
    @SerializedName("gender")
    private int gender;

    /**
     * Gson uses this constructor when present, so vipType starts at VTYPE_NOT when the JSON has no
     * viptype.
     */
    public User() {
    }

    /**
     * Reads the eight values in the exact order writeToParcel writes them.
     */
    protected User(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.platform = in.readInt();
        this.regTimeInSec = in.readLong();
        this.headerimg = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getHeaderimg() {
        return headerimg;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * 注册到目前为止，通过当前时间计算有几天.<br>
     * <p>
     * (NOW-regTime)/86400 . 没有注册时间时返回0.<br>
     * 当前时间为毫秒，注册时间为秒.
     */
    public int getRegDayCount() {
        // A missing (0) or negative registration time gives 0 days.
        if (regTimeInSec <= 0) {
            return 0;
        }
        long nowm = System.currentTimeMillis();
        long now = nowm / 1000L;
        // Now is in milliseconds and regTimeInSec in seconds, hence the /1000; integer division
        // truncates, so 90000 s since registration gives 1 day and 86399 s gives 0.
        int cnt = (int) ((now - regTimeInSec) / 86400L);
        // A registration time later than now gives a negative count; it becomes 1 when
        // DateUtils.isSameDay puts the two instants on different days, otherwise the negative
        // value is returned.
        if (cnt < 0 && !DateUtils.isSameDay(nowm, regTimeInSec * 1000L)) {
            cnt = 1;
        }
        return cnt;
    }

    /**
     * 注册时间.
     */
    public long getRegTimeInSec() {
        return regTimeInSec;
    }

    /**
     * VIP到期时间.
     *
     * @return 秒数.
     */
    public long getVipEndInSec() {
        return vipEndInSec;
    }

    /**
     * {@link #VTYPE_NOT}--未知.<br>
     * {@link #VTYPE_TRY}--试用.<br>
     * {@link #VTYPE_MONTH}--月卡.<br>
     * {@link #VTYPE_HALF_YEAR}--半年卡.<br>
     * {@link #VTYPE_YEAR}--年卡.<br>
     * {@link #VTYPE_SUPER}.
     */
    @VIPTYPE
    public int getVipType() {
        return vipType;
    }

    public String getWeixinId() {
        return weixinId;
    }

    /**
     * 是否有绑定email或者是采用email登录.
     */
    public boolean isBindEmail() {
        // TextUtils.isEmpty treats null and "" alike, so an email login counts even when no
        // address is stored.
        return !TextUtils.isEmpty(this.email) || this.platform == LOGIN_PLATFORM_EMAIL;
    }

    /**
     * 是否有绑定手机号，或者采用手机号登录.
     */
    public boolean isBindPhone() {
        return !TextUtils.isEmpty(this.phone) || this.platform == LOGIN_PLATFORM_PHONE;
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * VIP是否在有效期内.
     */
    public boolean isVip() {
        // Codes below VTYPE_TRY are never VIP, whatever the start and end dates say.
        if (vipType < VTYPE_TRY) {
            return false;
        }
        // now is converted to seconds to match vipStartInSec and vipEndInSec; whether the bounds
        // are inclusive is up to DateUtils.isBetween.
        long now = Calendar.getInstance().getTimeInMillis() / 1000L;
        return DateUtils.isBetween(now, vipStartInSec, vipEndInSec);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeInt(this.platform);
        dest.writeLong(this.regTimeInSec);
        // always written, the Parcel constructor always reads it
        dest.writeString(this.headerimg);
    }

    /**
     * Weibo and WeChat labels come from string resources and QQ is a literal, email and phone
     * logins show the stored address or number, which may be null, and any other code, such as 0
     * or 4, gives "--".
     */
    public static String getPlatform(User user) {
        String tips;
        switch (user.platform) {
            case LOGIN_PLATFORM_WEIBO: {
                tips = FunctionUtils.getString(R.string.platform_weibo);
                break;
            }
            case LOGIN_PLATFORM_QQ: {
                tips = "QQ";
                break;
            }
            case LOGIN_PLATFORM_EMAIL: {
                tips = user.email;
                break;
            }
            case LOGIN_PLATFORM_WECHAT: {
                tips = FunctionUtils.getString(R.string.platform_wechat);
                break;
            }
            case LOGIN_PLATFORM_PHONE: {
                tips = user.phone;
                break;
            }
            default:
                tips = "--";
                break;
        }
        return tips;
    }

    /**
     * Any code not listed, including VTYPE_NOT, resolves to vip_type_default.
     */
    public static String getVipName(int vipType) {
        int res;
        switch (vipType) {
            case VTYPE_TRY:
                res = R.string.vip_type_try;
                break;
            case VTYPE_MONTH:
                res = R.string.vip_type_month;
                break;
            case VTYPE_HALF_YEAR:
                res = R.string.vip_type_half_year;
                break;
            case VTYPE_YEAR:
                res = R.string.vip_type_year;
                break;
            case VTYPE_SUPER:
                res = R.string.vip_type_super;
                break;
            default:
                res = R.string.vip_type_default;
        }
        return FunctionUtils.getString(res);
    }

    /**
     * A reset needs an email or phone channel, either bound or used as the login platform; user
     * must not be null.
     */
    public static boolean canResetPwd(User user) {
        return user.isBindEmail() || user.isBindPhone();
    }
}
