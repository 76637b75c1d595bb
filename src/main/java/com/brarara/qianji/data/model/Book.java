/*
 * Models one account book, filled from the server through Gson, stored in the local user_book
 * table through BookDao, and passed between components as a Parcelable. Two ids coexist: bookId
 * identifies the book for equals and hashCode, while _id is the local row key that only the
 * database layer sets. Ownership, membership and expiry are decided by comparing userid or
 * memberId with the logged-in user held by AccountManager. The Parcel form carries only seven
 * fields, so a Book rebuilt from a Parcel has the field defaults for sort, memberCount,
 * updateTimeInSec, memberId, typename, config and _id.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.app.account.AccountManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class Book implements Parcelable {

    /**
     * isDefaultBook compares bookId with this value, and new instances start with it.
     */
    public static final long DEFAULT_BOOK_ID = -1L;

    /**
     * Same value as the type that getTypeName maps to the default book name.
     */
    private static final int TYPE_DEFAULT = -1;

    /**
     * SOURCE retention means the annotation is dropped before run time and only marks the int
     * parameter of setVisible; inside Book this name refers to this nested annotation, not the
     * BookType class of the same package.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BookType {
    }

    public static final int VISIBLE_ALL = -1;//显示全部
    public static final int VISIBLE_YES = 1;
    public static final int VISIBLE_NOT = 0;

    /**
     * Starts as DEFAULT_BOOK_ID, so a Book built with the no-arg constructor counts as the default
     * book until an id is set.
     */
    @SerializedName("bookid")
    private Long bookId = DEFAULT_BOOK_ID;
    @SerializedName("userid")
    private String userid;
    @SerializedName("name")
    private String name;
    @SerializedName("cover")
    private String cover;
    @SerializedName("createtime")
    private long createtimeInSec;
    @SerializedName("updatetime")
    private long updateTimeInSec;

    //type 1 旅行
    //type 2 装修
    //type 3 结婚
    //type 4 人情
    //type 5 出差
    //type 6 公司
    //type 7 生意
    //type -1 默认
    @SerializedName("type")
    private int type = TYPE_DEFAULT;
    @SerializedName("visible")
    private int visible = VISIBLE_YES;
    @SerializedName("sort")
    private int sort = 0;
    @SerializedName("membercount")
    private int memberCount = 1;
    @SerializedName("memberid")
    private String memberId;
    @SerializedName("typename")
    private String typename;
    // The book's month range setting (book/saveconfig); not a column of the local table.
    @SerializedName("config")
    private BookConfig config;

    /**
     * Local row key written by BookDao after insert and read back from the _id column; separate
     * from the server-side bookId.
     */
    private Long _id;

    public Book(Long bookId) {
        this.bookId = bookId;
    }

    /**
     * Builds the default book with id -1 and type -1, matching DEFAULT_BOOK_ID and TYPE_DEFAULT.
     */
    public static Book defaultBook() {
        Book book = new Book();
        book.bookId = -1L;
        book.name = "日常账本";
        book.type = -1;
        return book;
    }

    /**
     * Returns four books: the first keeps the initial bookId -1 and type -1, the other three get
     * bookId 1 with types 1, 3 and 2.
     */
    public static List<Book> generateDemoData() {
        List<Book> list = new ArrayList<>();

        Book book = new Book();
        book.setName("默认账本");
        book.setType(-1);
        list.add(book);

        book = new Book();
        book.setName("泰国旅行");
        book.setBookId(1L);
        book.cover = "http://res.example/image/jpg/headimages/demo-cover-1.jpg!headimages";
        book.setType(1);
        list.add(book);

        book = new Book();
        book.setBookId(1L);
        book.setName("结婚账薄");
        book.cover = "http://res.example/image/jpg/headimages/demo-cover-2.jpg!headimages";
        book.setType(3);
        list.add(book);

        book = new Book();
        book.setBookId(1L);
        book.setName("新房装修");
        book.cover = "http://res.example/image/jpg/headimages/demo-cover-3.jpg!headimages";
        book.setType(2);
        list.add(book);

        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True only when the user is not the owner and the logged-in user id equals memberId.
     */
    private boolean isMember() {
        return !isOwner() && TextUtils.equals(AccountManager.getInstance().getLoginUserID(), this.memberId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Two books are equal when both have the same non-null bookId; a book whose bookId is null
        // equals only itself.
        if (o instanceof Book) {
            return bookId != null && bookId.equals(((Book) o).bookId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same bookId that equals compares, so equal books land in the same hash
        // bucket; a null id hashes to 0.
        return bookId == null ? 0 : bookId.hashCode();
    }

    public Long getBookId() {
        return bookId;
    }

    public String getCover() {
        return cover;
    }

    public long getCreatetimeInSec() {
        return createtimeInSec;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    public int getType() {
        return type;
    }

    public String getTypename() {
        return typename;
    }

    public BookConfig getConfig() {
        return config;
    }

    public void setConfig(BookConfig config) {
        this.config = config;
    }

    /**
     * Null when no config was set or received.
     */
    public String getRange() {
        return config == null ? null : config.getRangeValue();
    }

    public long getUpdateTimeInSec() {
        return updateTimeInSec;
    }

    public String getUserid() {
        return userid;
    }

    public int getVisible() {
        return visible;
    }

    public Long get_id() {
        return _id;
    }

    /**
     * Compares the unboxed bookId with -1.
     */
    public boolean isDefaultBook() {
        return bookId == DEFAULT_BOOK_ID;
    }

    /**
     * Expiry needs all three: not the default book, an expired VIP state, and the logged-in user
     * as owner.
     */
    public boolean isExpired() {
        return !isDefaultBook() && AccountManager.getInstance().isVipExpired() && isOwner();
    }

    /**
     * TextUtils.equals counts two null values as equal, so a book with no userid matches a null
     * login user id.
     */
    public boolean isOwner() {
        return TextUtils.equals(AccountManager.getInstance().getLoginUserID(), userid);
    }

    /**
     * Only VISIBLE_YES counts as visible; VISIBLE_NOT and VISIBLE_ALL both give false.
     */
    public boolean isVisible() {
        return visible == VISIBLE_YES;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreatetimeInSec(long createtimeInSec) {
        this.createtimeInSec = createtimeInSec;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public void setUpdateTimeInSec(long updateTimeInSec) {
        this.updateTimeInSec = updateTimeInSec;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Maps true to VISIBLE_YES (1) and false to VISIBLE_NOT (0).
     */
    public void setVisible(boolean visible) {
        this.visible = visible ? VISIBLE_YES : VISIBLE_NOT;
    }

    /**
     * Stores the number as given, so VISIBLE_ALL (-1) can be kept here as well.
     */
    public void setVisible(@BookType int visible) {
        this.visible = visible;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        return "bookId=" + bookId + ";" +
                "name=" + name + ";" +
                "cover=" + cover;
    }

    /**
     * Anything other than VISIBLE_YES becomes VISIBLE_YES; for example VISIBLE_ALL (-1) toggles to
     * 1, and a second toggle gives 0.
     */
    public void toggleVisible() {
        if (this.visible == VISIBLE_YES) {
            this.visible = VISIBLE_NOT;
        } else {
            this.visible = VISIBLE_YES;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven fields in the order the Parcel constructor reads them.
        dest.writeLong(this.bookId);
        dest.writeString(this.userid);
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeLong(this.createtimeInSec);
        dest.writeInt(this.type);
        dest.writeInt(this.visible);
    }

    /**
     * Fields not read here keep their initializers: sort 0, memberCount 1, the rest null or 0.
     */
    protected Book(Parcel in) {
        this.bookId = in.readLong();
        this.userid = in.readString();
        this.name = in.readString();
        this.cover = in.readString();
        this.createtimeInSec = in.readLong();
        this.type = in.readInt();
        this.visible = in.readInt();
    }

    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel source) {
            return new Book(source);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    public Book() {
    }

    /**
     * Takes every value of the other copy of this book but the local row id.
     */
    public void copy(Book from) {
        // config is not copied either, so the target keeps its own range setting.
        this.bookId = from.bookId;
        this.userid = from.userid;
        this.name = from.name;
        this.cover = from.cover;
        this.createtimeInSec = from.createtimeInSec;
        this.updateTimeInSec = from.updateTimeInSec;
        this.type = from.type;
        this.visible = from.visible;
        this.sort = from.sort;
        this.memberCount = from.memberCount;
        this.memberId = from.memberId;
        this.typename = from.typename;
    }

    /**
     * Argument order follows the column order 0 to 12 that BookDao.readEntity passes.
     */
    public Book(Long _id, Long bookId, String userid, String name, String cover, long createtimeInSec, long updateTimeInSec, int type, int visible, int sort, int memberCount, String memberId, String typename) {
        this._id = _id;
        this.bookId = bookId;
        this.userid = userid;
        this.name = name;
        this.cover = cover;
        this.createtimeInSec = createtimeInSec;
        this.updateTimeInSec = updateTimeInSec;
        this.type = type;
        this.visible = visible;
        this.sort = sort;
        this.memberCount = memberCount;
        this.memberId = memberId;
        this.typename = typename;
    }

    /**
     * Maps types -1 to 7 to a book name; type 0 breaks out of the switch and, like any unlisted
     * value, gets the same fallback name.
     */
    @Deprecated
    public static String getTypeName(int type) {
        switch (type) {
            case -1:
                return "日常账本";
            case 0:
                break;
            case 1:
                return "旅行账本";
            case 2:
                return "装修账本";
            case 3:
                return "结婚账本";
            case 4:
                return "人情账本";
            case 5:
                return "出差账本";
            case 6:
                return "公司账本";
            case 7:
                return "生意账本";
        }
        return "其它账本";
    }
}
