/*
 * Models one money account as a plain bean that can be filled from JSON through Gson field names,
 * from a Parcel, or from the 18-argument constructor, and that can sort itself among other
 * accounts. The kind of account is held in two ints, type and stype, and the is* predicates test
 * them against fixed codes; status holds one of the STATUS_ constants. Use data (usecount and
 * lastPayTime) can be merged into another copy of the same account through copyLoacalData, which
 * acts only when both objects share an id. Balances net of counted installments are computed on
 * demand from installList, and the stored money itself is never changed by them.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.device.vendor.DateUtils;
import app.log.Logger;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.CollectionUtils;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.asset.model.CreditInfo;
import com.brarara.qianji.asset.model.LoanInfo;

import config.BillImageConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 资金账户
 */
public class AssetAccount implements Comparable<AssetAccount>, Parcelable {

    public static final int PAY_DATE_ALERT_COUNT = 3;

    public static final int STATUS_DEFAULT = 0;//默认状态
    public static final int STATUS_ZHAIWU_FINISHED = 1;//债务已结清
    public static final int STATUS_HIDE = 2;//隐藏

    /**
     * 判断时间(秒)是否在指定月份内且不晚于付款日
     */
    public static boolean isHasPay(int paydate, long latestTime, int user_debt_loan_wrapper) {
        // A time of zero or less counts as no payment, before any calendar work.
        if (latestTime <= 0) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // latestTime is in seconds, so it is scaled to milliseconds; the calendar uses the
        // device's default time zone.
        calendar.setTimeInMillis(latestTime * 1000);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so user_debt_loan_wrapper must be zero-based too. Example:
        // a time on day 10 of month index 4, with paydate 15 and user_debt_loan_wrapper 4, gives
        // true; the same time gives false with paydate 8 or with month index 5. The year is not
        // checked.
        return day <= paydate && month == user_debt_loan_wrapper;
    }

    /**
     * Only type and stype are set; every other field keeps its default, including id -1, incount 1
     * and status 0.
     */
    public static AssetAccount newInstance(int type, int stype) {
        AssetAccount assetAccount = new AssetAccount();
        assetAccount.type = type;
        assetAccount.stype = stype;
        return assetAccount;
    }

    /**
     * Sorts the list in place: higher usecount first, then lower type, then lower stype. Accounts
     * equal on all three keys keep their relative order, because Collections.sort is stable.
     */
    public static void sortByUseCount(List<AssetAccount> assetAccountList) {
        Collections.sort(assetAccountList, new Comparator<AssetAccount>() {
            @Override
            public int compare(AssetAccount o1, AssetAccount o2) {
                if (o1.usecount == o2.usecount) {
                    if (o1.type == o2.type) {
                        return sortValue(o1.stype, o2.stype, false);
                    } else {
                        return sortValue(o1.type, o2.type, false);
                    }
                } else {
                    return sortValue(o1.usecount, o2.usecount, true);
                }
            }

            // Gives ascending order when big is false and descending order when big is true.
            // Example: n1 3 and n2 7 give -1 ascending, which puts n1 first, and 1 descending,
            // which puts n2 first.
            private int sortValue(int n1, int n2, boolean big) {
                if (n1 == n2) return 0;
                if (n1 < n2) return big ? 1 : -1;
                else return big ? -1 : 1;
            }
        });
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AssetStatus {
    }

    /**
     * Stays -1 until a database insert or a setter supplies a real id. Both equals and the DAO's
     * key methods read this field.
     */
    @SerializedName("id")
    private Long id = -1L;

    @SerializedName("userid")
    protected String userid;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("color")
    @Deprecated
    private String color;
    @SerializedName("remark")
    @Deprecated
    private String remark;
    @SerializedName("money")
    private double money;
    @SerializedName("incount")
    private int incount = 1;//0表示不计入总资产，1表示计入

    /**
     * 账户类型
     */
    @SerializedName("type")
    private int type;
    /**
     * 账户子类型
     */
    @SerializedName("stype")
    private int stype;
    @SerializedName("loan")
    private LoanInfo loanInfo;
    @SerializedName("credit")
    private CreditInfo creditInfo;

    @SerializedName("createtime")
    private long createtime;
    /**
     * Raised by addUserCount and used as the first key in sortByUseCount. copyLoacalData keeps the
     * larger value of two copies.
     */
    private int usecount;
    @SerializedName("status")
    private int status = 0;
    @SerializedName("sort")
    private int sort = 0;

    /**
     * Also exposed as a public field, so getExtra and setExtra read and write the same reference
     * as direct access.
     */
    @SerializedName("extra")
    public AssetExtra extra;

    /**
     * 最近使用时间
     */
    private long lastPayTime = 0L;

    /**
     * 分期
     */
    @SerializedName("installs")
    private List<Installment> installList;

    /**
     * 所属资产分组，空表示未分组
     */
    @SerializedName("groupid")
    public String groupId;

    /**
     * 账户币种，空表示本位币
     */
    @SerializedName("currency")
    private String currency;

    public AssetAccount() {

    }

    public void addUserCount() {
        this.usecount++;
    }

    /**
     * Merges use data from another copy of the same account. When the ids match, usecount and
     * lastPayTime each take the larger value, and nothing else changes. Example: this has usecount
     * 3 and lastPayTime 100, from has 5 and 80, and the result is 5 and 100. A null account or one
     * with a different id leaves this untouched.
     */
    public void copyLoacalData(AssetAccount from) {
        if (from == null) {
            return;
        }
        if (this.equals(from)) {
            if (from.usecount > this.usecount) {
                this.usecount = from.usecount;
            }
            if (from.lastPayTime > this.lastPayTime) {
                this.lastPayTime = from.lastPayTime;
            }
            // Logged whenever the ids match, even if neither value grew.
            Logger.log("AssetAccount", "copyLoacalData 更新 useCount " + from.usecount + " " + from.lastPayTime + " " + from.name);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AssetAccount) {
            // Equality rests on id alone. When this id is null the result is false, so such an
            // account is not equal even to itself.
            return this.id != null && this.id.equals(((AssetAccount) obj).id);
        }
        // Any object that is not an AssetAccount falls back to Object identity.
        return super.equals(obj);
    }

    @Deprecated
    public String getColor() {
        return color;
    }

    public long getCreatetime() {
        return createtime;
    }

    public CreditInfo getCreditInfo() {
        return creditInfo;
    }

    public AssetExtra getExtra() {
        return extra;
    }

    public String getIcon() {
        return icon;
    }

    public Long getId() {
        return id;
    }

    public int getIncount() {
        return incount;
    }

    public List<Installment> getInstallList() {
        return installList;
    }

    /**
     * Adds up, with ArithUtils.plus, getMoneyWithFee of each installment that is counted and whose
     * status is 1. A null or empty list gives 0.
     */
    public double getInstallMoney() {
        if (CollectionUtils.isEmpty(installList)) {
            return 0.0d;
        }

        double money = 0.0d;
        for (Installment installment : installList) {
            if (installment.isInCount()) {
                if (installment.getStatus() == 1) {
                    money = ArithUtils.plus(money, installment.getMoneyWithFee());
                }
            }
        }
        return money;
    }

    /**
     * 最近使用时间
     */
    public long getLastPayTime() {
        return lastPayTime;
    }

    public LoanInfo getLoanInfo() {
        return loanInfo;
    }

    public double getMoney() {
        return money;
    }

    /**
     * Returns money minus getInstallMoney without changing the stored money. Example: money 1000
     * with counted status-1 installments of 200 and 300 gives 500; with no installments the result
     * is money itself.
     */
    public double getMoneyWithInstalment() {
        double usedMoney = money;
        if (CollectionUtils.notEmpty(installList)) {//扣除分期的钱
            usedMoney = ArithUtils.subtract(this.money, getInstallMoney());
        }
        return usedMoney;
    }

    public String getName() {
        return name;
    }

    @Deprecated
    public String getRemark() {
        return remark;
    }

    public int getSort() {
        return sort;
    }

    public int getStatus() {
        return status;
    }

    public int getStype() {
        return stype;
    }

    public int getType() {
        return type;
    }

    public int getUsecount() {
        return usecount;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * These predicates test the raw type and stype codes; isHuaBei is the only one that checks
     * both, type 2 together with stype 22.
     */
    public boolean isCard() {
        return this.stype == 12;
    }

    public boolean isCash() {
        return this.stype == 11;
    }

    public boolean isCredit() {
        return this.type == 2;
    }

    /**
     * An account with no currency of its own keeps its money in the base currency.
     */
    public boolean isSameWithBaseCurrency() {
        return TextUtils.isEmpty(currency) || TextUtils.equals(currency, BillImageConfig.getBaseCurrency());
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isDebt() {
        return this.stype == 51;
    }

    public boolean isDebtLoan() {
        return this.type == 5;
    }

    public boolean isDebtLoanWrapper() {
        return this.type == 6;
    }

    public boolean isDebtWrapper() {
        return this.stype == 61;
    }

    public boolean isHuaBei() {
        return this.type == 2 && this.stype == 22;
    }

    public boolean isIncount() {
        return incount == 1;
    }

    public boolean isLoan() {
        return this.stype == 52;
    }

    public boolean isLoanWrapper() {
        return this.stype == 62;
    }

    public boolean isVipCard() {
        return this.stype == 34;
    }

    /**
     * 是否显示
     */
    public boolean isVisible() {
        return this.status != STATUS_HIDE;
    }

    public boolean isZhaiWuFinished() {
        return this.status == STATUS_ZHAIWU_FINISHED;
    }

    public boolean needBank() {
        return AssetType.needBank(stype);
    }


    @Deprecated
    public void setColor(String color) {
        this.color = color;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setCreditInfo(CreditInfo creditInfo) {
        this.creditInfo = creditInfo;
    }

    public void setExtra(AssetExtra extra) {
        this.extra = extra;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The boolean overload stores 1 for true and 0 for false, which matches the value isIncount
     * tests.
     */
    public void setIncount(boolean incount) {
        this.incount = incount ? 1 : 0;
    }

    /**
     * Stores the value as given, and only 1 makes isIncount true.
     */
    public void setIncount(int incount) {
        this.incount = incount;
    }

    public void setInstallList(List<Installment> installList) {
        this.installList = installList;
    }

    /**
     * 最近使用时间
     */
    public void setLastPayTime(long lastPayTime) {
        this.lastPayTime = lastPayTime;
    }

    public void setLoanInfo(LoanInfo loanInfo) {
        this.loanInfo = loanInfo;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Deprecated
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsecount(int usecount) {
        this.usecount = usecount;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        return "assetId=" + id + ";name=" + name + ";type=" + type + ";stype=" + stype + ";money=" + money;
    }

    /**
     * 切换状态
     */
    public void toggleVisible() {
        // A hidden account becomes STATUS_DEFAULT and any other status becomes hidden. As a
        // result, a finished debt that is hidden and then shown again comes back as STATUS_DEFAULT
        // rather than finished.
        if (isVisible()) {
            this.status = AssetAccount.STATUS_HIDE;
        } else this.status = AssetAccount.STATUS_DEFAULT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in AssetAccount(Parcel) field for field,
        // through groupId and currency at the end. Adding a field in only one of the two places
        // shifts every later read.
        dest.writeLong(this.id);
        dest.writeString(this.userid);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.color);
        dest.writeString(this.remark);
        dest.writeDouble(this.money);
        dest.writeInt(this.incount);
        dest.writeInt(this.type);
        dest.writeInt(this.stype);
        dest.writeParcelable(this.loanInfo, flags);
        dest.writeParcelable(this.creditInfo, flags);
        dest.writeLong(this.createtime);
        dest.writeInt(this.usecount);
        dest.writeInt(this.status);
        dest.writeInt(this.sort);
        dest.writeParcelable(this.extra, flags);
        dest.writeLong(this.lastPayTime);
        dest.writeTypedList(this.installList);
        dest.writeString(this.groupId);
        dest.writeString(this.currency);
    }

    public AssetAccount(Parcel in) {
        this.id = in.readLong();
        this.userid = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.color = in.readString();
        this.remark = in.readString();
        this.money = in.readDouble();
        this.incount = in.readInt();
        this.type = in.readInt();
        this.stype = in.readInt();
        this.loanInfo = in.readParcelable(LoanInfo.class.getClassLoader());
        this.creditInfo = in.readParcelable(CreditInfo.class.getClassLoader());
        this.createtime = in.readLong();
        this.usecount = in.readInt();
        this.status = in.readInt();
        this.sort = in.readInt();
        this.extra = in.readParcelable(AssetExtra.class.getClassLoader());
        this.lastPayTime = in.readLong();
        // createTypedArrayList pairs with writeTypedList in writeToParcel and rebuilds each
        // installment through Installment.CREATOR.
        this.installList = in.createTypedArrayList(Installment.CREATOR);
        this.groupId = in.readString();
        this.currency = in.readString();
    }

    /**
     * Used by AssetAccountDao.readEntity, with one argument per table column up to lastPayTime.
     * installList, groupId and currency are not parameters, and the DAO sets groupId and currency
     * afterwards.
     */
    public AssetAccount(Long id, String userid, String name, String icon, String color, String remark, double money, int incount, int type, int stype, LoanInfo loanInfo, CreditInfo creditInfo, long createtime, int usecount, int status, int sort, AssetExtra extra, long lastPayTime) {
        this.id = id;
        this.userid = userid;
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.remark = remark;
        this.money = money;
        this.incount = incount;
        this.type = type;
        this.stype = stype;
        this.loanInfo = loanInfo;
        this.creditInfo = creditInfo;
        this.createtime = createtime;
        this.usecount = usecount;
        this.status = status;
        this.sort = sort;
        this.extra = extra;
        this.lastPayTime = lastPayTime;
    }

    @Override
    public int compareTo(AssetAccount o) {
        // When the types match, debt/loan accounts (type 5) with the same stype are ordered by
        // loan start date, later dates first, if both dates are present. All other same-type pairs
        // are ordered by sort ascending.
        if (o.type == this.type) {

            if (o.stype == this.stype && o.isDebtLoan()) {
                LoanInfo myLoanInfo = getLoanInfo();
                LoanInfo otherLoanInfo = o.getLoanInfo();
                if (myLoanInfo != null && otherLoanInfo != null) {
                    if (!TextUtils.isEmpty(myLoanInfo.getStartdate()) && !TextUtils.isEmpty(otherLoanInfo.getStartdate())) {
                        Calendar myDate = DateUtils.parse(myLoanInfo.getStartdate());
                        Calendar otherDate = DateUtils.parse(otherLoanInfo.getStartdate());
                        // The arguments are swapped to get descending order. Example: a start date
                        // in March compared with one in January returns a negative value, so the
                        // March account sorts first.
                        return Long.compare(otherDate.getTimeInMillis(), myDate.getTimeInMillis());
                    }
                }
            }

            // Also the fallback when either LoanInfo or either start date is missing.
            return Integer.compare(this.sort, o.sort);
        } else {
            //信用卡放在最前面
            if (this.type == 2) {
                return -1;
            }
            if (o.type == 2) {
                return 1;
            }
            // Reached only when neither type is 2. Example: type 1 sorts before type 3.
            return Integer.compare(this.type, o.type);
        }
    }

    /**
     * Lets Android rebuild accounts, and arrays of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<AssetAccount> CREATOR = new Creator<AssetAccount>() {
        @Override
        public AssetAccount createFromParcel(Parcel source) {
            return new AssetAccount(source);
        }

        @Override
        public AssetAccount[] newArray(int size) {
            return new AssetAccount[size];
        }
    };


}
