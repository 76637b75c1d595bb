/*
 * Saving plan model shared by Gson (through the @SerializedName fields and the rule adapter), by
 * SavingPlanDao (through its getters, setters and full constructor) and by Android parcels. Two
 * lazy accessors fill in display defaults: getIcon substitutes a bundled image URL for an empty
 * icon, and getPlanColor parses the hex color string once into planColorCache until setColor
 * clears it. The deposit rule is held as an object. DepositRuleConverter stores it in the database
 * as JSON text, and it is parcelled with its mode written ahead of it for
 * DepositRuleJson.fromParcel.
 */
package com.brarara.qianji.savingplan.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.savingplan.deposit.rules.DepositRule;
import com.brarara.qianji.savingplan.deposit.rules.DepositRuleJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import resource.ResourceHelper;

/**
 * Description:
 * 存钱计划
 * <p>
 */
public class SavingPlan implements Parcelable {

    @SerializedName("planid")
    private String planId;
    @SerializedName("userid")
    private String userId;
    @SerializedName("icon")
    private String icon;
    @SerializedName("name")
    private String name;
    @SerializedName("color")
    private String color;
    @SerializedName("remark")
    private String remark;
    @SerializedName("createtime")
    private long createTime;
    @SerializedName("updatetime")
    private long updateTime;
    @SerializedName("sort")
    private int sort;
    @SerializedName("currency")
    private String currency;
    @SerializedName("rule")
    @JsonAdapter(DepositRuleTypeAdapter.class)
    private DepositRule rule;
    /**
     * The initializer applies only with the no-arg constructor; the full and Parcel constructors
     * overwrite it.
     */
    @SerializedName("status")
    private int status = STATUS_ING;

    public static final int STATUS_ING = 1;
    public static final int STATUS_FINISHED = 2;

    /**
     * It is neither written to the parcel nor bound to a table column, so neither of those paths
     * carries it.
     */
    @SerializedName("transactions")
    public ArrayList<SavingTransaction> transactions;

    /**
     * Parcelled, but not stored by the DAO.
     */
    public double savedAmount;

    /**
     * Parsed form of color, filled by getPlanColor; null means the color has not been parsed yet.
     */
    public Long planColorCache;

    public SavingPlan() {
    }

    public SavingPlan(String planId, String userId, String icon, String name, String color, String remark, long createTime, long updateTime, int sort, String currency, DepositRule rule, int status) {
        this.planId = planId;
        this.userId = userId;
        this.icon = icon;
        this.name = name;
        this.color = color;
        this.remark = remark;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.sort = sort;
        this.currency = currency;
        this.rule = rule;
        this.status = status;
    }

    /**
     * Takes two epoch-second values, where zero or negative counts as absent. With both set the
     * result is "start~end", with one set it is just that date, and with neither it is null.
     */
    public static String formatDateRange(long second, long second1) {
        String start = "";
        if (second > 0) {
            start = formatDate(second);
        }
        String end = "";
        if (second1 > 0) {
            end = formatDate(second1);
        }
        if (!start.isEmpty() && !end.isEmpty()) {
            return start + "~" + end;
        }
        if (!start.isEmpty()) {
            return start;
        }
        if (!end.isEmpty()) {
            return end;
        }
        return null;
    }

    public static String formatDate(long second) {
        // Seconds are scaled to milliseconds for Date, and the pattern is rendered in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(second * 1000));
    }

    /**
     * Must read in exactly the order writeToParcel writes; the rule read relies on the mode string
     * written just before it.
     */
    public SavingPlan(Parcel in) {
        planId = in.readString();
        userId = in.readString();
        icon = in.readString();
        name = in.readString();
        color = in.readString();
        remark = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        sort = in.readInt();
        currency = in.readString();
        rule = DepositRuleJson.fromParcel(in);
        status = in.readInt();

        savedAmount = in.readDouble();
        // Presence byte: 0 means planColorCache was null; otherwise a long follows.
        if (in.readByte() == 0) {
            planColorCache = null;
        } else {
            planColorCache = in.readLong();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(planId);
        dest.writeString(userId);
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeString(color);
        dest.writeString(remark);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(sort);
        dest.writeString(currency);
        // The rule is dereferenced here, so a plan must have a rule before it is parcelled.
        dest.writeString(rule.mode.toString());
        dest.writeParcelable(rule, flags);
        dest.writeInt(status);

        dest.writeDouble(savedAmount);
        if (planColorCache == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(planColorCache);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SavingPlan> CREATOR = new Creator<SavingPlan>() {
        @Override
        public SavingPlan createFromParcel(Parcel in) {
            return new SavingPlan(in);
        }

        @Override
        public SavingPlan[] newArray(int size) {
            return new SavingPlan[size];
        }
    };

    public String getColor() {
        return color;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDateRange() {
        if (rule == null) return null;
        return formatDateRange(rule.getStartInSec(), rule.getEndInSec());
    }

    /**
     * A null or empty icon is replaced by the bundled image URL and stored back into the field, so
     * later reads and the DAO's bindValues see the replacement.
     */
    public String getIcon() {
        if (TextUtils.isEmpty(icon)) {
            icon = ResourceHelper.INSTANCE.getResUrl("cate_phone.png");
        }
        return icon;
    }

    public String getName() {
        return name;
    }

    /**
     * Parses once and caches the result. A color of any length other than 8 gets "FF" prepended
     * and stored back into color, so "3A7BFA" becomes "FF3A7BFA" and is then parsed as hex. An
     * empty or unparsable color leaves the cache null, and the fixed default value is used
     * instead.
     */
    public long getPlanColor() {
        if (planColorCache == null) {
            if (!TextUtils.isEmpty(color)) {
                if (color.length() != 8) {
                    color = "FF" + color;
                }
                try {
                    planColorCache = Long.parseLong(color, 16);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (planColorCache == null) {
                planColorCache = 4281832186L;
            }
        }
        return planColorCache;
    }

    public int getPlanColorInt() {
        // The narrowing cast keeps only the low 32 bits, so a parsed value above Integer.MAX_VALUE
        // comes out negative.
        return (int) getPlanColor();
    }

    public String getPlanId() {
        return planId;
    }

    public String getRemark() {
        return remark;
    }

    public DepositRule getRule() {
        return rule;
    }

    public int getSort() {
        return sort;
    }

    public int getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Icons whose names begin with "emoji_" count as emoji; this reads the raw field, not the
     * defaulted value from getIcon.
     */
    public boolean isEmojiIcon() {
        return icon != null && icon.startsWith("emoji_");
    }

    public void setColor(String color) {
        this.color = color;
        // Clearing the cache makes the next getPlanColor call parse the new string.
        this.planColorCache = null;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRule(DepositRule rule) {
        this.rule = rule;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Translates between DepositRule and the TEXT column used by SavingPlanDao, passing null
     * through unchanged in both directions.
     */
    public static class DepositRuleConverter {
        // 将自定义类型转换为存储在数据库中的数据
        public String convertToDatabaseValue(DepositRule meta) {
            if (meta == null) {
                return null;
            } else {
                return DepositRuleJson.toJson(meta);
            }
        }

        // 将存储在数据库中的数据转换为自定义类型
        public DepositRule convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            } else {
                return DepositRuleJson.fromJson(databaseValue);
            }
        }
    }
}
