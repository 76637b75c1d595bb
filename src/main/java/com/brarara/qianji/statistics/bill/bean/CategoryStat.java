/*
 * Totals for one category, filled by Gson or carried between Android components as a Parcelable.
 * It may hold a sublist of child CategoryStat entries, which are written and read recursively,
 * plus a separately accumulated selfValue. compareTo orders by sortValue from largest to smallest,
 * which is how BillStatistics sorts its category lists.
 */
package com.brarara.qianji.statistics.bill.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.dialog.CollectionUtils;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.data.model.Category;

import java.util.ArrayList;

public class CategoryStat extends BillSummary implements Comparable<CategoryStat>, Parcelable {

  @SerializedName("category")
  public Category category;
  @SerializedName("sublist")
  public ArrayList<CategoryStat> subList;
  @SerializedName("selfvalue")
  private double selfValue;

  public CategoryStat() {
  }

  /**
   * Parcelable requires this CREATOR. It is also passed to createTypedArrayList to rebuild the
   * child entries.
   */
  public static final Creator<CategoryStat> CREATOR = new Creator<CategoryStat>() {
    @Override
    public CategoryStat createFromParcel(Parcel in) {
      return new CategoryStat(in);
    }

    @Override
    public CategoryStat[] newArray(int size) {
      return new CategoryStat[size];
    }
  };

  public void addSelfValue(double v) {
    this.selfValue = this.selfValue + v;
  }

  public String getCategoryName() {
    if (this.category == null) {
      return "";
    }
    return this.category.getName();
  }

  public double getSelfvalue() {
    return this.selfValue;
  }

  public double getValue() {
    // Returns spend for a spend category and income otherwise. With a null category, isSpend() is
    // false, so income is returned.
    return isSpend() ? spend : income;
  }

  public boolean hasSubList() {
    return CollectionUtils.notEmpty(this.subList);
  }

  public boolean isIncome() {
    return this.category != null && this.category.isIncome();
  }

  public boolean isSpend() {
    return this.category != null && this.category.isSpend();
  }

  /**
   * Income wins whenever it is positive. Example: income 0 and spend 50 give 50, while income 10
   * and spend 50 give 10.
   */
  private double sortValue() {
    return income > 0 ? income : spend;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in the Parcel constructor field by field;
    // reordering either side shifts every value after it.
    dest.writeDouble(this.income);
    dest.writeDouble(this.spend);
    dest.writeDouble(this.transFee);
    dest.writeDouble(this.baoxiaoIncome);
    dest.writeInt(this.count);
    dest.writeParcelable(this.category, flags);
    dest.writeTypedList(this.subList);
    dest.writeDouble(selfValue);
  }

  protected CategoryStat(Parcel in) {
    this.income = in.readDouble();
    this.spend = in.readDouble();
    this.transFee = in.readDouble();
    this.baoxiaoIncome = in.readDouble();
    this.count = in.readInt();
    this.category = in.readParcelable(Category.class.getClassLoader());
    // Parcel writes a null list as a marker that createTypedArrayList reads back as null, so a
    // null subList survives the round trip.
    this.subList = in.createTypedArrayList(CREATOR);
    this.selfValue = in.readDouble();
  }

  @Override
  public int compareTo(CategoryStat categoryStat) {
    // The arguments are reversed to sort from largest to smallest. Example: an entry at 50 comes
    // before one at 30.
    return Double.compare(categoryStat.sortValue(), this.sortValue());
  }
}
