/*
 * Holds the summary of an import batch as delivered in JSON. It carries per-type bill counts, the
 * account and category names the import creates or reuses, and the bills themselves. Gson fills
 * the fields by their serialized names. The object can pass through a Parcel, but the Parcel
 * carries only id, name, time, platform, the bill list and the total count.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ImportPack implements Parcelable {

  public static final Creator<ImportPack> CREATOR = new Creator<ImportPack>() {
    @Override
    public ImportPack createFromParcel(Parcel source) {
      return new ImportPack(source);
    }

    @Override
    public ImportPack[] newArray(int size) {
      return new ImportPack[size];
    }
  };
  @SerializedName("id")
  private int id;
  @SerializedName("name")
  private String name;
  @SerializedName("time")
  private long time;
  @SerializedName("platform")
  private int platform;
  @SerializedName("count")
  private int count = 0;
  @SerializedName("spend_count")
  private int spendCount;
  @SerializedName("income_count")
  private int incomeCount;
  @SerializedName("transfer_count")
  private int transferCount;
  @SerializedName("baoxiao_count")
  private int baoxiaoCount;
  @SerializedName("new_accounts")
  private ArrayList<String> newAccounts;
  @SerializedName("exist_accounts")
  private ArrayList<String> existAccounts;
  @SerializedName("new_spend_cates")
  private ArrayList<String> newSpendCates;
  @SerializedName("new_income_cates")
  private ArrayList<String> newIncomeCates;
  @SerializedName("exist_spend_cates")
  private ArrayList<String> existSpendCates;
  @SerializedName("exist_income_cates")
  private ArrayList<String> existIncomeCates;
  /**
   * The bills are ImportBill objects, so each keeps its category name when parceled through
   * ImportBill.CREATOR.
   */
  @SerializedName("billlist")
  private ArrayList<ImportBill> billList;

  /**
   * Reads fields in exactly the order writeToParcel writes them. The four per-type counts and the
   * six name lists are not in the Parcel, so after unparceling they hold zero and null.
   */
  protected ImportPack(Parcel in) {
    this.id = in.readInt();
    this.name = in.readString();
    this.time = in.readLong();
    this.platform = in.readInt();
    this.billList = in.createTypedArrayList(ImportBill.CREATOR);
    this.count = in.readInt();
  }

  public int getBaoxiaoCount() {
    return baoxiaoCount;
  }

  /**
   * Returns the internal list itself, as the other list getters do, so changes made through it
   * alter this pack.
   */
  public ArrayList<ImportBill> getBillList() {
    return billList;
  }

  public int getCount() {
    return count;
  }

  public ArrayList<String> getExistAccounts() {
    return existAccounts;
  }

  public ArrayList<String> getExistIncomeCates() {
    return existIncomeCates;
  }

  public ArrayList<String> getExistSpendCates() {
    return existSpendCates;
  }

  public int getId() {
    return id;
  }

  public int getIncomeCount() {
    return incomeCount;
  }

  public String getName() {
    return name;
  }

  public ArrayList<String> getNewAccounts() {
    return newAccounts;
  }

  public ArrayList<String> getNewIncomeCates() {
    return newIncomeCates;
  }

  public ArrayList<String> getNewSpendCates() {
    return newSpendCates;
  }

  public int getSpendCount() {
    return spendCount;
  }

  public long getTime() {
    return time;
  }

  public int getTransferCount() {
    return transferCount;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.name);
    dest.writeLong(this.time);
    dest.writeInt(this.platform);
    // writeTypedList writes each ImportBill through its own writeToParcel. The read side matches
    // it with createTypedArrayList and ImportBill.CREATOR.
    dest.writeTypedList(this.billList);
    dest.writeInt(this.count);
  }

  /**
   * Builds a pack from counts and new account names only. id, name, time, platform, the bill list
   * and the category lists stay at their defaults.
   */
  public ImportPack(int count, int spendCount, int incomeCount, int transferCount, int baoxiaoCount, ArrayList<String> newAccounts) {
    this.count = count;
    this.spendCount = spendCount;
    this.incomeCount = incomeCount;
    this.transferCount = transferCount;
    this.baoxiaoCount = baoxiaoCount;
    this.newAccounts = newAccounts;
  }
}
