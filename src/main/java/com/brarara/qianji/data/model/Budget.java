/*
 * Models one spending limit, either for a whole book (FLAG_FULL) or for a single category
 * (FLAG_CATEGORY), over a period chosen by type whose bounds are encoded in typeInfo. The nine
 * values taken by the long constructor are the stored columns. used, count, category and the two
 * category totals are filled in later for display. The factory methods stamp a new budget with the
 * current book and logged-in user. equals lets list lookups match a budget either by its key or by
 * its category, and Gson turns the object into JSON for the API and for debug logging.
 */
package com.brarara.qianji.data.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.manager.BookManager;
import app.log.Logger;

public class Budget {
  public static final int FLAG_FULL = 1;// 整体预算
  public static final int FLAG_CATEGORY = 2;// 三餐/日用 分类预算

  public static final int TYPE_MONTH = 1; // 月
  public static final int TYPE_YEAR = 2;// 年
  public static final int TYPE_DATE_RANGE = 3;// 日期范围

  /**
   * 构建typeinfo信息
   */
  public static String buildTypeInfo(int v1, int v2) {
    // Joins the two parts with a comma and drops the second when it is not positive: (7, 3) gives
    // "7,3" and (7, 0) gives "7". Any v1 of zero or below gives null.
    if (v1 > 0) {
      if (v2 > 0) {
        return v1 + "," + v2;
      }
      return v1 + "";
    }
    return null;
  }

  public static class BudgetUsed {
    public int count;
    public double used;
  }

  @SerializedName("budgetid")
  private Long budgetId;
  @SerializedName("bookid")
  private long bookId = -1;
  @SerializedName("userid")
  private String userid;
  @SerializedName("type")
  private int type = TYPE_MONTH;
  @SerializedName("typeinfo")
  private String typeInfo;
  private int flag = FLAG_CATEGORY;
  @SerializedName("cateid")
  private long categoryId = -1;
  @SerializedName("createtime")
  private long createtime;
  @SerializedName("money")
  private double money;

  //计算出的用来展示的字段
  //已消费
  @SerializedName("used")
  private double used;
  //记录次数
  @SerializedName("count")
  private int count;
  /**
   * Only newForCategory sets this; the DAO neither stores nor reads it, and toAPIJson removes it
   * from the payload.
   */
  @SerializedName("category")
  private Category category;

  //总分类限额
  @SerializedName("totalCateLimit")
  private double totalCateLimit = 0;
  //总分类已消费
  @SerializedName("totalCateUsed")
  private double totalCateUsed = 0;

  /**
   * money and createtime stay 0 and categoryId stays -1; callers set the limit afterwards with
   * setMoney.
   */
  public static Budget newForFull(int type, String typeInfo) {
    Budget budget = new Budget();
    budget.setBookId(BookManager.getInstance().getCurrentBookId());
    budget.setUserid(AccountManager.getInstance().getLoginUserID());
    budget.setType(type);
    budget.setTypeInfo(typeInfo);
    budget.setFlag(FLAG_FULL);
    return budget;
  }

  /**
   * category must be non-null because its id is read; both the id and the object are kept on the
   * budget.
   */
  public static Budget newForCategory(Category category, int type, String typeInfo) {
    Budget budget = new Budget();
    budget.setBookId(BookManager.getInstance().getCurrentBookId());
    budget.setUserid(AccountManager.getInstance().getLoginUserID());
    budget.setType(type);
    budget.setTypeInfo(typeInfo);
    budget.setFlag(FLAG_CATEGORY);
    budget.setCategoryId(category.getId());
    budget.setCategory(category);
    return budget;
  }

  public Budget(Long budgetId, long bookId, String userid, int type, String typeInfo, int flag
      , long categoryId, long createtime, double money) {
    this.budgetId = budgetId;
    this.bookId = bookId;
    this.userid = userid;
    this.type = type;
    this.typeInfo = typeInfo;
    this.flag = flag;
    this.categoryId = categoryId;
    this.createtime = createtime;
    this.money = money;
  }

  public Budget() {
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof Budget) {
      Budget budget = (Budget) obj;
      //pk相同
      if (budgetId != null && budgetId > 0 && budgetId.equals(budget.budgetId)) {
        return true;
      }
      // Without a matching positive key, the result rests on categoryId alone. Budgets with keys 5
      // and 6 but the same category compare equal, and so do two full budgets both left at
      // categoryId -1. BudgetSet.setBudgetLimit reaches this through list.contains and
      // list.remove.
      return budget.getCategoryId() == categoryId;//分类相同
    }
    return false;
  }

  public long getBookId() {
    return bookId;
  }

  public Long getBudgetId() {
    return budgetId;
  }

  public Category getCategory() {
    return category;
  }

  public long getCategoryId() {
    return categoryId;
  }

  public int getCount() {
    return count;
  }

  public long getCreatetime() {
    return createtime;
  }

  public int getFlag() {
    return flag;
  }

  /**
   * Goes negative once spending passes the limit: money 100 and used 300 give -200. BudgetSet
   * sorts on this value.
   */
  public double getLeft() {
    return money - used;
  }

  public double getMoney() {
    return money;
  }

  public double getTotalCateLimit() {
    return totalCateLimit;
  }

  public double getTotalCateUsed() {
    return totalCateUsed;
  }

  public int getType() {
    return type;
  }

  public String getTypeInfo() {
    return typeInfo;
  }

  public double getUsed() {
    return used;
  }

  public String getUserid() {
    return userid;
  }

  /**
   * 总预算是否大于分类限额之和
   */
  public boolean hasSetTotalLimit() {
    // Compares against the category sum last stored by setTotalCateUsedAndLimit: money 6000 over
    // limits summing to 4400 gives true, and both at 0 gives false.
    return money > totalCateLimit;
  }

  public boolean isCategoryBudget() {
    return flag == FLAG_CATEGORY;
  }

  public boolean isFullBudget() {
    return flag == FLAG_FULL;
  }

  public void setBookId(long bookId) {
    this.bookId = bookId;
  }

  public void setBudgetId(Long budgetId) {
    this.budgetId = budgetId;
  }

  public void setCategory(Category category) {
    this.category = category;
  }

  public void setCategoryId(long categoryId) {
    this.categoryId = categoryId;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setCreatetime(long createtime) {
    this.createtime = createtime;
  }

  public void setFlag(int flag) {
    this.flag = flag;
  }

  public void setMoney(double money) {
    this.money = money;
  }

  public void setTotalCateUsedAndLimit(double totalCateUsed, double totalCateLimit) {
    this.totalCateUsed = totalCateUsed;
    this.totalCateLimit = totalCateLimit;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setTypeInfo(String typeInfo) {
    this.typeInfo = typeInfo;
  }

  public void setUsed(double used) {
    this.used = used;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

  public JsonObject toAPIJson() {
    // Gson writes every field under its @SerializedName key, including used, count and the
    // category totals; category and createtime are then removed before sending.
    JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(this);
    jsonObject.remove("category");
    jsonObject.remove("createtime");
    return jsonObject;
  }

  @Override
  public String toString() {
    // Gives the full JSON dump only while Logger.isDebug() is true, otherwise the default
    // class-and-hash string.
    if (Logger.isDebug()) {
      return new Gson().toJson(this);
    }
    return super.toString();
  }
}
