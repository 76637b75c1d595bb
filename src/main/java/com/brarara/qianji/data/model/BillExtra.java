/*
 * Holds the extra values attached to one bill: baoxiao state and amounts, transfer and installment
 * fees, currency data, flag bits, tag ids, and the links between refund or baoxiao bills and their
 * source bill. Gson maps the private fields through their SerializedName keys, while the public
 * link fields carry no annotation. Instances cross Android components as a Parcelable, so
 * writeToParcel and the Parcel constructor list all fourteen fields in the same order with
 * matching types. A new field has to be added at the same position in both, or every later value
 * is read into the wrong field.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class BillExtra implements Parcelable {

    /**
     * Kept as 1 or 0 by setBaoXiao; isBaoxiaoed treats only the value 1 as true, so any other
     * stored number reads as false.
     */
    @SerializedName("baoxiaoed")
    private int baoxiaoed;

    /**
     * 报销的时间
     */
    @SerializedName("baoxiaotime")
    private long baoxiaotimeInSec;

    /**
     * 报销的金额
     */
    @SerializedName("baoxiaov")
    private double baoxiaoMoney = -1;


    @SerializedName("baoxiaoasset")
    @Deprecated
    private long baoxiaoasset = -1;//不再使用


    /**
     * 转账手续费
     */
    @SerializedName("transfee")
    private double transfee = 0;

    /**
     * 分期的手续费
     */
    @SerializedName("fee")
    private double fee = 0;

    /**
     * 多币种金额
     */
    @SerializedName("curr")
    private CurrencyExtra curr;

    /**
     * 账单标记, one bit each (BillFlagDialog's flags)
     */
    @SerializedName("flag")
    private int flag;

    /**
     * 标签id
     */
    @SerializedName("tags")
    private ArrayList<String> tags;

    /**
     * Refunds and reimbursements as linked bills: a source bill maps the id of each refund or
     * reimbursed-income bill to its amount (refundBillIdOld: the one refund bill of the older
     * form); such a sub bill names its source.
     */
    public HashMap<Long, Double> refundExtras;
    public long refundBillIdOld;
    public HashMap<Long, Double> baoxiaoExtras;
    public long refundSourceBillId;
    public long baoxiaoSourceBillId;

    public BillExtra() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the two map fields come
     * back through Java deserialization, hence the unchecked casts.
     */
    protected BillExtra(Parcel in) {
        baoxiaoed = in.readInt();
        baoxiaotimeInSec = in.readLong();
        baoxiaoMoney = in.readDouble();
        baoxiaoasset = in.readLong();
        transfee = in.readDouble();
        fee = in.readDouble();
        // The CurrencyExtra class loader lets the Parcel rebuild the nested currency object.
        curr = in.readParcelable(CurrencyExtra.class.getClassLoader());
        flag = in.readInt();
        // Pairs with writeStringList, so a null tag list is written as a null marker and comes
        // back as null rather than an empty list.
        tags = in.createStringArrayList();
        refundExtras = (HashMap<Long, Double>) in.readSerializable();
        refundBillIdOld = in.readLong();
        baoxiaoExtras = (HashMap<Long, Double>) in.readSerializable();
        refundSourceBillId = in.readLong();
        baoxiaoSourceBillId = in.readLong();
    }

    /**
     * Sets (on) or clears one flag bit of flags.
     */
    public static int markFlag(int flags, int bit, boolean on) {
        // Example: flags 0b0101 with bit 0b0010 on gives 0b0111; flags 0b0101 with bit 0b0100 off
        // gives 0b0001. Only the bits set in bit change.
        return on ? flags | bit : flags & ~bit;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    @Deprecated
    public long getBaoXiaoAssetId() {
        return baoxiaoasset;
    }

    public double getBaoxiaoMoney() {
        return baoxiaoMoney;
    }

    public long getBaoxiaotimeInSec() {
        return baoxiaotimeInSec;
    }

    public double getInstallmentFee() {
        return fee;
    }

    public CurrencyExtra getCurrencyExtra() {
        return curr;
    }

    public double getTransfee() {
        return transfee;
    }

    public boolean isBaoxiaoed() {
        return baoxiaoed == 1;
    }

    /**
     * Marking sets the time to the current epoch seconds (milliseconds divided by 1000,
     * truncated); unmarking resets it to 0, so the time is non-zero only while the flag is set.
     */
    public void setBaoXiao(boolean value) {
        this.baoxiaoed = value ? 1 : 0;
        if (value) {
            this.baoxiaotimeInSec = System.currentTimeMillis() / 1000;
        } else {
            this.baoxiaotimeInSec = 0;
        }
    }

    public void setBaoxiaoMoney(double baoxiaoMoney) {
        this.baoxiaoMoney = baoxiaoMoney;
    }

    public void setTransfee(double transfee) {
        this.transfee = transfee;
    }

    @Override
    public String toString() {
        // Shows only the four baoxiao and fee values; the fees, currency, flags, tags and links do
        // not appear.
        return "baoxiaoed=" + baoxiaoed + ";" +
                "baoxiaotimeInSec=" + baoxiaotimeInSec + ";" +
                "baoxiaov=" + (baoxiaoMoney) + ";" +
                "transfee="+transfee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor.
        dest.writeInt(baoxiaoed);
        dest.writeLong(baoxiaotimeInSec);
        dest.writeDouble(baoxiaoMoney);
        dest.writeLong(baoxiaoasset);
        dest.writeDouble(transfee);
        dest.writeDouble(fee);
        dest.writeParcelable(curr, flags);
        dest.writeInt(flag);
        dest.writeStringList(tags);
        // HashMap is Serializable, so each map is stored whole through Java serialization, and a
        // null map is read back as null.
        dest.writeSerializable(refundExtras);
        dest.writeLong(refundBillIdOld);
        dest.writeSerializable(baoxiaoExtras);
        dest.writeLong(refundSourceBillId);
        dest.writeLong(baoxiaoSourceBillId);
    }

    /**
     * Used by Parcel to rebuild BillExtra objects and arrays of them.
     */
    public static final Creator<BillExtra> CREATOR = new Creator<BillExtra>() {
        @Override
        public BillExtra createFromParcel(Parcel in) {
            return new BillExtra(in);
        }

        @Override
        public BillExtra[] newArray(int size) {
            return new BillExtra[size];
        }
    };

}
