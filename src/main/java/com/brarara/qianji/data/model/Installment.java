/*
 * Describes an installment plan of type credit or loan: the total amount and fee, the number of
 * periods, per-period money and fee, start time, status, and extra details in InstallmentData.
 * Gson maps the fields by their serialized names, and the object travels through a Parcel in a
 * fixed field order. The static helpers split a total across totalCount periods.
 * calculateAverageValue gives a regular period's amount, and calculateLeftValue gives the one
 * period that absorbs the rounding remainder. initNew creates a blank plan starting now.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.dialog.ArithUtils;

import com.google.gson.annotations.SerializedName;

public class Installment implements Parcelable {

  public static final String FEE_TYPE_AVERAGE = "ave";
  public static final String FEE_TYPE_FIRST = "first";
  public static final String FEE_TYPE_LAST = "last";

  public static final String LEFT_TYPE_FIRST = "first";
  public static final String LEFT_TYPE_LAST = "last";
  public static final String LEFT_TYPE_ROUND_FIRST = "rndf";
  public static final String LEFT_TYPE_ROUND_LAST = "rnd";

  /**
   * Statuses below zero mark a plan that is not running normally; STATUS_OK is the only positive
   * value.
   */
  public static final int STATUS_ERROR = -3;
  public static final int STATUS_EXPIRED = -2;
  public static final int STATUS_FINISHED = -1;
  public static final int STATUS_OK = 1;

  public static final int TYPE_CREDIT = 1;
  public static final int TYPE_LOAN = 2;

  public static final Creator<Installment> CREATOR = new Creator<Installment>() {
    @Override
    public Installment createFromParcel(Parcel in) {
      return new Installment(in);
    }

    @Override
    public Installment[] newArray(int size) {
      return new Installment[size];
    }
  };
  @SerializedName("id")
  private Long dataId;
  @SerializedName("name")
  public String name;
  @SerializedName("userid")
  private String userid;
  @SerializedName("assetid")
  public long assetId;
  /**
   * Defaults to 1, which is TYPE_CREDIT.
   */
  @SerializedName("type")
  private int type = 1;
  @SerializedName("starttime")
  public long startTimeInSec;
  @SerializedName("createtime")
  private long createtimeInSec;
  @SerializedName("updatetime")
  private long updateTimeInSec;
  @SerializedName("totalcount")
  public int totalCount;
  @SerializedName("count")
  public int count;
  @SerializedName("totalmoney")
  public double totalMoney;
  @SerializedName("totalfee")
  public double totalFee = 0;
  @SerializedName("money")
  private double money;
  @SerializedName("fee")
  private double fee;
  @SerializedName("status")
  private int status;
  @SerializedName("packid")
  private long packId;
  /**
   * 1 means the plan is counted, as isInCount tests; any other value reads as not counted.
   */
  @SerializedName("incount")
  private int inCount = 1;
  @SerializedName("data")
  public InstallmentData data;

  public Installment() {
  }

  public static double calculateAverageValue(Installment installment, double totalMoney, String leftType) {
    // totalCount must be nonzero. The quotient is truncated toward zero to two decimals: 100 over
    // 3 periods is 33.333..., times 100 is 3333.33, cut to 3333, giving 33.33.
    double ave = totalMoney / installment.totalCount;
    ave = (int) (ave * 100) / 100.0d;

    // For the two rounding left types, the truncated value is replaced by ArithUtils.round2 of the
    // same quotient.
    if (Installment.LEFT_TYPE_ROUND_LAST.equals(leftType) || Installment.LEFT_TYPE_ROUND_FIRST.equals(leftType)) {
      ave = ArithUtils.round2(totalMoney / installment.totalCount);
    }

    return ave;
  }

  public static double calculateLeftValue(Installment installment, double totalMoney, String leftType) {
    double averageValue = calculateAverageValue(installment, totalMoney, leftType);
    // The remainder period gets what the other totalCount - 1 periods leave. With 100 over 3
    // periods and an average of 33.33, left is 100 - 66.66, about 33.34 in double arithmetic.
    double left = totalMoney - (averageValue * (installment.totalCount - 1));
    // When the average divides the total exactly, as 90 over 3 gives 30, the left period is set to
    // the average itself. This avoids floating-point residue from the subtraction.
    if (averageValue * installment.totalCount == totalMoney) {
      left = averageValue;
    }
    return left;
  }

  /**
   * Only data and startTimeInSec are set. The other fields keep their defaults, so type is
   * TYPE_CREDIT, inCount is 1 and totalFee is 0.
   */
  public static Installment initNew() {
    Installment installment = new Installment();
    installment.data = new InstallmentData();
    // Milliseconds divided by 1000 give the seconds unit that startTimeInSec uses.
    installment.startTimeInSec = System.currentTimeMillis() / 1000;
    return installment;
  }

  public long getAssetId() {
    return assetId;
  }

  public int getCount() {
    return count;
  }

  public long getCreatetimeInSec() {
    return createtimeInSec;
  }

  public InstallmentData getData() {
    return data;
  }

  public Long getDataId() {
    return dataId;
  }

  public double getFee() {
    return fee;
  }

  public int getInCount() {
    return inCount;
  }

  public double getMoney() {
    return money;
  }

  public double getMoneyWithFee() {
    // Sum of one period's money and fee, computed with ArithUtils.plus rather than the + operator.
    return ArithUtils.plus(money, fee);
  }

  public String getName() {
    return name;
  }

  public long getPackId() {
    return packId;
  }

  public long getStartTimeInSec() {
    return startTimeInSec;
  }

  public int getStatus() {
    return status;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public double getTotalFee() {
    return totalFee;
  }

  public double getTotalMoney() {
    return totalMoney;
  }

  public int getType() {
    return type;
  }

  public long getUpdateTimeInSec() {
    return updateTimeInSec;
  }

  public String getUserid() {
    return userid;
  }

  public boolean isInCount() {
    return this.inCount == 1;
  }

  public void setAssetId(long assetId) {
    this.assetId = assetId;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setCreatetimeInSec(long createtimeInSec) {
    this.createtimeInSec = createtimeInSec;
  }

  public void setData(InstallmentData data) {
    this.data = data;
  }

  public void setDataId(Long dataId) {
    this.dataId = dataId;
  }

  public void setFee(double fee) {
    this.fee = fee;
  }

  public void setInCount(int inCount) {
    this.inCount = inCount;
  }

  public void setMoney(double money) {
    this.money = money;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPackId(long packId) {
    this.packId = packId;
  }

  public void setStartTimeInSec(long startTimeInSec) {
    this.startTimeInSec = startTimeInSec;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  public void setTotalFee(double totalFee) {
    this.totalFee = totalFee;
  }

  public void setTotalMoney(double totalMoney) {
    this.totalMoney = totalMoney;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setUpdateTimeInSec(long updateTimeInSec) {
    this.updateTimeInSec = updateTimeInSec;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A leading byte of 0 or 1 records whether dataId is null, since writeLong cannot carry null.
    // The Parcel constructor reads this byte back before the id.
    if (dataId == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeLong(this.dataId);
    }
    dest.writeString(this.name);
    dest.writeString(this.userid);
    dest.writeLong(this.assetId);
    dest.writeInt(this.type);
    dest.writeLong(this.startTimeInSec);
    dest.writeLong(this.createtimeInSec);
    dest.writeLong(this.updateTimeInSec);
    dest.writeInt(this.totalCount);
    dest.writeInt(this.count);
    dest.writeDouble(this.totalMoney);
    dest.writeDouble(this.totalFee);
    dest.writeDouble(this.money);
    dest.writeDouble(this.fee);
    dest.writeInt(this.status);
    dest.writeLong(this.packId);
    // The field order here must match the Parcel constructor exactly. data is written with
    // writeParcelable and read back with InstallmentData's class loader.
    dest.writeParcelable(this.data, flags);
    dest.writeInt(this.inCount);
  }

  protected Installment(Parcel in) {
    if (in.readByte() == 0) {
      dataId = null;
    } else {
      dataId = in.readLong();
    }
    this.name = in.readString();
    this.userid = in.readString();
    this.assetId = in.readLong();
    this.type = in.readInt();
    this.startTimeInSec = in.readLong();
    this.createtimeInSec = in.readLong();
    this.updateTimeInSec = in.readLong();
    this.totalCount = in.readInt();
    this.count = in.readInt();
    this.totalMoney = in.readDouble();
    this.totalFee = in.readDouble();
    this.money = in.readDouble();
    this.fee = in.readDouble();
    this.status = in.readInt();
    this.packId = in.readLong();
    this.data = in.readParcelable(InstallmentData.class.getClassLoader());
    this.inCount = in.readInt();
  }

  /**
   * Sets every field directly with no defaults or checks, so type and inCount take the passed
   * values rather than 1.
   */
  public Installment(Long dataId, String name, String userid, long assetId, int type, long startTimeInSec, long createtimeInSec, long updateTimeInSec, int totalCount, int count, double totalMoney, double totalFee, double money, double fee, int status, long packId, InstallmentData data, int inCount) {
    this.dataId = dataId;
    this.name = name;
    this.userid = userid;
    this.assetId = assetId;
    this.type = type;
    this.startTimeInSec = startTimeInSec;
    this.createtimeInSec = createtimeInSec;
    this.updateTimeInSec = updateTimeInSec;
    this.totalCount = totalCount;
    this.count = count;
    this.totalMoney = totalMoney;
    this.totalFee = totalFee;
    this.money = money;
    this.fee = fee;
    this.status = status;
    this.packId = packId;
    this.data = data;
    this.inCount = inCount;
  }
}
