/*
 * Holds one deposit of a saving plan, either a saved record or a planned entry produced by a
 * deposit rule, and carries it in three forms: Gson JSON under the serialized names, Android
 * parcels through writeToParcel and the Parcel constructor, and database rows through
 * SavingTransactionDao keyed on transId. The two transient fields hold in-memory data that is left
 * out of both JSON and parcels. A planned entry from newScheduleTransaction has empty ids, which
 * is how hasRecord tells it apart from a saved one.
 */
package com.brarara.qianji.savingplan.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.data.model.Bill;

public class SavingTransaction implements Parcelable {

    /**
     * Java transient makes Gson skip this field, and writeToParcel does not write it either, so
     * after JSON or a parcel round trip the bound bill is null on the receiving side.
     */
    public transient Bill bindBill;
    public transient Double totalAmount;//总金额

    @SerializedName("transid")
    private String transId;
    @SerializedName("planid")
    private String planId;
    @SerializedName("userid")
    private String userId;
    @SerializedName("amount")
    private double amount;
    /**
     * Seconds since the epoch, not milliseconds; the deposit rules multiply by 1000 before handing
     * the value to Calendar.
     */
    @SerializedName("time")
    private long timeInSec;
    @SerializedName("remark")
    private String remark;
    //绑定账单ID
    @SerializedName("billid")
    private long billId = -1;

    public SavingTransaction(String transId, String planId, String userId, double amount, long timeInSec, String remark, long billId) {
        this.transId = transId;
        this.planId = planId;
        this.userId = userId;
        this.amount = amount;
        this.timeInSec = timeInSec;
        this.remark = remark;
        this.billId = billId;
    }

    /**
     * Leaves billId at its default of -1, meaning no bound bill; deleteByPlan in the DAO only
     * treats ids above 0 as bills.
     */
    public SavingTransaction() {
    }

    /**
     * Builds a planned, unsaved deposit: the empty transId, planId and userId make hasRecord
     * return false, and a null remark with billId -1 means no bill is bound. The deposit rules
     * call this once per scheduled deposit.
     */
    public static SavingTransaction newScheduleTransaction(double amount, long timeInSec) {
        return new SavingTransaction("", "", "", amount, timeInSec, null, -1);
    }

    public static final Creator<SavingTransaction> CREATOR = new Creator<SavingTransaction>() {
        @Override
        public SavingTransaction createFromParcel(Parcel in) {
            return new SavingTransaction(in);
        }

        @Override
        public SavingTransaction[] newArray(int size) {
            return new SavingTransaction[size];
        }
    };

    public double getAmount() {
        return amount;
    }

    public long getBillId() {
        return billId;
    }

    public Bill getBindBill() {
        return bindBill;
    }

    public String getPlanId() {
        return planId;
    }

    public String getRemark() {
        return remark;
    }

    public long getTimeInSec() {
        return timeInSec;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public String getTransId() {
        return transId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Example: an entry from newScheduleTransaction has transId "" and gives false; only a
     * non-empty id gives true.
     */
    public boolean hasRecord() {
        return transId != null && !transId.isEmpty();
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public void setBindBill(Bill bindBill) {
        this.bindBill = bindBill;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTimeInSec(long timeInSec) {
        this.timeInSec = timeInSec;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order on one
     * side without the other shifts every later value.
     */
    public SavingTransaction(Parcel in) {
        this.transId = in.readString();
        this.planId = in.readString();
        this.userId = in.readString();
        this.amount = in.readDouble();
        this.timeInSec = in.readLong();
        this.remark = in.readString();
        this.billId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.transId);
        dest.writeString(this.planId);
        dest.writeString(this.userId);
        dest.writeDouble(this.amount);
        dest.writeLong(this.timeInSec);
        dest.writeString(this.remark);
        dest.writeLong(this.billId);
    }

    /**
     * Same table name as SavingTransactionDao.TABLENAME; PRIMARY_KEY equals the JSON name of
     * transId, while the DAO's key column is TRANS_ID.
     */
    public static final String TABLE_NAME = "saving_transaction";
    public static final String PRIMARY_KEY = "transid";
}
