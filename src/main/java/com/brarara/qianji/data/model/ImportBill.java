/*
 * Extends Bill with the category, source asset and target asset names of an imported bill as read
 * by Gson, and appends the category name to the bill's titles.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.device.vendor.DateUtils;

import com.google.gson.annotations.SerializedName;

public class ImportBill extends Bill {
  public static final Parcelable.Creator<ImportBill> CREATOR = new Parcelable.Creator<ImportBill>() {
    @Override
    public ImportBill createFromParcel(Parcel source) {
      return new ImportBill(source);
    }

    @Override
    public ImportBill[] newArray(int size) {
      return new ImportBill[size];
    }
  };
  @SerializedName("catename")
  private String catename;
  @SerializedName("fromasset")
  private String fromasset;
  @SerializedName("targetasset")
  private String targetasset;

  @Override
  public String getRemarkWithDate() {
    // The result is cached on the first call, so later changes to timeInSec or remark are not
    // reflected. timeInSec * 1000L turns seconds into milliseconds in long arithmetic.
    if (remarkWithDate == null) {
      remarkWithDate = DateUtils.formatDate(timeInSec * 1000L);
      if (!TextUtils.isEmpty(remark)) {
        remarkWithDate += " " + remark;
      }
    }
    return remarkWithDate;
  }

  @Override
  public String getTitle() {
    // A base title of Food with catename Lunch gives Food-Lunch; an empty or null catename leaves
    // the base title unchanged.
    return TextUtils.isEmpty(catename) ? super.getTitle() : (super.getTitle() + "-" + catename);
  }

  @Override
  public String getTitle(boolean showCate) {
    return TextUtils.isEmpty(catename) ? super.getTitle(showCate)
        : (super.getTitle(showCate) + "-" + catename);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.catename);
  }

  /**
   * Reads catename after Bill's own fields, in the same order writeToParcel writes them.
   */
  private ImportBill(Parcel in) {
    super(in);
    this.catename = in.readString();
  }
}
