/*
 * Holds one asset group: its id, owner, name and sort weight. It is serialized by Gson under the
 * annotated field names and passed between Android components as a Parcelable. The accounts in the
 * group live only in memory: subList is transient, is not parcelled, and stays null until
 * addAssets fills it. Equality is decided by groupId alone.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AssetGroup implements Parcelable {
  public static final Creator<AssetGroup> CREATOR = new Creator<AssetGroup>() {
    @Override // android.os.Parcelable.Creator
    public AssetGroup createFromParcel(Parcel source) {
      return new AssetGroup(source);
    }

    @Override // android.os.Parcelable.Creator
    public AssetGroup[] newArray(int size) {
      return new AssetGroup[size];
    }
  };
  @SerializedName("groupid")
  public String groupId;
  @SerializedName("userid")
  protected String userId;
  @SerializedName("name")
  private String name;
  @SerializedName("sort")
  private int sort;
  private transient ArrayList<AssetAccount> subList;

  /**
   * Read order must match writeToParcel: groupId, userId, name, sort. subList is not restored and
   * stays null.
   */
  public AssetGroup(Parcel parcel) {
    this.sort = 500;
    this.groupId = parcel.readString();
    this.userId = parcel.readString();
    this.name = parcel.readString();
    this.sort = parcel.readInt();
  }

  public AssetGroup(String groupid, String userid, String name, int sort) {
    this.groupId = groupid;
    this.userId = userid;
    this.name = name;
    this.sort = sort;
  }

  /**
   * 500 is the sort value a group gets when none is given.
   */
  public AssetGroup() {
    this.sort = 500;
  }

  @Override // android.os.Parcelable
  public int describeContents() {
    return 0;
  }

  /**
   * Replaces the contents rather than appending, because existing accounts are cleared first.
   * Always returns true.
   */
  public boolean addAssets(List<AssetAccount> assets) {
    if (this.subList == null) {
      this.subList = new ArrayList<>();
    }
    this.subList.clear();
    this.subList.addAll(assets);
    return true;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Null until addAssets has been called at least once.
   */
  public ArrayList<AssetAccount> getSubList() {
    return this.subList;
  }

  /**
   * ArrayList.remove drops only the first element equal to the argument. Returns false when no
   * list exists yet.
   */
  public boolean removeAsset(AssetAccount assetAccount) {
    if (this.subList != null) {
      return this.subList.remove(assetAccount);
    }
    return false;
  }

  @Override // android.os.Parcelable
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.groupId);
    parcel.writeString(this.userId);
    parcel.writeString(this.name);
    parcel.writeInt(this.sort);
  }

  @Override // java.lang.Object
  public boolean equals(Object obj) {
    // A group whose groupId is null equals nothing, not even itself.
    return (obj instanceof AssetGroup) && this.groupId != null
        && TextUtils.equals(this.groupId, ((AssetGroup) obj).groupId);
  }

  public String getGroupId() {
    return this.groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getUserId() {
    return this.userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public int getSort() {
    return this.sort;
  }

  public void setSort(int sort) {
    this.sort = sort;
  }
}
