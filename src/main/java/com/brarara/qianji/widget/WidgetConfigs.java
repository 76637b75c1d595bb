/*
 * Holds the launcher widget's appearance settings: background, number and description colors,
 * background alpha, corner radius and the showYue flag. Gson reads and writes it by the
 * @SerializedName keys, and Android can carry it through a Parcel. createDefault gives the
 * starting values. The corner setting is stored as a radius, and isRound and setIsRound turn it
 * into a flag. writeToParcel and the Parcel constructor must keep the same field order, or values
 * land in the wrong fields.
 */
package com.brarara.qianji.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WidgetConfigs implements Parcelable {

  /** 透明度 0-255 */
  @SerializedName("alpha")
  public int alpha;

  @SerializedName("bgColor")
  public int bgColor;

  /**
   * Only ever compared with zero. setIsRound writes 8 or 0, but any other positive radius read
   * from JSON or a Parcel still counts as round.
   */
  @SerializedName("roundradius")
  private int roundRadius = 8;

  @SerializedName("textColor")
  public int textColor;

  @SerializedName("descColor")
  public int descColor;

  @SerializedName("showYue")
  private boolean showYue;

  public static WidgetConfigs createDefault() {
    WidgetConfigs configs = new WidgetConfigs();
    configs.alpha = 64; // 25%
    configs.bgColor = 0xFF000000; // black
    configs.roundRadius = 8;
    configs.textColor = 0xFFFFFFFF; // white
    configs.descColor = 0xFFF0F0F0;
    configs.showYue = false; // 默认显示本月收支
    return configs;
  }

  public boolean isRound() {
    return roundRadius > 0;
  }

  public boolean isShowYue() {
    return showYue;
  }

  public void setIsRound(boolean round) {
    roundRadius = round ? 8 : 0;
  }

  public void setShowYue(boolean showYue) {
    this.showYue = showYue;
  }

  public static final Creator<WidgetConfigs> CREATOR =
      new Creator<WidgetConfigs>() {
        @Override
        public WidgetConfigs createFromParcel(Parcel in) {
          return new WidgetConfigs(in);
        }

        @Override
        public WidgetConfigs[] newArray(int size) {
          return new WidgetConfigs[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.alpha);
    dest.writeInt(this.bgColor);
    dest.writeInt(this.roundRadius);
    dest.writeInt(this.textColor);
    dest.writeInt(this.descColor);
    // The flag travels as an int, 1 for true, and is read back by comparing it with 1.
    dest.writeInt(showYue ? 1 : 0);
  }

  public WidgetConfigs() {}

  protected WidgetConfigs(Parcel in) {
    this.alpha = in.readInt();
    this.bgColor = in.readInt();
    this.roundRadius = in.readInt();
    this.textColor = in.readInt();
    this.descColor = in.readInt();
    this.showYue = in.readInt() == 1;
  }
}
