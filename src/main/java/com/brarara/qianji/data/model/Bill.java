/*
 * Models one bookkeeping record (amount, type code, time, account ids, category and an extra
 * object) and holds the static helpers that turn a type code into a label, a colour, an export
 * row, or a choice of which id field stores a debt account. A bill moves between Android
 * components as a Parcel, to the server as Gson JSON whose status decides delete or update, and in
 * from the database through the long constructor. Display strings for the amount and for the date
 * plus remark are built lazily and cached. Reimbursement, refund, fee, flag, tag and currency data
 * live in the extra, which setters create only when there is something to store.
 */
package com.brarara.qianji.data.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.sync.SyncItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * compareTo sorts newest first, while TimeComparator sorts oldest first, so pick the one that fits
 * the list being built.
 */
public class Bill implements Comparable<Bill>, Parcelable, UnProguard, SyncItem {
    /**
     * 账单状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillStatus {
    }

    /**
     * sync_is_delete reads STATUS_DELETE and sync_is_update reads STATUS_NOT_SYNC. A new field
     * starts at STATUS_OK, but newInstance starts at STATUS_NOT_SYNC so the bill is sent.
     */
    public static final int STATUS_DELETE = 0;
    public static final int STATUS_OK = 1;
    public static final int STATUS_NOT_SYNC = 2;

    /**
     * 账单类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillType {
    }

    /**
     * ALL is only a label value in getTypeString(int) and is never given to a stored bill by the
     * code here.
     */
    public static final int ALL = -1;//所有类型
    public static final int SPEND = 0;//支出
    public static final int INCOME = 1;//收入
    public static final int TRANSFER = 2;//转账
    public static final int CREDIT_HUANKUAN = 3;//信用账户还款
    public static final int ZHAIWU_SHOUKUAN = 4;//债务账户收款
    public static final int BAOXIAO = 5;//报销
    public static final int ZHAIWU_DEBT = 6;//欠别人钱
    public static final int ZHAIWU_LOAN = 7;//别人欠我钱
    public static final int ZHAIWU_HUANKUAN = 9;//债务账户还款
    public static final int ZHAIWU_LIXI_SPEND = 10;//债务账户利息支出
    public static final int ZHAIWU_LIXI_INCOME = 11;//债务账户利息收入


    /**
     * setRemark cuts any longer remark to this many characters. A 150-character remark keeps its
     * first 100.
     */
    public static final int MAX_REMARK_LENGTH = 100;

    /**
     * 分隔账户转账使用的符号
     */
    public static final String ACCOUNT_CONNECT = "->";

    /**
     * 账单来源是后台定时任务
     */
    private static final int BILL_PLATFORM_REPEAT_TASK = 120;
    /**
     * isFromRepeatTask treats this older platform value as a repeat task only when importPackId is
     * above a fixed threshold.
     */
    private static final int BILL_PLATFORM_REPEAT_TASK_OLD = 1;
    /**
     * showPlatform checks this value alongside the repeat-task values.
     */
    public static final int BILL_PLATFORM_INSTALLMENT = 111 + 10;//分期任务

    /**
     * Rebuilds a bill through the Parcel constructor, which must read fields in the same order
     * that writeToParcel writes them.
     */
    public static final Creator<Bill> CREATOR = new Creator<Bill>() {
        @Override
        public Bill createFromParcel(Parcel in) {
            return new Bill(in);
        }

        @Override
        public Bill[] newArray(int size) {
            return new Bill[size];
        }
    };

    /**
     * The nine headings line up, column by column, with both arrays returned by toExportCsv.
     */
    public static String[] getCsvTitle() {
        return new String[]{"ID", "时间", "分类", "类型", "金额", "账户1", "账户2", "备注", "账单图片"};
    }

    /**
     * The key is "qj" followed by the bill id. The type label comes without the category but with
     * the numbered debt wording. remark and images are added only when they are non-empty. A bill
     * with no category gets the literal "其它" here, while the CSV export uses the string resource
     * instead.
     */
    public static JsonObject toExportJson(Bill bill) {
        if (bill == null) {
            return null;
        }
        JsonObject object = new JsonObject();
        object.addProperty("key", "qj" + bill.billid);
        // timeInSec holds seconds, so it is multiplied by 1000 to give the milliseconds the
        // formatter takes.
        object.addProperty("date", DateUtils.formatDateTime(bill.timeInSec * 1000));
        object.addProperty("category", bill.category != null ? bill.category.getName() : "其它");
        object.addProperty("type", getTypeString(bill, false, true));
        object.addProperty("money", bill.money);
        if (!TextUtils.isEmpty(bill.remark)) {
            object.addProperty("remark", bill.remark);
        }
        if (CollectionUtils.notEmpty(bill.images)) {
            object.add("images", prepareExportImages(bill.images));
        }
        return object;
    }

    /**
     * 账单转换为csv格式
     *
     * @param bill
     * @return
     */
    public static String[] toExportCsv(Bill bill) {
        if (bill == null) {
            return null;
        }

        // A null category falls back to the localized "other" string resource.
        String categoryName = bill.category != null ? bill.category.getName() : FunctionUtils.getString(R.string.category_other);
        JsonArray images = prepareExportImages(bill.images);
        // Transfers fill the two account columns with fromact and targetact. Every other type puts
        // descinfo in the first account column and null in the second. Images go in as a JSON
        // array string of large URLs, or null when there are none.
        return bill.isTransfer() ? new String[]{
                "qj" + bill.billid,
                DateUtils.formatDateTime(bill.timeInSec * 1000),
                categoryName,
                getTypeString(bill, false, true),
                "" + bill.money,
                bill.fromact, bill.targetact,
                !TextUtils.isEmpty(bill.remark) ? bill.remark : "",
                images != null ? images.toString() : null
        } : new String[]{
                "qj" + bill.billid,
                DateUtils.formatDateTime(bill.timeInSec * 1000),
                categoryName,
                getTypeString(bill, false, true),
                "" + bill.money,
                bill.getDescinfo(),
                null,//目标账户
                !TextUtils.isEmpty(bill.remark) ? bill.remark : "",
                images != null ? images.toString() : null
        };
    }

    /**
     * Returns null rather than an empty array, so callers can leave the images out or write null.
     */
    private static JsonArray prepareExportImages(ArrayList<String> images) {
        if (CollectionUtils.isEmpty(images)) {
            return null;
        }
        JsonArray array = new JsonArray();
        for (String img : images) {
            array.add(parseLargeImage(img));
        }
        return array;
    }

    /**
     * A value that already is a URL is returned unchanged. A bare key gets the RemoteConfig host
     * in front and the large or 120 style suffix after it. A null or empty value gives "".
     */
    private static String getImageUrl(String image, boolean isLarge) {
        if (TextUtils.isEmpty(image)) {
            return "";
        }
        if (FunctionUtils.isUrl(image)) {
            return image;
        }
        return RemoteConfig.getBillImageHost() + image + (isLarge ? RemoteConfig.getBillImageStyleLarge() : RemoteConfig.getBillImageStyle120());
    }

    public static String parseLargeImage(String image) {
        return getImageUrl(image, true);
    }

    public static String parseSmallImage(String image) {
        return getImageUrl(image, false);
    }

    /**
     * Only six codes have a label here. Every debt code and any unknown value falls through to the
     * "none" string.
     */
    public static String getTypeString(@BillType int type) {
        switch (type) {
            case ALL:
                return FunctionUtils.getString(R.string.all);
            case SPEND:
                return FunctionUtils.getString(R.string.spend);
            case INCOME:
                return FunctionUtils.getString(R.string.income);
            case TRANSFER:
                return FunctionUtils.getString(R.string.transfer);
            case CREDIT_HUANKUAN:
                return FunctionUtils.getString(R.string.action_credit_huankuan);
            case BAOXIAO:
                return FunctionUtils.getString(R.string.baoxiao);
        }
        return FunctionUtils.getString(R.string.none);
    }

    /**
     * Transfer, credit repayment and the six debt codes ignore withCate. withNo picks the
     * "_with_no" resource variant, except for credit repayment. For the other types, withCate with
     * a category returns the category name, prefixed "报销·" for reimbursement. For example, SPEND
     * with category "餐饮" gives "餐饮" when withCate is true and the spend label when it is false.
     */
    private static String getTypeString(Bill bill, boolean withCate, boolean withNo) {
        switch (bill.type) {
            case TRANSFER:
                return FunctionUtils.getString(R.string.transfer);
            case CREDIT_HUANKUAN:
                return FunctionUtils.getString(R.string.action_credit_huankuan);
            case ZHAIWU_HUANKUAN:
                return FunctionUtils.getString(withNo ? R.string.book_bill_zhaiwu_hk_with_no : R.string.action_credit_huankuan);
            case ZHAIWU_SHOUKUAN:
                return FunctionUtils.getString(withNo ? R.string.book_bill_zhaiwu_sk_with_no : R.string.book_bill_zhaiwu_sk);
            case ZHAIWU_DEBT:
                return FunctionUtils.getString(withNo ? R.string.book_bill_zhaiwu_debt_with_no : R.string.book_bill_zhaiwu_out);
            case ZHAIWU_LOAN:
                return FunctionUtils.getString(withNo ? R.string.book_bill_zhaiwu_loan_with_no : R.string.book_bill_zhaiwu_in);
            case ZHAIWU_LIXI_SPEND:
                return FunctionUtils.getString(withNo ? R.string.book_bill_zhaiwu_lixi_spend_with_no : R.string.book_bill_zhaiwu_lixi_spend);
            case ZHAIWU_LIXI_INCOME:
                return FunctionUtils.getString(withNo ? R.string.book_bill_zhaiwu_lixi_income_with_no : R.string.book_bill_zhaiwu_lixi_income);
        }
        if (withCate && bill.category != null) {
            return bill.type == BAOXIAO ? FunctionUtils.getString(R.string.baoxiao) + "·" + bill.category.getName() : bill.category.getName();
        }
        return bill.type == SPEND ? FunctionUtils.getString(R.string.spend) :
                (bill.type == INCOME ? FunctionUtils.getString(R.string.income) :
                        (bill.type == BAOXIAO ? FunctionUtils.getString(R.string.baoxiao) : FunctionUtils.getString(R.string.none)));
    }

    /**
     * 根据账单类型，返回文字的颜色
     *
     * @param ctx
     * @param bill
     * @return
     */
    public static int getMoneyColor(Context ctx, Bill bill) {
        // The checks run in order: reimbursement first, then spend including interest spend,
        // income including interest income, loan, debt, and the title text colour for everything
        // else.
        return bill.isBaoXiao() ? ThemeColors.getColorBaoxiao(ctx) : (
                bill.isAllSpend() ? ThemeColors.getSpendColor() : (
                        bill.isAllIncome() ? ThemeColors.getIncomeColor() : (
                                bill.isZhaiwuLoan() ? ThemeColors.getLoanColor() : (
                                        bill.isZhaiwuDebt() ? ThemeColors.getDebtColor() : ThemeColors.getColorTextTitle(ctx)
                                )
                        )
                )
        );
    }

    /**
     * Uses the same mapping as getMoneyColor but takes a bare type code, so no Bill object is
     * needed.
     */
    public static int getMoneyColorByType(Context ctx, int type) {
        return type == BAOXIAO ? ThemeColors.getColorBaoxiao(ctx) : (
                type == Bill.SPEND || type == Bill.ZHAIWU_LIXI_SPEND ? ThemeColors.getSpendColor() :
                        (type == Bill.INCOME || type == Bill.ZHAIWU_LIXI_INCOME ? ThemeColors.getIncomeColor() :
                                (type == Bill.ZHAIWU_LOAN ? ThemeColors.getLoanColor() :
                                        (type == Bill.ZHAIWU_DEBT ? ThemeColors.getDebtColor() : ThemeColors.getColorTextTitle(ctx))))
        );
    }

    public static boolean isDebtRecord(int type) {
        return type == Bill.ZHAIWU_DEBT;
    }

    /**
     * Sorts oldest first, the opposite of compareTo.
     */
    public static class TimeComparator implements Comparator<Bill> {
        @Override
        public int compare(Bill bill1, Bill bill2) {
            return Long.compare(bill1.timeInSec, bill2.timeInSec);
        }
    }

    /**
     * Lists the six debt-account codes. setBookId gives every one of them book id -1.
     */
    public static boolean isZhaiwuType(int type) {
        return type == Bill.ZHAIWU_SHOUKUAN || type == Bill.ZHAIWU_DEBT || type == Bill.ZHAIWU_LOAN ||
                type == Bill.ZHAIWU_HUANKUAN || type == Bill.ZHAIWU_LIXI_SPEND || type == Bill.ZHAIWU_LIXI_INCOME;
    }

    /**
     * Debt bills stay outside any book, so setBookId stores -1 for these types.
     */
    private static boolean notSupportBookId(int type) {
        return isZhaiwuType(type);
    }

    /**
     * 获取一个新的账单
     *
     * @param type
     * @param remark
     * @param money
     * @param timeInSec
     * @param images
     * @return
     */
    public static Bill newInstance(int type, String remark, double money, long timeInSec, ArrayList<String> images) {
        // Fills the id, the logged-in user and NOT_SYNC status. Type is set before setBookId runs,
        // because setBookId reads it to drop the book id for debt types.
        Bill bill = new Bill();
        bill.billid = FunctionUtils.generateId();
        bill.userid = AccountManager.getInstance().getLoginUserID();
        bill.timeInSec = timeInSec;
        bill.type = type;
        bill.remark = remark;
        bill.money = money;
        bill.status = STATUS_NOT_SYNC;
        bill.images = images;
        // Update time and creation time start equal to the current second.
        bill.updateTimeInSec = bill.createtimeInSec = DateUtils.currentTimeInSec();//记录创建时间

        //bookId
        bill.setBookId(BookManager.getInstance().getCurrentBookId());
        return bill;
    }

    //债务账户借钱/还钱/支出

    /**
     * 设置账单和债务账户的关系 借还或者支出
     *
     * @param bill
     * @param account
     */
    public static void setZhaiwuCurrentAsset(Bill bill, AssetAccount account) {
        // A null account is stored as -1, the same value that marks "no account" in the id fields.
        long assetId = account != null ? account.getId() : -1;
        // Principal debt types keep the debt account in assetid, while interest types keep it in
        // fromid. Any other type is left unchanged.
        if (bill.isZhaiWuHuanKuan() || bill.isZhaiWuShouKuan() || bill.isZhaiwuDebt() || bill.isZhaiwuLoan()) {
            bill.assetid = assetId;
        } else if (bill.isZhaiWuLiXiSpend() || bill.isZhaiWuLiXiIncome()) {
            bill.fromid = assetId;
        }
    }

    /**
     * 获取账单和债务账户的关系 借还或者支出
     *
     * @param bill
     * @return
     */
    public static long getZhaiwuCurrentAssetId(Bill bill) {
        // Reads the field that setZhaiwuCurrentAsset writes for each type, and returns -1 for
        // non-debt types.
        if (bill.isZhaiWuHuanKuan() || bill.isZhaiWuShouKuan() || bill.isZhaiwuDebt() || bill.isZhaiwuLoan()) {
            return bill.assetid;
        } else if (bill.isZhaiWuLiXiSpend() || bill.isZhaiWuLiXiIncome()) {
            return bill.fromid;
        }
        return -1;
    }

    //债务账户借钱/还钱/支出

    /**
     * 账单和债务账户的关联时，需要关联到对方账户
     *
     * @param bill
     * @param account
     */
    public static void setZhaiwuAboutAsset(Bill bill, AssetAccount account) {
        // Each debt type stores its counterpart account in a field its debt account does not use.
        // Repayment uses fromid, collection uses targetid, interest uses assetid, borrowing uses
        // targetid and lending uses fromid. For example, an interest-spend bill holds the debt
        // account in fromid and the paying account in assetid.
        long assetId = account != null ? account.getId() : -1;
        if (bill.isZhaiWuHuanKuan()) {
            bill.fromid = assetId;
        } else if (bill.isZhaiWuShouKuan()) {
            bill.targetid = assetId;
        } else if (bill.isZhaiWuLiXiSpend() || bill.isZhaiWuLiXiIncome()) {
            bill.assetid = assetId;
        } else if (bill.isZhaiwuDebt()) {
            bill.targetid = assetId;
        } else if (bill.isZhaiwuLoan()) {
            bill.fromid = assetId;
        }
    }

    /**
     * Mirrors setZhaiwuAboutAsset field for field, and returns -1 for non-debt types.
     */
    public static long getZhaiwuAboutAssetId(Bill bill) {
        if (bill.isZhaiWuHuanKuan()) {
            return bill.fromid;
        } else if (bill.isZhaiWuShouKuan()) {
            return bill.targetid;
        } else if (bill.isZhaiWuLiXiSpend() || bill.isZhaiWuLiXiIncome()) {
            return bill.assetid;
        } else if (bill.isZhaiwuDebt()) {
            return bill.targetid;
        } else if (bill.isZhaiwuLoan()) {
            return bill.fromid;
        }
        return -1;
    }

    /**
     * The id used by equals, hashCode, sync_get_id and the "qj" export key.
     */
    @SerializedName("id")
    private long billid;

    @SerializedName("userid")
    protected String userid;

    /**
     * Seconds since the epoch. The formatting code multiplies it by 1000.
     */
    @SerializedName("time")
    public long timeInSec;

    /**
     * One of the type constants above. Many helpers branch on it, and setBookId reads it.
     */
    @SerializedName("type")
    private int type;

    @SerializedName("remark")
    protected String remark;

    /**
     * Stored without the transfer fee. Fees and reimbursed amounts come from the extra.
     */
    @SerializedName("money")
    private double money;

    /**
     * 标识账单在本地的数据增改情况
     * {@link BillStatus}
     */
    @SerializedName("status")
    private int status = STATUS_OK;

    /**
     * Kept in step with category by setCategory. Only this id survives toSyncJson.
     */
    @SerializedName("cateid")
    private long categoryId;

    /**
     * Image keys or full URLs. getImageUrl expands bare keys.
     */
    @SerializedName("images")
    private ArrayList<String> images;

    @SerializedName("updatetime")
    private long updateTimeInSec;

    @SerializedName("createtime")
    private long createtimeInSec;

    /**
     * 0 marks a bill entered by hand, which is what isEditable tests. The repeat-task and
     * installment values drive showPlatform.
     */
    @SerializedName("platform")
    private int platform;

    /**
     * -1 means no account. Which role each of assetid, fromid and targetid plays depends on the
     * type, as the debt helpers above show.
     */
    @SerializedName("assetid")
    private long assetid = -1;

    @SerializedName("fromid")
    private long fromid = -1;

    /**
     * For transfers this is the receiving account. For reimbursed bills, markBaoXiao stores the
     * reimbursing account here.
     */
    @SerializedName("targetid")
    private long targetid = -1;

    /**
     * 用于记录一些特殊的数据 比如 报销
     */
    @SerializedName("extra")
    private BillExtra extra;

    /**
     * Free account text. setTransferAsset writes "from->target" using ACCOUNT_CONNECT, and the CSV
     * export puts it in the first account column.
     */
    @Deprecated
    @SerializedName("descinfo")
    public String descinfo;

    /**
     * toSyncJson strips this object, so the server receives only cateid.
     */
    @SerializedName("category")
    private Category category;

    /**
     * 记录这条账单所属的账本id
     */
    @SerializedName("bookid")
    private long bookId = -1;

    /**
     * 导入账单使用 记录这些账单属于哪次导入
     */
    @SerializedName("packid")
    protected long importPackId;

    /**
     * 不需要同步
     */
    @Expose(serialize = false, deserialize = false)
    @Deprecated
    private int paytype;

    /**
     * 用户名
     */
    @SerializedName("username")
    private String username;

    /**
     * 非数据库字段
     */
    //是否是同天的最后一笔账单
    public transient boolean isLastInGroup = false;
    //账单所属分组标识在列表中的下标
    public transient int groupPos;

    /**
     * 对于转账 fromid 的备注
     */
    @SerializedName("fromact")
    protected String fromact;
    /**
     * 对于转账 targetid 的备注
     */
    @SerializedName("targetact")
    protected String targetact;

    /**
     * 格式化后的时间+remark
     */
    protected transient String remarkWithDate = null;
    /**
     * 格式化后的金额
     */
    private transient CharSequence moneyStr;

    /**
     * Boxed so it can be null. It is not written to the Parcel.
     */
    private Long _id;//数据库唯一标识

    /**
     * Transient, so it is neither parceled nor synced. Only bookId persists.
     */
    private transient Book book;

    /**
     * 获取账单所有支出的类型
     *
     * @return
     */
    public static int[] getAllSpendTypes() {
        // Returns a new array on each call, so callers may change it.
        return new int[]{Bill.SPEND, Bill.ZHAIWU_LIXI_SPEND};
    }

    /**
     * 如果是转账类型 需要包含hk ,非转账类型 不能包含
     *
     * @param type
     * @return
     */
    public static boolean isAllTransfer(int type) {
        // Both codes get the fee-aware display in getMoneyStr and count for canUseCoupont.
        return type == Bill.TRANSFER || type == Bill.CREDIT_HUANKUAN;
    }

    /**
     * These three types take a category, so needCategory delegates here.
     */
    public static boolean isBillType(int type) {
        return type ==Bill.SPEND || type == Bill.INCOME || type == Bill.BAOXIAO;
    }

    /**
     * 支持报销类型的账单
     *
     * @param type
     * @return
     */
    public static boolean isSupportBaoxiaoType(int type) {
        return type == Bill.SPEND;
    }

    /**
     * 需要选择分类的类型: spend, income and reimbursement
     */
    public static boolean needCategory(int type) {
        return isBillType(type);
    }

    public static boolean needCategory(Bill bill) {
        return needCategory(bill.getType());
    }

    /**
     * The category type (Category: 0 spending, 1 income) a bill type takes its categories from;
     * reimbursement bills take spending categories.
     */
    public static int getRealCategoryType(int type) {
        // For example, BAOXIAO (5) maps to SPEND (0) and INCOME maps to INCOME. Every other code,
        // transfers included, also gives SPEND.
        return type == Bill.INCOME ? Bill.INCOME : Bill.SPEND;
    }

    /**
     * A bill another member wrote in a shared book.
     */
    public static boolean isOtherUserBill(Bill bill) {
        // TextUtils.equals accepts nulls, so a bill with a null userid counts as another user's
        // whenever the login id is non-null.
        return !TextUtils.equals(bill.getUserid(), AccountManager.getInstance().getLoginUserID());
    }

    /**
     * 借入或借出的账单
     */
    public static boolean isAllDebtLoanBill(Bill bill) {
        return bill.getType() == Bill.ZHAIWU_DEBT || bill.getType() == Bill.ZHAIWU_LOAN;
    }

    /**
     * 可以使用优惠(负的手续费)的类型: spend and transfers
     */
    public static boolean canUseCoupont(int type) {
        // Transfers count through isAllTransfer, which adds credit repayment.
        return type == Bill.SPEND || isAllTransfer(type);
    }

    /**
     * 是否是全部的收入 包括收入和利息收入
     */
    public static boolean isAllIncome(int type) {
        return type == Bill.INCOME || type == Bill.ZHAIWU_LIXI_INCOME;
    }

    public Bill() {
    }

    /**
     * 账单修改完了之后，需要调用setStatus(STATUS_NOT_SYNC);
     *
     * @param bill
     */
    public void clone(Bill bill) {
        // Copies every field except billid, _id, importPackId, paytype, fromact, targetact and
        // book. The images list and the extra are shared by reference, so later edits made through
        // either bill show in both. setMoney clears the cached amount string, and remarkWithDate
        // is cleared at the end.
        if (bill == null) {
            return;
        }
        this.userid = bill.userid;
        this.timeInSec = bill.timeInSec;
        this.type = bill.type;
        this.remark = bill.remark;
        setMoney(bill.money);
        this.status = bill.status;
        this.categoryId = bill.categoryId;
        this.category = bill.category;
        this.images = bill.images;
        this.updateTimeInSec = bill.updateTimeInSec;
        this.createtimeInSec = bill.createtimeInSec;
        this.platform = bill.platform;
        this.assetid = bill.assetid;
        this.fromid = bill.fromid;
        this.targetid = bill.targetid;
        this.extra = bill.extra;
        this.descinfo = bill.descinfo;
        this.bookId = bill.bookId;
        this.username = bill.username;
        remarkWithDate = null;
    }

    @Override
    public boolean equals(Object obj) {
        // Bills compare by billid alone, so two copies with different content but the same id are
        // equal.
        return obj instanceof Bill && ((Bill) obj).getBillid() == billid;
    }

    /**
     * Answers only for a reimbursed reimbursement bill. A positive targetid, which markBaoXiao
     * writes, wins over the id stored in the extra.
     */
    public long getBaoXiaoAssetId() {
        if (!hasBaoXiaoed()) {
            return -1;
        }
        if (targetid > 0) {
            return targetid;
        }
        return (extra != null) ? extra.getBaoXiaoAssetId() : -1;
    }

    /**
     * 一般转账只有1次
     *
     * @param account
     * @param target
     * @param transfee
     */
    public void setTransferAsset(AssetAccount account, AssetAccount target, double transfee) {
        // Both accounts are dereferenced, so neither may be null. An existing extra is reused, so
        // its flags, tags and reimbursement data stay, and the fee stored here is what getTransFee
        // returns.
        this.fromid = account.getId();
        this.targetid = target.getId();
        this.descinfo = account.getName() + ACCOUNT_CONNECT + target.getName();
        BillExtra ext = extra != null ? extra : new BillExtra();
        ext.setTransfee(transfee);
        this.extra = ext;
    }

    /**
     * 一般转账只有1次
     *
     * @param account
     * @param account_desc
     */
    public void setAsset(AssetAccount account, String account_desc) {
        // A null account gives assetid -1. Through setAsset(acc) it also gives a null descinfo.
        this.assetid = account != null ? account.getId() : -1;
        this.descinfo = account_desc;
    }

    public void setAsset(AssetAccount acc) {
        this.setAsset(acc, acc != null ? acc.getName() : null);
    }

    /**
     * Unboxing the Float means a null argument throws NullPointerException.
     */
    public void setMoney(Float money) {
        this.money = money;
    }

    public long getAssetid() {
        return assetid;
    }

    public long getBillid() {
        return billid;
    }

    public long getBookId() {
        return bookId;
    }

    public Category getCategory() {
        return category;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public long getCreatetimeInSec() {
        return createtimeInSec;
    }

    public String getDescinfo() {
        return descinfo;
    }

    /**
     * Reimbursed amount minus spent amount. For example, 120 received on 100 spent gives 20, and
     * with no custom amount the result is 0.
     */
    public double getBaoxiaoDiff() {
        double baoxiao = getBaoxiaoedMoney();
        return baoxiao - money;
    }

    /**
     * 是否报销过
     *
     * @return
     */
    public boolean hasBaoXiaoed() {
        return isBaoXiao() && extra != null && extra.isBaoxiaoed();
    }

    /**
     * A negative stored amount means none was set, because markBaoXiao writes -1 when unmarking.
     * The bill's own money is then used.
     */
    public double getBaoxiaoedMoney() {
        if (this.extra != null) {
            double bmoney = extra.getBaoxiaoMoney();
            if (bmoney >= 0) {
                return bmoney;
            }
        }
        return this.money;
    }

    /**
     * {@link #getBaoxiaoedMoney()}
     *
     * @return
     */
    public boolean hasCustomeBaoxiaoMoney() {
        // True only when a non-negative amount was stored and it differs from money. getMoneyStr
        // shows the "received/spent" form only in that case.
        if (extra != null) {
            double baoxiao = extra.getBaoxiaoMoney();
            if (baoxiao >= 0 && baoxiao != money) {
                return true;
            }
        }
        return false;
    }

    public BillExtra getExtra() {
        return extra;
    }

    public CurrencyExtra getCurrencyExtra() {
        return extra == null ? null : extra.getCurrencyExtra();
    }

    public String getFromact() {
        return fromact;
    }

    public long getFromid() {
        return fromid;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public long getImportPackId() {
        return importPackId;
    }

    public double getInstallmentFee() {
        // Returns 0 when there is no extra.
        return extra != null ? extra.getInstallmentFee() : 0;
    }

    public double getMoney() {
        return money;
    }

    public CharSequence getMoneyStr() {
        // An empty or null cache is rebuilt with the fee and the reimbursement difference both
        // shown. setMoney(double) and resetMoneyStr clear it.
        if (!TextUtils.isEmpty(moneyStr)) return moneyStr;
        this.moneyStr = getMoneyStr(true, true);
        return this.moneyStr;
    }

    /**
     * 获取账单显示的金额 颜色
     *
     * @return
     */
    public CharSequence getMoneyStr(boolean showTransFee, boolean showBaoxiaoDiff) {
        // Money leaving the user (spend, interest spend, lending, debt repayment) gets "-". Money
        // arriving (income, interest income, borrowing, collection) gets "+".
        if (isAllSpend() || isZhaiwuLoan() || isZhaiWuHuanKuan()) {
            return "-" + ViewAnimUtils.getMoneyStr(money);
        }
        if (isAllIncome() || isZhaiwuDebt() || isZhaiWuShouKuan()) {
            return "+" + ViewAnimUtils.getMoneyStr(money);
        } else if (isAllTransfer(type) && showTransFee) {
            double transFee = getTransFee();
            if (transFee > 0) {
                SpannableStringBuilder span = new SpannableStringBuilder();
                span.append(ViewAnimUtils.getMoneyStr(ArithUtils.plus(money, transFee)));
                span.append("(");
                int offset = span.length();
                span.append("-")
                        .append(ViewAnimUtils.getMoneyStr(transFee)).append(")");
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeColors.getSpendColor());
                // The span runs from the minus sign to just before ")", so the bracket keeps the
                // default colour.
                span.setSpan(colorSpan, offset, span.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return span;
            } else {
                return ViewAnimUtils.getMoneyStr(money);
            }
        } else if (isBaoXiao() && showBaoxiaoDiff && hasBaoXiaoed() && hasCustomeBaoxiaoMoney()) {
            SpannableStringBuilder string = new SpannableStringBuilder();
            double baobiao = extra.getBaoxiaoMoney();
            String str = ViewAnimUtils.getMoneyStr(baobiao);
            string.append(str).append("/").append(ViewAnimUtils.getMoneyStr(money));
            // For example, 120/100 colours 120 in the income colour, while 80/100 uses the spend
            // colour.
            if (baobiao > money) {
                string.setSpan(new ForegroundColorSpan(ThemeColors.getIncomeColor()), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                string.setSpan(new ForegroundColorSpan(ThemeColors.getSpendColor()), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return string;
        }
        return ViewAnimUtils.getMoneyStr(money);
    }

    /**
     * {@link #resetMoneyStr()}
     *
     * @param money
     */
    public void setMoney(double money) {
        // Clearing moneyStr makes the next getMoneyStr() call rebuild the cached text from the new
        // amount.
        this.money = money;
        moneyStr = null;
    }

    /**
     * 仅在账单金额改变的时候调用 因为它会导致{@link #getMoneyStr()}重新计算
     */
    public void resetMoneyStr() {
        moneyStr = null;
    }

    @Deprecated
    public int getPaytype() {
        return paytype;
    }

    public int getPlatform() {
        return platform;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemarkWithDate() {
        // Built once from the date and the remark, separated by a space, then reused. clone clears
        // it.
        if (remarkWithDate == null) {
            remarkWithDate = DateUtils.formatDate(timeInSec * 1000);
            if (!TextUtils.isEmpty(remark)) {
                remarkWithDate += " " + remark;
            }
        }
        return remarkWithDate;
    }

    public int getStatus() {
        return status;
    }

    public String getTargetact() {
        return targetact;
    }

    public long getTargetid() {
        return targetid;
    }

    public long getTimeInSec() {
        return timeInSec;
    }

    /**
     * 获取账单类型的昵称
     *
     * @return
     */
    public String getTitle() {
        // Includes the category name and the numbered debt wording. See getTypeString.
        return getTypeString(this, true, true);
    }

    public String getTitle(boolean withNo) {
        return getTypeString(this, true, withNo);
    }

    public double getTransFee() {
        return extra != null ? extra.getTransfee() : 0;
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

    public String getUsername() {
        return username;
    }

    /**
     * 是否是全部的收入 包括收入和利息收入
     *
     * @return
     */
    public boolean isAllIncome() {
        return isIncome() || isZhaiWuLiXiIncome();
    }

    /**
     * 是否是全部的支出 包括普通的支出和利息支出
     *
     * @return
     */
    public boolean isAllSpend() {
        return isSpend() || isZhaiWuLiXiSpend();
    }

    public boolean isBaoXiao() {
        return type == BAOXIAO;
    }

    public boolean isCreditHuanKuan() {
        return type == CREDIT_HUANKUAN;
    }

    /**
     * 可以用来判断是否是导入的账单
     *
     * @return
     */
    public boolean isEditable() {
        // True only for platform 0. Repeat-task, installment and any other nonzero platform value
        // give false.
        return platform == 0;
    }

    public boolean isSpend() {
        return type == SPEND;
    }

    public boolean isZhaiWuHuanKuan() {
        return type == ZHAIWU_HUANKUAN;
    }

    public boolean isZhaiWuLiXiIncome() {
        return type == ZHAIWU_LIXI_INCOME;
    }

    public boolean isZhaiWuLiXiSpend() {
        return type == ZHAIWU_LIXI_SPEND;
    }

    public boolean isZhaiWuShouKuan() {
        return type == ZHAIWU_SHOUKUAN;
    }

    public boolean isZhaiwuDebt() {
        return type == ZHAIWU_DEBT;
    }

    public boolean isZhaiwuLoan() {
        return type == ZHAIWU_LOAN;
    }

    /**
     * 是否是从定时任务生成的
     *
     * @return
     */
    public boolean isFromRepeatTask() {
        // The current repeat-task value always qualifies. The older value qualifies only together
        // with a large importPackId.
        return platform == BILL_PLATFORM_REPEAT_TASK ||
                (platform == BILL_PLATFORM_REPEAT_TASK_OLD && importPackId > 1610208000 /*2021-01-10*/);
    }

    public boolean isIncome() {
        return type == INCOME;
    }

    public boolean isTransfer() {
        return type == TRANSFER;
    }

    public void markBaoXiao(boolean isBX, long accountId, double money) {
        // Unmarking a bill that has no extra changes nothing and creates no extra.
        if (!isBX && extra == null) {
            return;
        }

        if (extra == null) {
            extra = new BillExtra();
        }
        extra.setBaoXiao(isBX);
        if (isBX) {
            this.targetid = accountId;
            // A negative money leaves any earlier custom amount in place.
            if (money >= 0) extra.setBaoxiaoMoney(money);
        } else {
            // Resets targetid to 0 and the amount to -1, so getBaoxiaoAssetId and
            // getBaoxiaoedMoney fall back to their defaults.
            this.targetid = 0;
            extra.setBaoxiaoMoney(-1);
        }
    }

    @Deprecated
    public void setAssetid(long assetid) {
        this.assetid = assetid;
    }

    public void setBillid(long billid) {
        this.billid = billid;
    }

    public void setBookId(long bookId) {
        // Reads the current type, so call this after setType. Changing the type later does not
        // revisit the stored id.
        this.bookId = notSupportBookId(type) ? -1 : bookId;
    }

    /**
     * The book the bill was put in, when it was set through setBook; only its id is stored.
     */
    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
        // book is dereferenced, so it must be non-null. A debt-type bill still ends with bookId -1
        // while keeping the book reference.
        setBookId(book.getBookId());
    }

    /**
     * 账单标记 (BillFlagDialog's bits), kept in the extra.
     */
    public int getFlag() {
        // No extra means no flags. isNotCount and isNotBudget test bits of this value.
        return extra != null ? extra.getFlag() : 0;
    }

    public void setFlag(int flag) {
        if (extra == null) {
            // A zero flag on a bill without an extra returns early, so no empty extra is created.
            if (flag == 0) {
                return;
            }
            extra = new BillExtra();
        }
        extra.setFlag(flag);
    }

    /**
     * The ids of the bill's tags, kept in the extra.
     */
    public ArrayList<String> getTagList() {
        // Returns null when the bill has no extra, as well as when the extra has no tags.
        return extra != null ? extra.getTags() : null;
    }

    /**
     * Takes tag ids or Tag items; null clears the tags.
     */
    public void setTagList(List<?> tagList) {
        ArrayList<String> ids = null;
        if (tagList != null) {
            ids = new ArrayList<>();
            for (Object tag : tagList) {
                // Tag items contribute their tagId, and anything else its String.valueOf form, so
                // a Long 7 becomes "7".
                ids.add(tag instanceof Tag ? ((Tag) tag).tagId : String.valueOf(tag));
            }
        }
        if (extra == null) {
            // Clearing tags on a bill without an extra creates nothing. With an extra, the tags
            // are set to null.
            if (ids == null) {
                return;
            }
            extra = new BillExtra();
        }
        extra.setTags(ids);
    }

    public void setCategory(Category category) {
        this.category = category;
        // category is dereferenced, so it must be non-null.
        categoryId = category.getId();
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCreatetimeInSec(long createtimeInSec) {
        this.createtimeInSec = createtimeInSec;
    }

    public void setDescinfo(String descinfo) {
        this.descinfo = descinfo;
    }

    public void setExtra(BillExtra extra) {
        this.extra = extra;
    }

    public void setFromact(String fromact) {
        this.fromact = fromact;
    }

    @Deprecated
    public void setFromid(long from) {
        fromid = from;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setImportPackId(long importPackId) {
        this.importPackId = importPackId;
    }

    /**
     * 设置记账之前的paytype 没用
     * @param paytype
     */
    @Deprecated
    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setRemark(String remark) {
        // A remark of 100 characters or more keeps exactly its first 100.
        this.remark = (remark != null && remark.length() >= MAX_REMARK_LENGTH) ? remark.substring(0, MAX_REMARK_LENGTH) : remark;
    }

    public void setStatus(@BillStatus int status) {
        this.status = status;
    }

    public void setTargetact(String targetact) {
        this.targetact = targetact;
    }

    @Deprecated
    public void setTargetid(long target) {
        targetid = target;
    }

    public void setTimeInSec(long timeInSec) {
        this.timeInSec = timeInSec;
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

    public void setUsername(String username) {
        this.username = username;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public boolean showPlatform() {
        return isFromRepeatTask() || platform == BILL_PLATFORM_INSTALLMENT;
    }

    @Override
    public int hashCode() {
        // Keeps the low 32 bits of a positive id. An id of 0 or below uses the identity hash.
        return billid > 0 ? (int) billid : super.hashCode();
    }

    /**
     * Used for rows read back from storage. Unlike setRemark, it does not truncate the remark, and
     * it leaves category and book unset. The from parameter fills platform.
     */
    public Bill(Long id,//自增id
                long billid,//主id
                String userid, long timeInSec, int type, String remark, double money,
                @BillStatus int status, long categoryId, ArrayList<String> images, int paytype,
                long updateTimeInSec, long createtimeInSec, int from,
                long assetid, long fromid, long targetid,
                BillExtra extra, String descinfo, long bookId, String username, String fromact, String targetact, long importPackId) {
        _id = id;
        this.billid = billid;
        this.userid = userid;
        this.timeInSec = timeInSec;
        this.type = type;
        this.remark = remark;
        this.money = money;
        this.status = status;
        this.categoryId = categoryId;
        this.images = images;
        this.paytype = paytype;
        this.updateTimeInSec = updateTimeInSec;
        this.createtimeInSec = createtimeInSec;
        this.platform = from;
        this.assetid = assetid;
        this.fromid = fromid;
        this.targetid = targetid;
        this.extra = extra;
        this.descinfo = descinfo;
        this.bookId = bookId;
        this.username = username;
        this.fromact = fromact;
        this.targetact = targetact;
        this.importPackId = importPackId;
    }

    /**
     * The read order must match writeToParcel field for field. _id, paytype, username, fromact and
     * targetact are not carried, so they arrive as defaults.
     */
    protected Bill(Parcel in) {
        billid = in.readLong();
        userid = in.readString();
        timeInSec = in.readLong();
        type = in.readInt();
        remark = in.readString();
        money = in.readDouble();
        status = in.readInt();
        categoryId = in.readLong();
        images = in.createStringArrayList();
        updateTimeInSec = in.readLong();
        createtimeInSec = in.readLong();
        platform = in.readInt();
        assetid = in.readLong();
        fromid = in.readLong();
        targetid = in.readLong();
        category = in.readParcelable(Category.class.getClassLoader());
        extra = in.readParcelable(BillExtra.class.getClassLoader());
        descinfo = in.readString();
        bookId = in.readLong();
        importPackId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(billid);
        dest.writeString(userid);
        dest.writeLong(timeInSec);
        dest.writeInt(type);
        dest.writeString(remark);
        dest.writeDouble(money);
        dest.writeInt(status);
        dest.writeLong(categoryId);
        dest.writeStringList(images);
        dest.writeLong(updateTimeInSec);
        dest.writeLong(createtimeInSec);
        dest.writeInt(platform);
        dest.writeLong(assetid);
        dest.writeLong(fromid);
        dest.writeLong(targetid);
        // category and extra must be Parcelable themselves. The reader looks them up with their
        // own class loaders.
        dest.writeParcelable(category, flags);
        dest.writeParcelable(extra, flags);
        dest.writeString(descinfo);
        dest.writeLong(bookId);
        dest.writeLong(importPackId);
    }

    /**
     * Sorts by money plus fee, largest first. A 100 transfer with a 2 fee (102) comes before a
     * plain 101 bill.
     */
    public static class SortByMoneyDescComparator implements Comparator<Bill> {
        @Override
        public int compare(Bill o1, Bill o2) {
            double m1 = o1.money + o1.getTransFee();
            double m2 = o2.money + o2.getTransFee();
            return Double.compare(m2, m1);
        }
    }

    @Override
    public int compareTo(Bill bill) {
        // The arguments are swapped against Long.compare, so later bills sort first.
        return Long.compare(bill.timeInSec, this.timeInSec);
    }

    @Override
    public String toString() {
        return "_id=" + _id + ";billid=" + billid + ";userid=" + userid + ";timeInSec=" + timeInSec +
                ";type=" + type + ";remark=" + remark + ";money=" + money + ";status=" + status +
                ";categoryId=" + categoryId + ";platform=" + platform + ";assetId=" + assetid +
                ";fromId=" + fromid + ";targetId=" + targetid + ";extra=" + extra;
    }

    @Override
    public long sync_get_id() {
        // The server matches records by billid, not by the database _id.
        return billid;
    }

    @Override
    public boolean sync_is_delete() {
        return status == STATUS_DELETE;
    }

    @Override
    public boolean sync_is_update() {
        return status == STATUS_NOT_SYNC;
    }

    @Override
    public JsonObject toSyncJson() {
        // Gson writes every non-transient field under its SerializedName. category, fromact and
        // targetact are then removed. paytype is removed by hand because a plain Gson instance
        // ignores @Expose.
        JsonObject object = (JsonObject) new Gson().toJsonTree(this);
        object.remove("category");
        object.remove("fromact");
        object.remove("targetact");
        object.remove("paytype");
        return object;
    }


    // Refund and reimbursement links (the batch screens and the statistics of BillStatItem read
    // them): a refund or reimbursed-income bill is a sub bill of its source, whose extra maps each
    // sub bill's id to its amount.

    public boolean hasRefund() {
        // Also true for a bill that has only the older single refund id.
        return extra != null && ((extra.refundExtras != null && !extra.refundExtras.isEmpty()) || extra.refundBillIdOld > 0);
    }

    /** Reimbursed the second way: the reimbursed-income bills are listed in the extra. */
    public boolean hasBaoXiaoedV2() {
        return extra != null && extra.baoxiaoExtras != null && !extra.baoxiaoExtras.isEmpty();
    }

    public boolean hasBaoXiaoedCompat() {
        // Covers both the extra's reimbursed flag and the v2 list of reimbursed-income bills.
        return hasBaoXiaoed() || hasBaoXiaoedV2();
    }

    public boolean isRefund() {
        return extra != null && extra.refundSourceBillId > 0;
    }

    public boolean isEDBaoxiao() {
        return extra != null && extra.baoxiaoSourceBillId > 0;
    }

    /**
     * Sub bills point to a source bill through the source id in their extra.
     */
    public boolean isSubBillType() {
        return isRefund() || isEDBaoxiao();
    }

    /** A reimbursed-income bill that stands for a pack of bills (its importPackId). */
    public boolean isPackBaoxiao() {
        return isEDBaoxiao() && importPackId > 0;
    }

    /** 不计入收支 (BillFlagDialog's first flag). */
    public boolean isNotCount() {
        // Bit 1 of the flag. A flag of 3 sets both this and isNotBudget.
        return (getFlag() & 1) != 0;
    }

    /** 不计入预算 (BillFlagDialog's second flag). */
    public boolean isNotBudget() {
        return (getFlag() & 2) != 0;
    }

    /** The amount in the currency of the symbol, when the bill holds it; else (or for null) the bill's amount. */
    public double getMoneyForStat(String symbol) {
        // Checks the source symbol, then the target symbol, then the base symbol. For example, a
        // symbol equal to targetSymbol returns targetValue, while an unknown or null symbol
        // returns money.
        CurrencyExtra curr = getCurrencyExtra();
        if (symbol == null || curr == null) return money;
        if (symbol.equals(curr.srcSymbol)) return curr.srcValue;
        if (symbol.equals(curr.targetSymbol)) return curr.targetValue;
        return symbol.equals(curr.baseSymbol) ? curr.baseValue : money;
    }

    public double getTransFeeForStat(String symbol) {
        return getTransFee();
    }

    public double getTotalRefundMoneyStat(String symbol) {
        return extra != null && extra.refundExtras != null ? sum(extra.refundExtras) : 0;
    }

    public double getTotalEDBaoxiaoMoneyStat(String symbol) {
        // Without v2 entries this falls back to getBaoxiaoedMoney, which itself falls back to
        // money.
        return hasBaoXiaoedV2() ? sum(extra.baoxiaoExtras) : getBaoxiaoedMoney();
    }

    private static double sum(Map<Long, Double> amounts) {
        double total = 0;
        // Adds through ArithUtils instead of plain +. An empty map gives 0.
        for (double amount : amounts.values()) total = ArithUtils.add(total, amount);
        return total;
    }

    /** What the bill still counts: its amount less its refunds and, when asked, less what is reimbursed (v2). */
    public double getRealMoney(boolean lessBaoxiao) {
        // For example, money 100 with 30 refunded and 50 reimbursed via v2 gives 20. Without
        // lessBaoxiao it gives 70, and large refunds can make the result negative.
        double real = ArithUtils.subtract(money, getTotalRefundMoneyStat(null));
        return lessBaoxiao ? ArithUtils.subtract(real, getBaoxiaoedMoneyV2()) : real;
    }

    public double getRealMoney() {
        return getRealMoney(true);
    }

    public double getBaoxiaoedMoneyV2() {
        return hasBaoXiaoedV2() ? sum(extra.baoxiaoExtras) : 0;
    }

    /** Drops the v2 reimbursement; the income bills booked for it go separately. */
    public void undoBaoxiao() {
        // Clears only the v2 map, so the extra's reimbursed flag and amount, read by hasBaoXiaoed,
        // stay as they are.
        if (extra != null) extra.baoxiaoExtras = null;
    }
}
