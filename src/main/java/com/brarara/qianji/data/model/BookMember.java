/*
 * Describes one member of a shared book as Gson reads it from JSON; BookMemberDao stores it in the
 * book_member table, and it can be passed through a Parcel. Its database key is derived from
 * bookId and userId, while equality compares only userId.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * @caution fields relation greendao
 */
public class BookMember implements Parcelable {

  @SerializedName("id")
  String userId;
  @SerializedName("name")
  String name;
  @SerializedName("avatar")
  String avatar;
  @SerializedName("bookid")
  long bookId;
  @SerializedName("viptype")
  int vipType;
  @SerializedName("vipend")
  long vipEnd;

  //===== for greendao =======
  private String primaryKey;

  //===== for greendao =======
  public BookMember(String primaryKey, String userId, String name, String avatar, long bookId, int vipType, long vipEnd) {
    this.primaryKey = primaryKey;
    this.userId = userId;
    this.name = name;
    this.avatar = avatar;
    this.bookId = bookId;
    this.vipType = vipType;
    this.vipEnd = vipEnd;
  }

  public BookMember() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one side alone misreads
   * every later field.
   */
  public BookMember(Parcel in) {
    primaryKey = in.readString();
    userId = in.readString();
    name = in.readString();
    avatar = in.readString();
    bookId = in.readLong();
    vipType = in.readInt();
    vipEnd = in.readLong();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(primaryKey);
    dest.writeString(userId);
    dest.writeString(name);
    dest.writeString(avatar);
    dest.writeLong(bookId);
    dest.writeInt(vipType);
    dest.writeLong(vipEnd);
  }

  public static final Creator<BookMember> CREATOR = new Creator<BookMember>() {
    @Override
    public BookMember createFromParcel(Parcel in) {
      return new BookMember(in);
    }

    @Override
    public BookMember[] newArray(int size) {
      return new BookMember[size];
    }
  };

  /**
   * Two members are equal when their userIds match, including when both are null, whatever book
   * they belong to.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof BookMember) {
      BookMember member = (BookMember) obj;
      return TextUtils.equals(member.userId, userId);
    }
    return false;
  }

  public String getName() {return name;}

  public String getAvatar() {return avatar;}

  public long getBookId() {return bookId;}

  public int getVipType() {return vipType;}

  public long getVipEnd() {return vipEnd;}

  public String getUserId() {return userId;}

  public void setUserId(String userId) {this.userId = userId;}

  public void setName(String name) {this.name = name;}

  public void setAvatar(String avatar) {this.avatar = avatar;}

  public void setBookId(long bookId) {this.bookId = bookId;}

  public void setVipType(int vipType) {this.vipType = vipType;}

  public void setVipEnd(long vipEnd) {this.vipEnd = vipEnd;}

  /**
   * Builds the key as bookId followed by userId; for example, book 12 and user "abc" give "12abc".
   * The stored primaryKey field is not consulted, so setPrimaryKey has no effect on this value. A
   * null userId yields text such as "12null".
   */
  public String getPrimaryKey() {
    return bookId + userId;
  }

  public void setPrimaryKey(String primaryKey) {this.primaryKey = primaryKey;}
}
