/*
 * Drives the screen for entering a new bill or editing an existing one. parseInitData reads the
 * intent extras into the date, type, asset, amount and edit fields, and onCreate then builds the
 * switches, chips, calculator and a pager of bill pages whose category lists arrive later through
 * onGetCategoryList. Book and asset lookups run on background threads and return to the UI thread
 * through AddBillHandler, which calls setBook and setAsset. The calculator's save and continue
 * actions and the remark's done key lead to submit, which checks the amount and fee, shifts the
 * time against the day's last bill and passes everything to the current page fragment's saveBill.
 * onAddSuccess then either finishes or resets the form for another entry, while the calendar,
 * transFee, moneyBeforeFee, bookId and selectedAsset fields carry state between these steps.
 */
package com.brarara.qianji.bill.add;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.base.receiver.BaseActionReceiver;
import com.brarara.qianji.ui.fragment.BaseFragment;
import lib.base.core.prefs.PrefUtils;
import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.AppConfig;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.analytics.EventNames;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.asset.submit.mvp.ChooseAssetFragment;
import com.brarara.qianji.bill.add.category.CateInitPresenter;
import com.brarara.qianji.bill.add.category.CateInitPresenterImpl;
import com.brarara.qianji.bill.add.category.CateInitView;
import com.brarara.qianji.bill.add.image.AddBillImagePresenter;
import com.brarara.qianji.bill.add.image.BillImageView;
import com.brarara.qianji.bill.add.image.ImagePresenter;
import com.brarara.qianji.bill2.BillOperator;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.book.choose.BookChooseDialog;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.bill.BookCache;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.helper.ClickFeedback;
import com.brarara.qianji.launch.LaunchSource;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.calculator.CalculatorView;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.pager.BillPagerAdapter;
import com.brarara.qianji.ui.tips.TipsItem;
import com.brarara.qianji.ui.tips.TipsSheetFragment;
import com.brarara.qianji.ui.user.vip.VipPermissions;
import com.brarara.qianji.ui.view.choosedate.ChooseDateView;
import com.brarara.qianji.ui.view.slideswitch.SlideSwitchButton;
import com.gartedor.free2017.util.photopicker.entity.Photo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddBillActivity extends BaseActivity2 implements CateInitView, View.OnClickListener, AddSuccessListener, AddBillCategoryFragment.OnAddBillFragInitedListener {

    /**
     * Intent key for the bill type, also used as the saved-state key in onSaveInstanceState and
     * onRestoreInstanceState.
     */
    public static final String EXTRA_BILL_TYPE = "extra_bill_type";
    /**
     * Intent key for a Parcelable Bill; when one is present the screen edits that bill instead of
     * creating a new one.
     */
    public static final String EXTRA_EDIT_BILL = "extra_edit_bill";

    private TextView amountText;
    private EditText remarkEdit;
    private TextView feeText;

    /**
     * The single date and time the bill is saved with; parseInitData, the date picker, the date
     * switch arrows and submit all change this same instance.
     */
    private Calendar calendar = Calendar.getInstance();

    private ChooseDateView datePicker;
    /**
     * Amount passed in under "extra_init_money"; setupPager preloads the calculator only when it
     * is above zero, so -1 means no preset amount.
     */
    private double initMoney = -1;

    /**
     * Non-null while editing; onAddSuccess sets it back to null after a continued add, so the next
     * save creates a new bill.
     */
    private Bill editBill = null;
    /**
     * Maps a formatted day to the last bill found on that day. submit uses it to place a new bill
     * after that one; loadLastSameDayBill fills it from a background thread and onAddSuccess adds
     * the bill just saved.
     */
    private Map<String, Bill> sameDayBills = new HashMap<>();

    /**
     * setupPager opens the income tab when this is 1 and gives the transfer titles to 2 and 3; the
     * shortcut launch path can overwrite it.
     */
    private int billType = 0;

    /**
     * Asset chosen by the caller, -1 when none; a positive value also stops onCategorySelected
     * from guessing an asset.
     */
    private long assetId = -1;
    private boolean fromShortcut = false;
    private boolean fromWidget = false;
    /**
     * Built once by showDatePicker and reused for every later show.
     */
    private Dialog dateDialog = null;

    private CateInitPresenter presenter;
    private BillPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SlideSwitchButton dateSwitch;
    private HorizontalScrollView scrollView;

    /**
     * Set once the user picks an asset by hand, after which choosing a category no longer replaces
     * it.
     */
    private boolean assetPicked = false;
    /**
     * Carries background lookup results back to the UI thread; the activity is held through
     * WeakHandler.
     */
    private AddBillHandler handler = new AddBillHandler(this);
    private boolean assetEnabled = false;
    private boolean timeEnabled = false;
    private SlideSwitchButton assetSwitch;
    private SlideSwitchButton bookSwitch;
    private CalculatorView calculator;
    private Chip baoxiaoChip;
    private Chip imageChip;
    private Chip transferFeeChip;
    /**
     * Fee typed while fee entry is on. submit checks it against the amount, and onAddSuccess
     * resets it to 0 after a continued add.
     */
    private double transFee = 0;
    private Book currentBook = null;
    private BillImageView imagePanel = null;
    /**
     * Amount the calculator held before it switched to fee entry, restored when fee entry closes;
     * -1 means nothing is saved. submit prefers it, because during fee entry the calculator shows
     * the fee.
     */
    private double moneyBeforeFee = -1;

    /**
     * Book the bill is saved into and whose categories are loaded; setBook reloads categories only
     * when this value changes.
     */
    private long bookId;
    private AssetAccount selectedAsset;
    private BookChooseDialog bookSheet;
    /**
     * Makes onAddBillFragInited trigger the category load only for the first fragment that reports
     * in.
     */
    private boolean categoryLoaded = false;

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_add_bill;
    }

    @Override
    public boolean parseInitData() {
        Intent intent = getIntent();

        // Null unless the screen was started through start(Context, Bill) or startAutoOcrDraft.
        editBill = intent.getParcelableExtra(EXTRA_EDIT_BILL);
        // Falls back to the field's current value, 0, when the extra is missing.
        billType = intent.getIntExtra(EXTRA_BILL_TYPE, billType);

        assetId = intent.getLongExtra("extra_asset_id", -1);
        initMoney = intent.getDoubleExtra("extra_init_money", -1);

        if (editBill == null) {
            // The extra is in seconds, not milliseconds.
            long timeInSec = intent.getLongExtra("extra_init_date_time", -1);
            // Only values above 10000 count as a date, so the default -1 leaves the calendar at
            // now. A passed day keeps its date but takes the current time of day: a day given at
            // 00:00 while the clock reads 14:05:09 becomes that day at 14:05:09.
            if (timeInSec > 10000L) {
                //记录现在的时间
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int sec = calendar.get(Calendar.SECOND);
                //记录传入的时间
                calendar.setTimeInMillis(timeInSec * 1000);
                //把这个时间的小时分钟设置为现在的时间
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, sec);
            }
        } else {
            // Editing keeps the bill's own timestamp, converted from seconds to milliseconds.
            calendar.setTimeInMillis(editBill.getTimeInSec() * 1000);
            // Only transfer types carry a fee; for every other type transFee stays 0.
            if (Bill.isAllTransfer(editBill.getType())) {
                transFee = editBill.getTransFee();
            }
        }

        // Always returns true, so launching never stops at this step.
        return true;
    }

    /**
     * Entry point for editing; a null bill starts nothing. The bill's own type goes along so the
     * screen opens on the matching type.
     */
    public static void start(Context context, Bill editBill) {
        if (editBill == null) {
            return;
        }
        Intent intent = new Intent(context, AddBillActivity.class);
        intent.putExtra(EXTRA_EDIT_BILL, editBill);
        intent.putExtra(EXTRA_BILL_TYPE, editBill.getType());
        context.startActivity(intent);
        ViewAnimUtils.setStartAnim(context);
    }

    /**
     * Opens the screen on a bill drafted from a recognised screenshot; the recognition log and
     * the image go along with it.
     */
    public static void startAutoOcrDraft(Context context, Bill draft, String nativeLogJson, Uri image) {
        Intent intent = new Intent(context, AddBillActivity.class);
        // The draft travels under the edit key, so parseInitData and setupPager handle it the same
        // way as a bill being edited.
        intent.putExtra(EXTRA_EDIT_BILL, draft);
        intent.putExtra(EXTRA_BILL_TYPE, draft.getType());
        intent.putExtra("extra_ocr_log", nativeLogJson);
        intent.setData(image);
        context.startActivity(intent);
        ViewAnimUtils.setStartAnim(context);
    }

    public static void start(Context context, int type) {
        start(context, type, true);
    }

    /**
     * Passing false for canAnim skips the shared start transition.
     */
    public static void start(Context context, int type, boolean canAnim) {
        Intent intent = new Intent(context, AddBillActivity.class);
        intent.putExtra(EXTRA_BILL_TYPE, type);
        context.startActivity(intent);
        if (canAnim) {
            ViewAnimUtils.setStartAnim(context);
        }
    }

    public static void start(Context context, long assetId) {
        Intent intent = new Intent(context, AddBillActivity.class);
        intent.putExtra("extra_asset_id", assetId);
        context.startActivity(intent);
        ViewAnimUtils.setStartAnim(context);
    }

    /**
     * Non-positive asset ids are left out, so parseInitData falls back to its default of -1.
     */
    public static void startForTransfer(Context context, long assetId, int type) {
        Intent intent = new Intent(context, AddBillActivity.class);
        if (assetId > 0) {
            intent.putExtra("extra_asset_id", assetId);
        }
        intent.putExtra(EXTRA_BILL_TYPE, type);
        context.startActivity(intent);
        ViewAnimUtils.setStartAnim(context);
    }

    public static void startWithDate(Context context, long timeInSec) {
        // Defaults to type 0.
        startWithDate(context, timeInSec, 0);
    }

    /**
     * timeInSec is in seconds; parseInitData keeps its day but swaps in the current time of day.
     */
    public static void startWithDate(Context context, long timeInSec, int type) {
        Intent intent = new Intent(context, AddBillActivity.class);
        intent.putExtra("extra_init_date_time", timeInSec);
        intent.putExtra(EXTRA_BILL_TYPE, type);
        context.startActivity(intent);
        ViewAnimUtils.setStartAnim(context);
    }

    @Override
    public void finish() {
        super.finish();
        // Exits with no animation on the incoming screen and a fade-out on this one.
        overridePendingTransition(R.anim.no_anim, R.anim.activity_fade_out);
    }

    private boolean isSharedBook() {
        // False until setBook has stored a book, and false for books the user owns.
        return currentBook != null && !currentBook.isOwner();
    }

    /**
     * 是否报销
     */
    private boolean isBaoXiaoed() {
        // When this is true, the calculator actions, the asset and book choosers and the baoxiao
        // chip all refuse changes, and submit saves the original amount.
        return editBill != null && editBill.hasBaoXiaoed();
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        // For widget launches the toolbar arrow calls the parent's back handling directly, which
        // skips this class's onBackPressed and so skips gotoMainActivity; the hardware back key
        // still goes through the override.
        toolbar.setNavigationOnClickListener(view -> {
            ClickFeedback.INSTANCE.clickCommon();
            if (fromWidget) {
                super.onBackPressed();
            } else {
                onBackPressed();
            }
        });
    }

    private void loadLastSameDayBill() {
        /*
         * 编辑或者记录时间，则不需要读取同一天的账单
         * 否则就读取这一天最后一笔账单，并且保持最新记录在这一天内
         */
        if (editBill != null || timeEnabled) {
            // Clearing the cache leaves submit's same-day adjustment with nothing to act on.
            sameDayBills.clear();
            return;
        }

        // Works on a copy set to the start of the day, so building the key and the query time
        // leaves the shared calendar alone.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.calendar.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        final String date = DateUtils.formatDate(calendar);
        final Bill bill = sameDayBills.get(date);
        //开始读取这天的数据
        if (bill != null) {
            return;
        }
        // The query runs off the UI thread and its result lands in the map later. A submit made
        // before it finishes finds no entry and keeps the chosen time.
        ThreadUtils.runInBackground(() -> {
            long timeInSec = calendar.getTimeInMillis() / 1000;

            Bill lastSameDayBill = new BillRepository()
                    .findLastSameDayBill(AccountManager.getInstance().getLoginUserID(), timeInSec);

            // A null result is stored too; get then returns null, so the day is queried again on
            // the next call.
            sameDayBills.put(date, lastSameDayBill);
        });
    }

    private boolean canShowBaoxiao() {
        // The checks run in order: login, the user switch, the launch type, the edited bill, and
        // last the type of the page now shown. Not being logged in returns false whatever the
        // other values are.
        if (!AccountManager.getInstance().isLogin()) {
            return false;
        }
        if (!UserSwitch.isBaoXiaoOpened()) {
            return false;
        }
        if (billType >= 0 && Bill.isSupportBaoxiaoType(billType)) {
            return true;
        }
        if (editBill != null && editBill.isBaoXiao()) {
            return true;
        }
        // pagerAdapter is still null when initBaoxiaoChip runs during initViews, because
        // setupPager comes later, so at that point only the earlier checks decide.
        if (pagerAdapter != null) {
            int type = ((BaseAddBillFragment) pagerAdapter.getItem(viewPager.getCurrentItem()))
                    .getBillType();
            return Bill.isSupportBaoxiaoType(type);
        }
        return false;
    }

    private boolean isTransferPage() {
        // True when the screen was opened for a transfer type, or when the third page (index 2) is
        // showing; setupPager adds that page only when assets are enabled.
        if (Bill.isAllTransfer(billType)) {
            return true;
        }
        return viewPager != null && viewPager.getCurrentItem() == 2;
    }

    private void parseLaunchSource() {
        Intent intent = getIntent();
        fromShortcut = LaunchSource.isFromStaticShortCut(intent);
        fromWidget = LaunchSource.isFromWidget(intent);
        if (fromShortcut) {
            // Shortcut launches carry the type under "addType", which overrides the value
            // parseInitData read.
            billType = intent.getIntExtra("addType", 0);
            ToastUtils.getInstance().showToast("来自ShortCut " + billType);
            FlurryAnalytics.logShortCuts(billType);
        }
        if (fromWidget) {
            FlurryAnalytics.logEvent(EventNames.ActionClickWidget);
        }
        // Marks the app as opened from outside; onAddSuccess clears the flag after a save.
        if (fromWidget || fromShortcut) {
            AppConfig.setOpenAppFromOtherPath(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before initViews so that a shortcut's type is already in billType when the pager
        // and chips are built.
        parseLaunchSource();
        initViews();
        // Depends on timeEnabled, which initViews sets, so it has to follow initViews.
        loadLastSameDayBill();

        // Both category-change broadcasts reload the categories of the current bookId.
        addTask(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.free2017.broadcast.category.changed":
                    case "com.free2017.broadcast.category.changed_local":
                        loadCategoryList();
                        break;
                    default:
                        break;
                }
            }
        }, "com.free2017.broadcast.category.changed", "com.free2017.broadcast.category.changed_local");
    }

    private void initViews() {
        amountText = fview(R.id.add_money_text);
        // Both switches are read first because initAssetSwitch, updateDateText, the pager setup
        // and the same-day lookup depend on them.
        assetEnabled = UserSwitch.isAssetOpened();
        timeEnabled = UserSwitch.isBillTimeOpend();
        scrollView = fview(R.id.switch_scroll_view);
        scrollView.setOnTouchListener(null);

        // The order matters: setupPager reads remarkEdit, calculator, assetSwitch, baoxiaoChip and
        // transferFeeChip, so it must run last, and updateDateText needs dateSwitch from
        // initDateSwitch.
        initAssetSwitch();
        initBookSwitch();
        // The book switch stays as the layout sets it until the cache loads, and becomes visible
        // only for more than one book; the visibility change is posted to the UI thread.
        BookAssetCache.INSTANCE.init(success -> {
            if (success) {
                runOnUiThread(() -> {
                    //只有多个账本时才显示账本切换
                    List<Book> bookList = BookAssetCache.INSTANCE.getBookList();
                    if (CollectionUtils.notEmpty(bookList) && bookList.size() > 1) {
                        bookSwitch.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        initDateSwitch();
        initRemarkEdit();
        initCalculator();
        initBaoxiaoChip();
        initImageChip();
        updateDateText(false);
        initTransferFeeChip();
        setupPager();

        // Tapping the amount hides the keyboard and the image panel so the calculator is in view
        // again.
        amountText.setOnClickListener(v -> {
            FunctionUtils.hideSoftInput(thisActivity());
            if (imagePanel != null && imagePanel.isShowing()) {
                toggleImagePanel(false);
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart, so it changes billType for later checks such as isTransferPage and
        // canShowBaoxiao, but not for the pager already built in onCreate. A missing key gives 0.
        billType = savedInstanceState.getInt(EXTRA_BILL_TYPE, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_BILL_TYPE, billType);
        super.onSaveInstanceState(outState);
    }

    private View createHintView(int hint) {
        // Builds the hint view for each SlideSwitchButton factory. It is inflated without a
        // parent, so its layout params are set here to center it.
        TextView textView = (TextView) LayoutInflater.from(thisActivity()).inflate(R.layout.switch_textview, null);
        textView.setHint(hint);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    @Override
    public void onClick(View v) {
        ClickFeedback.INSTANCE.clickCommon();
        switch (v.getId()) {
            case R.id.asset_switch:
                toggleImagePanel(false);
                // The first tap shows an explanation whose confirm button opens the chooser. The
                // pref is written at once, so the explanation is shown a single time even if it is
                // dismissed.
                if (PrefUtils.getBoolean("choose_asset_tips", false)) {
                    showAssetChooser();
                } else {
                    showDialog(DialogHelper.INSTANCE.buildSimpleConfirmDialog(this, getString(R.string.tip), getString(R.string.allow_asset_tip2), (dialog, which) -> showAssetChooser()));
                    PrefUtils.putBoolean("choose_asset_tips", true);
                }
                break;
            case R.id.book_switch:
                toggleImagePanel(false);
                showBookChooser();
                break;
            case R.id.date_switch:
                showDatePicker();
                toggleImagePanel(false);
                break;
        }
    }

    private void toggleTransferFee(boolean isOn) {
        // The close icon marks fee entry as active.
        transferFeeChip.setCloseIconVisible(isOn);
        // When fee entry is turned off with a fee set, the chip label keeps the fee: the label
        // text is followed by the formatted fee in brackets, so a fee of 2.5 stays visible on the
        // chip.
        if (!isOn && transFee > 0) {
            transferFeeChip.setText(getString(R.string.set_transfer_fee) + "(" + ViewAnimUtils.formatNumber(transFee) + ")");
        } else {
            transferFeeChip.setText(R.string.set_transfer_fee);
        }
        // The label is updated on any page, but the calculator switches to fee entry only on a
        // transfer page.
        if (isOn) {
            if (!isTransferPage()) {
                return;
            }
            ViewAnimUtils.showViewFromBottomFast(fview(R.id.feeViewContainer));
            ViewAnimUtils.hideViewToBottomFast(fview(R.id.clLeftRight), false);
            // Keeps the amount so the calculator can show the fee. For example, with 100 typed and
            // a fee of 2, the calculator shows 2 and moneyBeforeFee holds 100; turning fee entry
            // off restores 100 and sets moneyBeforeFee back to -1.
            moneyBeforeFee = calculator.getMoney();
            calculator.setMoney(transFee);
        } else {
            ViewAnimUtils.hideViewToBottomFast(fview(R.id.feeViewContainer), false);
            ViewAnimUtils.showViewFromBottomFast(fview(R.id.clLeftRight));
            // Restores only when an amount was saved, so turning off while already off, as
            // initTransferFeeChip does, leaves the calculator as it is.
            if (moneyBeforeFee >= 0) {
                calculator.setMoney(moneyBeforeFee);
                moneyBeforeFee = -1;
            }
        }
    }

    /**
     * 切换日期后，如果不是要记录日期时间，则需要看一下当前日期下有没有最后一条账单
     */
    private void refreshBillForDate() {
        updateDateText(true);

        // Looks up the cache with the calendar's current time rather than the midnight copy
        // loadLastSameDayBill builds.
        Bill bill = sameDayBills.get(DateUtils.formatDate(calendar));

        boolean needUpdate = false;
        // A cached bill whose timestamp is not on the selected day counts as stale.
        if (bill != null && !DateUtils.isSameDay(bill.getTimeInSec() * 1000, calendar.getTimeInMillis())) {
            needUpdate = true;
        }
        if (bill == null || needUpdate) {
            // loadLastSameDayBill itself skips the query while editing or when time recording is
            // on.
            loadLastSameDayBill();
        }
    }

    private void showAssetChooser() {
        if (isBaoXiaoed()) {
            ToastUtils.getInstance().showToast(R.string.err_edit_baoxiao_showassets);
            return;
        }
        ChooseAssetFragment fragment = new ChooseAssetFragment();
        fragment.setConfigs(true);
        fragment.setOnChooseAssetListener((temp, asset) -> {
            // Marks the asset as chosen by hand so that onCategorySelected will not replace it.
            assetPicked = true;

            temp.dismiss();

            setAsset(asset, false);
        });
        fragment.show(getSupportFragmentManager(), "choose_asset_sheet");
    }

    private void showBookChooser() {
        if (isBaoXiaoed()) {
            ToastUtils.getInstance().showToast(R.string.err_edit_baoxiao_showbooks);
            return;
        }

        // A sheet already on screen is not shown again, and the same instance is reused on later
        // taps.
        if (bookSheet != null && bookSheet.isAdded()) {
            return;
        }
        if (bookSheet == null) {
            // Choosing a book calls setBook, which reloads categories when the book actually
            // changes.
            bookSheet = new BookChooseDialog(false, 1, false, book -> setBook(book, false));
        }
        bookSheet.show(getSupportFragmentManager(), "choose_book_sheet");
    }

    private void initBaoxiaoChip() {
        baoxiaoChip = fview(R.id.baoxiao_chip);

        // Checked before setupPager, so only the early checks apply here; updatePageViews checks
        // again on each page change.
        boolean canShow = canShowBaoxiao();
        baoxiaoChip.setVisibility(canShow ? View.VISIBLE : View.GONE);
        if (editBill != null && editBill.isBaoXiao()) {
            baoxiaoChip.setChecked(true);
        }

        baoxiaoChip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isClr) {
                // For a reimbursed bill the change is undone: the listener is removed so
                // setChecked(true) does not run this method again, and is then put back.
                if (isBaoXiaoed()) {
                    ToastUtils.getInstance().showToast(R.string.ntf_baoxiaoed);
                    baoxiaoChip.setOnCheckedChangeListener(null);
                    baoxiaoChip.setChecked(true);
                    baoxiaoChip.setOnCheckedChangeListener(this);
                    return;
                }
                ClickFeedback.INSTANCE.clickCommon();
                // Type 5 selects the baoxiao colours in applyColors; -1 goes back to the colours
                // of the current page.
                applyColors(buttonView.isChecked() ? 5 : -1);
                toggleImagePanel(false);
            }
        });
    }

    private ArrayList<String> getBillImages() {
        // If the panel was never opened, an edited bill keeps its existing images unchanged and a
        // new bill gets null.
        if (imagePanel == null) {
            return editBill != null ? editBill.getImages() : null;
        }

        // Images are kept when the permission allows them. For a user who has never been VIP they
        // are kept only in a shared book; otherwise they are dropped only when VIP has expired,
        // the bill is new and the book is not shared. For example, an expired VIP editing an
        // existing bill keeps its images.
        boolean isOpened = VipPermissions.INSTANCE.canAddBillImage()
                || (AccountManager.getInstance().isVipNever() ? isSharedBook() : !(AccountManager.getInstance().isVipExpired() && editBill == null && !isSharedBook()));

        return isOpened ? imagePanel.getImageUrls() : null;
    }

    private void clearImages() {
        if (imagePanel != null) {
            imagePanel.clearImages();
        }
    }

    private void updateImageCount(int size) {
        // For example, 3 images give the count label with 3, and 0 resets the chip to its plain
        // label.
        if (size > 0) {
            imageChip.setText(getString(R.string.image_count, size));
        } else {
            imageChip.setText(R.string.image);
        }
    }

    private void initImageChip() {
        boolean canShow = false;
        if (AccountManager.getInstance().isLogin()) {
            if ((editBill != null && CollectionUtils.notEmpty(editBill.getImages())) || UserSwitch.isBillImageOpend()) {
                canShow = true;
            }
        }
        // When the chip stays hidden, imageChip stays null. The panel can only be opened from this
        // chip, so the panel callbacks that use imageChip run only when it exists.
        if (!canShow) {
            return;
        }
        imageChip = fview(R.id.image_chip);
        imageChip.setVisibility(View.VISIBLE);
        imageChip.setOnClickListener(v -> {
            if (imagePanel == null || !imagePanel.isShowing()) {
                toggleImagePanel(true);
            } else {
                toggleImagePanel(false);
            }
        });
        imageChip.setOnCloseIconClickListener(v -> toggleImagePanel(false));
        // While editing, the existing image count shows before the panel is ever opened.
        if (editBill != null && CollectionUtils.notEmpty(editBill.getImages())) {
            updateImageCount(editBill.getImages().size());
        }
    }

    private void initBookSwitch() {
        bookSwitch = fview(R.id.book_switch, this);
        bookSwitch.setFactory(() -> createHintView(R.string.selected_book_tips));
        bookSwitch.setOnSwitchCallback(toNext -> {
            toggleImagePanel(false);
            List<Book> bookList = BookAssetCache.INSTANCE.getBookList();
            if (bookList == null) {
                return;
            }
            // Finds the current book by wrapping bookId in a Book, so the match depends on
            // Book.equals. When nothing matches the index is -1, so swiping forward lands on index
            // 0.
            int index = bookList.indexOf(new Book(bookId));

            if (toNext) {
                index++;
            } else {
                index--;
            }

            // Stops at either end of the list instead of wrapping: at index 0 of three books,
            // swiping back gives -1 and nothing changes.
            if (index < 0 || index >= bookList.size()) {
                return;
            }

            animateSwitch(bookSwitch, toNext);
            setBook(bookList.get(index), true);
        });
        // Must follow the fview call above, since setBook writes to bookSwitch.
        loadBook();
    }

    private void initAssetSwitch() {
        // With assets off, assetSwitch stays null, and setAsset and updatePageViews check for
        // that.
        if (!assetEnabled) {
            return;
        }
        assetSwitch = fview(R.id.asset_switch, this);
        assetSwitch.setFactory(() -> createHintView(R.string.asset_hint_text));
        assetSwitch.setOnSwitchCallback(toNext -> {
            toggleImagePanel(false);
            List<AssetAccount> assetList = BookAssetCache.INSTANCE.getAssetList();
            if (assetList == null) {
                return;
            }
            // With no asset selected the index is -1, so swiping forward starts at the first
            // asset.
            int index = assetList.indexOf(selectedAsset);

            if (toNext) {
                index++;
            } else {
                index--;
            }

            if (index < 0 || index >= assetList.size()) {
                return;
            }

            animateSwitch(assetSwitch, toNext);
            setAsset(assetList.get(index), true);
        });
        loadAssetById();
    }

    private void loadAssetById() {
        // Transfer screens do not preselect an asset here.
        if (Bill.isAllTransfer(billType)) {
            return;
        }

        long loadAssetId = assetId;

        // When editing a bill of a bill type, that bill's asset takes the place of the extra.
        if (editBill != null && Bill.isBillType(editBill.getType())) {
            loadAssetId = editBill.getAssetid();
        }

        if (loadAssetId > 0) {
            final long loadId = loadAssetId;
            // The lookup runs off the UI thread and only a found asset is posted, so an unknown id
            // leaves the switch on its hint.
            ThreadUtils.runInBackground(() -> {
                AssetAccount asset = new AssetAccountManager().findById(loadId);
                if (asset != null) {
                    Message message = handler.obtainMessage();
                    message.what = AddBillHandler.MSG_SET_ASSET;
                    message.obj = asset;
                    handler.sendMessage(message);
                }
            });
        }
    }

    private void loadBook() {
        if (editBill == null) {
            // A new bill goes into the current book.
            bookId = BookManager.getInstance().getCurrentBookId();
            setBook(BookManager.getInstance().getCurrentBook(), false);
        } else {
            // bookId is set before the lookup, so when the handler later calls setBook the ids
            // match and no category reload starts from here; categories load through
            // onAddBillFragInited.
            bookId = editBill.getBookId();

            ThreadUtils.runInBackground(() -> {
                Book temp = new BookCache().findById(AccountManager.getInstance().getLoginUserID(), bookId);
                // Falls back to a Book holding only the id, so setBook, which reads the name at
                // once, always gets a non-null book.
                if (temp == null) {
                    temp = new Book(editBill.getBookId());
                }

                Message message = handler.obtainMessage();
                message.what = AddBillHandler.MSG_SET_BOOK;
                message.obj = temp;
                handler.sendMessage(message);
            });
        }
    }

    private void animateSwitch(SlideSwitchButton button, boolean toNext) {
        if (toNext) {
            // The outgoing and incoming texts slide left when moving forward and right when moving
            // back.
            button.getCurrentView().startAnimation(AnimationUtils.loadAnimation(thisActivity(), R.anim.switch_left_out));
            button.getNextView().startAnimation(AnimationUtils.loadAnimation(thisActivity(), R.anim.switch_left_in));
        } else {
            button.getCurrentView().startAnimation(AnimationUtils.loadAnimation(thisActivity(), R.anim.switch_right_out));
            button.getNextView().startAnimation(AnimationUtils.loadAnimation(thisActivity(), R.anim.switch_right_in));
        }
        ClickFeedback.INSTANCE.playSwitch();
    }

    private void initCalculator() {
        calculator = fview(R.id.calculator);
        calculator.setOnCalculatorListener(new CalculatorView.OnCalculatorListener() {
            // Time of the last save tap, kept per listener and used to ignore quick repeats.
            private long lastSaveTime = 0;

            @Override
            public boolean onBeforeActionClicked() {
                // A reimbursed bill reports true after the toast. Otherwise the remark loses focus
                // first, so calculator input goes to the amount.
                if (isBaoXiaoed()) {
                    ToastUtils.getInstance().showToast(R.string.err_edit_baoxiao);
                    return true;
                }
                if (remarkEdit.hasFocus()) {
                    remarkEdit.clearFocus();
                }
                return false;
            }

            @Override
            public boolean onBeforeSaveClicked() {
                return false;
            }

            @Override
            public void onContinue() {
                submit(true);
            }

            @Override
            public void onValue(double value, String sValue) {
                // While fee entry is on a transfer page, typed values are the fee and are copied
                // into transFee; otherwise they are the bill amount.
                if (isTransferPage() && isTransferFeeOn()) {
                    setFeeText(sValue);
                    transFee = calculator.getMoney();
                } else {
                    setAmountText(sValue);
                    if (remarkEdit.hasFocus()) {
                        remarkEdit.clearFocus();
                    }
                }
            }

            @Override
            public void onSave() {
                // Taps within 800 ms of the previous one are ignored, and the time updates on
                // every tap. Taps at 0, 500 and 1000 ms therefore save once, because each gap is
                // below 800.
                if (System.currentTimeMillis() - lastSaveTime > 800) {
                    submit(false);
                }
                lastSaveTime = System.currentTimeMillis();
            }
        });
    }

    private void setFeeText(String sValue) {
        feeText.setText(formatAmount(sValue));
    }

    private boolean isTransferFeeOn() {
        return transferFeeChip.isChecked();
    }

    private void initTransferFeeChip() {
        transferFeeChip = fview(R.id.transfer_fee_chip);
        transferFeeChip.setOnClickListener(v -> {
            // Turning fee entry on for the first time shows the tips sheet once; the pref records
            // that it was shown.
            final boolean isOn = isTransferFeeOn();

            if (!isOn) {
                if (!PrefUtils.getBoolean("show_transfer_fee_guide", false)) {
                    showTransferFeeTips();
                    PrefUtils.putBoolean("show_transfer_fee_guide", true);
                }
            }

            toggleTransferFee(!isOn);
        });
        transferFeeChip.setOnCloseIconClickListener(v -> toggleTransferFee(false));

        feeText = fview(R.id.transfer_fee);
        feeText.setTextColor(ThemeColors.getSpendColor());
        // Shows the fee carried over from an edited transfer; for a new bill "" + 0.0 gives "0.0",
        // whose ".0" formatAmount draws smaller.
        setFeeText("" + transFee);

        // Starts with fee entry off; since moneyBeforeFee is -1, nothing is restored.
        toggleTransferFee(false);
    }

    private void showTransferFeeTips() {
        // The sheet is not shown once the activity is finishing or destroyed.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        List<TipsItem> tips = new ArrayList<>();
        tips.add(new TipsItem(R.string.transfer_fee, R.string.transfer_fee_tip1));
        tips.add(new TipsItem(R.string.transfer_fee_tip2_title, R.string.transfer_fee_tip2));

        TipsSheetFragment tipsFragment = new TipsSheetFragment(R.string.tip, tips);
        tipsFragment.show(getSupportFragmentManager(), "fee_tips_sheet");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the image panel only while it is showing, and before the default handling.
        if (imagePanel != null && imagePanel.isShowing()) {
            imagePanel.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (imagePanel != null && imagePanel.isShowing()) {
            imagePanel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void toggleImagePanel(boolean show) {
        if (!show) {
            // Hiding before the panel was ever built does nothing.
            if (imagePanel != null) {
                imagePanel.refreshVisible(false);
            }
        } else {
            if (imagePanel == null) {
                // The stub is inflated on the first show only; after that imagePanel is non-null
                // and this branch is skipped.
                View containerView = ((ViewStub) fview(R.id.image_layout_stub)).inflate();
                // The panel takes the calculator's height so the two can swap places; a height of
                // 0 before layout keeps the stub's own height.
                int calculatorHeight = calculator.getHeight();
                if (calculatorHeight > 0) {
                    containerView.getLayoutParams().height = calculatorHeight;
                }

                imagePanel = new BillImageView();
                ImagePresenter imagePresenter = new AddBillImagePresenter(imagePanel);
                // Seeded with the edited bill's images, or null for a new bill.
                imagePresenter.init(editBill != null ? editBill.getImages() : null);

                imagePanel.init(getSupportFragmentManager(), calculator.getHeight(), imagePresenter, containerView, new BillImageView.ImageListener() {
                    @Override
                    public void onVisibleChanged(boolean visible) {
                        if (visible) {
                            // INVISIBLE keeps the calculator's space in the layout while the panel
                            // covers it.
                            calculator.setVisibility(View.INVISIBLE);
                        } else {
                            ViewAnimUtils.showView(calculator);
                        }

                        imageChip.setCloseIconVisible(visible);
                    }

                    @Override
                    public void onImageListChanged() {
                        ArrayList<Photo> photos = imagePanel.getSelectedImagePaths();
                        // A null photo list counts as 0.
                        int size = photos == null ? 0 : photos.size();
                        updateImageCount(size);
                    }
                });
                addPresenter(imagePresenter);

                ViewAnimUtils.hideView(calculator);
            }
            imagePanel.refreshVisible(true);
            // After a 20 ms delay, the switch row scrolls to its right end.
            scrollView.postDelayed(() -> scrollView.fullScroll(View.FOCUS_RIGHT), 20);
        }
    }

    @Override
    public void onAddBillFragInited(AddBillCategoryFragment fragment) {
        // Only the first fragment to report in starts a load from here; later loads come from
        // setBook and the category broadcasts.
        if (!categoryLoaded) {
            loadCategoryList();
            categoryLoaded = true;
        }
    }

    public void onCategorySelected(long categoryId) {
        // An asset is guessed only for new bills with assets enabled, no asset fixed by the caller
        // and no asset picked by hand; category ids of 0 or less are ignored.
        if (assetId > 0) {
            return;
        }
        if (categoryId <= 0) {
            return;
        }
        if (!assetEnabled) {
            return;
        }
        if (editBill != null) {
            return;
        }
        if (assetPicked) {
            return;
        }

        ThreadUtils.runInBackground(() -> {
            // Uses the asset of the most recent bill in this category.
            Bill bill = new BillRepository().findLastBillByCategoryId(AccountManager.getInstance().getLoginUserID(), categoryId);
            long lastAssetId = -1;
            if (bill != null && bill.getAssetid() > 0) {
                lastAssetId = bill.getAssetid();
            }
            // If that asset is already selected, nothing is posted.
            if (selectedAsset != null && selectedAsset.getId() == lastAssetId) {
                return;
            }

            Message message = handler.obtainMessage();
            message.what = AddBillHandler.MSG_SET_ASSET;
            // When the last bill had no asset, the message goes out with a null obj and
            // setAsset(null) clears the switch. For example, a category last used with asset 7
            // while asset 3 is selected loads and shows asset 7.
            if (lastAssetId > 0) {
                message.obj = new AssetAccountManager().findById(lastAssetId);
            }
            handler.sendMessage(message);
        });
    }

    @Override
    public void onAddSuccess(Bill bill, boolean isEdit, boolean continueAdd, double originMoney, long originCateId) {
        BillOperator.onAddBill(bill, isEdit, continueAdd, originMoney, originCateId);

        // Clears the flag that parseLaunchSource set for shortcut and widget launches.
        if (AppConfig.isOpenAppFromOtherPath()) {
            AppConfig.setOpenAppFromOtherPath(false);
        }

        FlurryAnalytics.logEvent(isEdit ? "ActionBillEdit" : "ActionBillAdd");

        clearDialog();

        // A plain save closes the screen; continuing resets the form below.
        if (!continueAdd) {
            finish();
        } else {
            clearImages();

            remarkEdit.setText(null);
            // Later saves from this screen create new bills.
            editBill = null;
            // The saved bill becomes the day's last bill, so submit places the next entry on that
            // day after it.
            sameDayBills.put(DateUtils.formatDate(calendar), bill);

            // The fee is reset before fee entry is turned off, so the chip label shows no amount.
            transFee = 0;
            setFeeText(null);
            toggleTransferFee(false);

            // Runs after toggleTransferFee, which may bring back the pre-fee amount, so the
            // calculator always ends at 0.
            calculator.setMoney(0);
            setAmountText(null);

            ToastUtils.getInstance().showMessage(R.string.add_success);
        }
    }

    private int getPageColor(int index) {
        // Page 0 uses the transfer colour for transfer launches, otherwise the baoxiao or spend
        // colour depending on the chip; 1 is income, 2 is transfer, and any other index uses the
        // accent colour.
        switch (index) {
            case 0:
                if (Bill.isAllTransfer(billType)) {
                    return ThemeColors.getColorTransfer(this);
                }
                return baoxiaoChip.isChecked() ? ThemeColors.getColorBaoxiao(this) : ThemeColors.getSpendColor();
            case 1:
                return ThemeColors.getIncomeColor();
            case 2:
                return ThemeColors.getColorTransfer(this);
            default:
                return ThemeColors.getColorAccent(this);
        }
    }

    private void applyColors(int type) {
        boolean colorModeRed = ThemeColors.isColorModeRed();
        int color;
        int actionDrawable = colorModeRed ? R.drawable.ic_button_red : R.drawable.ic_button;

        // A non-negative type picks colours directly: 0 spend, 1 income, 5 baoxiao, anything else
        // the accent. -1 uses the page now shown.
        if (type >= 0) {
            switch (type) {
                case 0:
                    color = ThemeColors.getSpendColor();
                    break;
                case 1:
                    color = ThemeColors.getIncomeColor();
                    // Income uses the opposite save-button drawable from the default for the same
                    // colour mode.
                    actionDrawable = colorModeRed ? R.drawable.ic_button : R.drawable.ic_button_red;
                    break;
                case 5:
                    color = ThemeColors.getColorBaoxiao(this);
                    actionDrawable = R.drawable.ic_button_baoxiao;
                    break;
                default:
                    color = ThemeColors.getColorAccent(this);
                    break;
            }
        } else {
            int index = viewPager.getCurrentItem();
            color = getPageColor(index);

            if (index == 1) {
                actionDrawable = colorModeRed ? R.drawable.ic_button : R.drawable.ic_button_red;
            } else if (index == 2) {
                actionDrawable = R.drawable.ic_button_baoxiao;
            }
        }

        amountText.setTextColor(color);
        amountText.setHintTextColor(color);
        // The save button background follows the same choice as the amount text.
        calculator.getBtnSave().setBackgroundResource(actionDrawable);
    }

    private void setupPager() {
        tabLayout = fview(R.id.tablayout);
        viewPager = fview(R.id.pager);

        // Edit mode shows a single page titled for editing, with the tabs hidden and the remark
        // filled from the bill.
        if (editBill != null) {
            tabLayout.setVisibility(View.GONE);
            remarkEdit.setText(editBill.getRemark());

            if (isBaoXiaoed()) {
                ToastUtils.getInstance().showMessage(R.string.err_edit_baoxiao);
            }
            setTitle(R.string.edit);
            List<String> billTypes = new ArrayList<>();
            billTypes.add(getString(R.string.edit));
            pagerAdapter = new BillPagerAdapter(getSupportFragmentManager(), billTypes, editBill);
            viewPager.setAdapter(pagerAdapter);

            // For a transfer the calculator shows the amount plus the fee; for example, 98 with a
            // fee of 2 shows 100.
            double amount = editBill.getMoney();
            if (editBill.isTransfer()) {
                amount = ArithUtils.plus(amount, editBill.getTransFee());
            }

            setAmountText(ArithUtils.parseMoneyDouble(amount));

            calculator.setMoney(amount);

            // Warns when the edited bill's book is not the current book; loadBook already took
            // bookId from the bill.
            if(!BookManager.getInstance().isCurrentBook(editBill.getBookId())){
                showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(this, R.string.hint, R.string.edit_bill_book_switched, null));
            }
        } else {
            // A transfer launch gets one page, titled for type 2 or type 3.
            if (Bill.isAllTransfer(billType)) {
                ViewAnimUtils.hideView(tabLayout, true);
                ViewAnimUtils.hideView(assetSwitch);

                List<String> billTypes = new ArrayList<>();
                if (billType == 2) {
                    setTitle(R.string.bill_type_transfer_title);
                    billTypes.add(getString(R.string.bill_type_transfer_title));
                } else if (billType == 3) {
                    setTitle(R.string.bill_type_transfer_out_title);
                    billTypes.add(getString(R.string.bill_type_transfer_out_title));
                }
                pagerAdapter = new BillPagerAdapter(getSupportFragmentManager(), billTypes, billType, assetId);
                viewPager.setAdapter(pagerAdapter);
            } else {
                setTitle("");

                tabLayout.setVisibility(View.VISIBLE);

                // Expense and income pages are always present; the transfer page is added third
                // only when assets are enabled, so index 2 exists only then.
                List<String> billTypes = new ArrayList<>();
                billTypes.add(getString(R.string.expense));
                billTypes.add(getString(R.string.income));
                if (assetEnabled) {
                    billTypes.add(getString(R.string.bill_type_transfer_title));
                }

                pagerAdapter = new BillPagerAdapter(getSupportFragmentManager(), billTypes, billType, assetId);
                viewPager.setAdapter(pagerAdapter);

                tabLayout.setupWithViewPager(viewPager);
                // Type 1 opens on the income tab; every other type starts on page 0.
                if (billType == 1) {
                    tabLayout.getTabAt(1).select();
                }
            }

            /*
             * 外部传入了初始金额
             */
            if (initMoney > 0) {
                // Only positive amounts are preloaded; otherwise the amount text is cleared so the
                // hint shows.
                calculator.setMoney(initMoney);
                setAmountText(ArithUtils.parseMoneyDouble(initMoney));
            } else {
                setAmountText(null);
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.log(TAG2, "onPageScrollStateChanged 页面切换");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.log(TAG2, "onPageScrolled 页面切换 " + position);
            }

            @Override
            public void onPageSelected(int position) {
                Logger.log(TAG2, "onPageSelected 页面切换 " + position);
                // A page change recolours the screen, updates the chips and guesses the asset
                // again from the new page's selected category.
                updatePageViews(position);

                notifyCategoryFromPage();
            }
        });
        // Sets up the views for the first page directly, since the listener is not called for the
        // page shown at start.
        updatePageViews(0);
    }

    private void notifyCategoryFromPage() {
        BaseFragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        // The instanceof check also covers a null fragment.
        if (fragment != null && fragment instanceof AddBillCategoryFragment) {
            Category selectedCategory = ((AddBillCategoryFragment) fragment).getSelectedCategory();
            if (selectedCategory != null) {
                onCategorySelected(selectedCategory.getId());
            }
        }
    }

    /**
     * 刷新账单的资产和报销部分
     */
    private void updatePageViews(int position) {
        // An edited income bill uses its own type for colours; everything else follows the page.
        if (editBill != null && editBill.isIncome()) {
            applyColors(editBill.getType());
        } else {
            applyColors(-1);
        }

        // With assets disabled the method stops here, leaving the baoxiao and fee chips as they
        // were set earlier.
        if (assetSwitch == null) {
            return;
        }

        boolean showAssetSwitch = false;
        // When editing, the switch shows only for bill types; for new bills it shows only on the
        // expense and income pages of non-transfer screens.
        if (editBill != null) {
            showAssetSwitch = Bill.isBillType(editBill.getType());
        } else {
            if (!Bill.isAllTransfer(billType)) {
                showAssetSwitch = position == 0 || position == 1;
            }
        }
        if (showAssetSwitch && assetEnabled) {
            ViewAnimUtils.showView(assetSwitch);
        } else {
            ViewAnimUtils.goneView(assetSwitch);
        }

        // The baoxiao chip appears only on the first page.
        if (canShowBaoxiao() && position == 0) {
            ViewAnimUtils.showView(baoxiaoChip);
        } else {
            ViewAnimUtils.hideView(baoxiaoChip, true);
        }

        // Leaving a transfer page also closes fee entry, which brings back the pre-fee amount.
        if (isTransferPage()) {
            ViewAnimUtils.showView(transferFeeChip);
        } else {
            ViewAnimUtils.goneView(transferFeeChip); //这里是goneView
            toggleTransferFee(false);
        }
    }

    private void loadCategoryList() {
        // The presenter is created once; each call reloads for the current bookId, and results
        // arrive in onGetCategoryList.
        if (presenter == null) {
            presenter = new CateInitPresenterImpl(this);
            addPresenter(presenter);
        }
        presenter.loadCategoryList(bookId, false);
    }

    @Override
    public void onGetCategoryList(List<Category> expenseList, List<Category> incomeList, boolean hasTransfer) {
        Logger.log(TAG2, expenseList.size() + " " + incomeList.size());

        if (pagerAdapter == null) {
            return;
        }

        // With two or more pages, page 0 gets the expense list and page 1 the income list; a
        // transfer page gets none.
        int count = pagerAdapter.getCount();
        if (count > 1) {
            BaseFragment pageFragment = pagerAdapter.getItem(0);
            if (pageFragment instanceof AddBillCategoryFragment) {
                ((AddBillCategoryFragment) pageFragment).setCategories(bookId, expenseList);
            }
            pageFragment = pagerAdapter.getItem(1);
            if (pageFragment instanceof AddBillCategoryFragment) {
                ((AddBillCategoryFragment) pageFragment).setCategories(bookId, incomeList);
            }
        } else if (count == 1) {
            // With a single page, as in edit mode or a transfer launch, types 0 and 5 take the
            // expense list and any other type the income list.
            BaseFragment pageFragment = pagerAdapter.getItem(0);
            if (pageFragment instanceof AddBillCategoryFragment) {
                AddBillCategoryFragment fragment = (AddBillCategoryFragment) pageFragment;
                int pageType = fragment.getBillType();
                List<Category> temp = null;
                if (pageType == 0 || pageType == 5) {
                    temp = expenseList;
                } else {
                    temp = incomeList;
                }
                fragment.setCategories(bookId, temp);
            }
        }

        // When transfers exist, the pager fades in over 300 ms, except on the transfer page of a
        // new bill.
        if (hasTransfer) {
            if (viewPager.getCurrentItem() != 2 || editBill != null) {
                AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setDuration(300);
                viewPager.startAnimation(anim);
            }
        }
    }

    private CharSequence formatAmount(String value) {
        // Null or empty input becomes "" and is returned as it is.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        if (!value.contains(".")) {
            return value;
        }
        SpannableStringBuilder spanStr = new SpannableStringBuilder(value);
        // Each decimal part, from the point up to the next "+" or the end, is drawn at 80%. For
        // "12.5+3.25" the spans cover ".5" (2 to 4) and ".25" (6 to 9); only "+" ends a span.
        int index = value.indexOf(".");
        while (index >= 0) {
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
            int temp = value.indexOf("+", index);
            if (temp >= 0) {
                spanStr.setSpan(sizeSpan, index, temp, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanStr.setSpan(sizeSpan, index, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            index = value.indexOf(".", index + 1);
        }
        return spanStr;
    }

    private void setAmountText(String value) {
        amountText.setText(formatAmount(value));
    }

    private void updateDateText(boolean anim) {
        Calendar now = Calendar.getInstance();
        StringBuilder string = new StringBuilder();
        // In the current month the label is today, yesterday or the day before yesterday; other
        // days of the same year show month and day, and other years the full date. On the 10th,
        // the 8th reads as the day before yesterday, while the 31st of the previous month read on
        // the 1st shows month and day because the months differ.
        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            if (now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                if (now.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                    string.append(getString(R.string.today));
                } else if (now.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) + 1) {
                    string.append(getString(R.string.yesterday));
                } else if (now.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) + 2) {
                    string.append(getString(R.string.day_before_yesterday));
                } else {
                    string.append(DateUtils.formatMonthDay(calendar.getTimeInMillis()));
                }
            } else {
                string.append(DateUtils.formatMonthDay(calendar.getTimeInMillis()));
            }
        } else {
            string.append(DateUtils.formatDate(calendar));
        }

        // With time recording on, the time of day is added after a space.
        if (timeEnabled) {
            string.append(" ");
            string.append(DateUtils.formatTime(calendar.getTimeInMillis()));
        }

        // setText on the TextSwitcher animates the change; setCurrentText replaces the text
        // without animation.
        if (anim) {
            dateSwitch.setText(string);
        } else {
            dateSwitch.setCurrentText(string);
        }
    }

    private void setAsset(AssetAccount asset, boolean anim) {
        // The asset is stored even when there is no switch, so submit still receives it.
        selectedAsset = asset;
        TextSwitcher ts = assetSwitch;
        if (ts == null) {
            return;
        }
        if (asset == null) {
            ts.setText(null);
            return;
        }
        if (anim) {
            ts.setText(asset.getName());
        } else {
            ts.setCurrentText(asset.getName());
        }
    }

    private void setBook(Book book, boolean anim) {
        // The book must be non-null, because its name is read at once.
        Logger.print("", "-======selectBook 选中账本 " + book.getName());
        if (anim) {
            bookSwitch.setText(book.getName());
        } else {
            bookSwitch.setCurrentText(book.getName());
        }
        currentBook = book;

        // Categories reload only when the book actually changes. For example, loadBook sets bookId
        // before calling here, so the first setBook causes no reload.
        if (bookId != book.getBookId()) {
            bookId = book.getBookId();
            loadCategoryList();
        }
    }

    private void initRemarkEdit() {
        remarkEdit = fview(R.id.add_remark, v -> toggleImagePanel(false));
        remarkEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // The done key saves without continuing; returning false leaves the keyboard's default
            // handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit(false);
            }
            return false;
        });
        // Starting without focus keeps the keyboard away, so typing begins on the calculator.
        remarkEdit.clearFocus();
    }

    private void setDateTime(int year, int month, int day, int hour, int minute) {
        //记录传入的时间
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        refreshBillForDate();
    }

    private void showDatePicker() {
        if (datePicker == null) {
            datePicker = (ChooseDateView) LayoutInflater.from(this).inflate(R.layout.layout_choose_date, null);

            // Dates range from 15 years back to one year ahead: in year Y, from Y-15 to Y+1 on
            // today's month and day.
            Calendar maxDate = Calendar.getInstance();
            maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) + 1);
            datePicker.setMaxDate(maxDate.getTimeInMillis());

            Calendar minDate = Calendar.getInstance();
            minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - 16 + 1);
            datePicker.setMinDate(minDate.getTimeInMillis());

            datePicker.setEnableTime(timeEnabled);

            MaterialAlertDialogBuilder builder = DialogHelper.INSTANCE.buildBaseDialog(this);
            // OK applies the picker's date and time to the calendar.
            builder.setPositiveButton(R.string.dialog_ok, (dialogInterface, i) -> setDateTime(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), datePicker.getHour(), datePicker.getMinute()))
                    .setNegativeButton(R.string.dialog_cancel, null);
            builder.setView(datePicker);
            dateDialog = builder.create();

            // Without time recording, choosing a date closes the dialog and applies it. With time
            // recording the dialog stays open, but the chosen value is still applied at once.
            datePicker.setOnDateSetListener((year, month, dayOfMonth, hour, min) -> {
                if (!timeEnabled) {
                    if (dateDialog != null) {
                        dateDialog.dismiss();
                    }
                }
                setDateTime(year, month, dayOfMonth, hour, min);
            });
        }

        // Each show loads the calendar's current date and time into the picker.
        datePicker.setDate(calendar);
        datePicker.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        showDialog(dateDialog);
    }

    private void initDateSwitch() {
        dateSwitch = fview(R.id.date_switch, this);
        dateSwitch.setFactory(() -> createHintView(R.string.choose_date));
        dateSwitch.setOnSwitchCallback(toNext -> {
            animateSwitch(dateSwitch, toNext);
            // The arrows move one day; the calendar rolls over month ends, so the 31st of a 31-day
            // month plus one becomes the 1st of the next month.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + (toNext ? 1 : -1));

            refreshBillForDate();
            toggleImagePanel(false);
        });
    }

    private void submit(boolean continueAdd) {
        // During fee entry on a transfer page the fee must be above zero.
        if (isTransferPage() && isTransferFeeOn()) {
            if (transFee <= 0) {
                ToastUtils.getInstance().showMessage(R.string.err_transfer_fee_min);
                return;
            }
        }

        double money = 0d;
        // A reimbursed bill keeps its original amount whatever the calculator shows.
        if (isBaoXiaoed()) {
            money = editBill.getMoney();
        } else {
            // During fee entry the calculator holds the fee, so the saved pre-fee amount is used
            // instead.
            money = moneyBeforeFee >= 0 ? moneyBeforeFee : calculator.getMoney();
        }

        // A zero or negative amount closes fee entry so the amount is visible again, then shakes
        // the amount text.
        if (money <= 0d) {
            if (isTransferFeeOn()) {
                toggleTransferFee(false);
            }
            ClickFeedback.INSTANCE.clickCommon();
            ViewAnimUtils.shakeView(amountText);
            return;
        }
        // Amounts of 50,000,000 or more are refused.
        if (money >= 5e7) {
            ToastUtils.getInstance().showMessage(R.string.err_bill_max_amount);
            return;
        }
        // Saving waits until the image panel reports its images as prepared.
        if (imagePanel != null && !imagePanel.imagePrepared()) {
            ToastUtils.getInstance().showMessage(R.string.image_uploading);
            return;
        }
        // The fee must be below the amount: 100 with a fee of 100 is refused, 99.5 passes. This
        // also applies while fee entry is off, since transFee keeps its last value.
        if (transFee >= money) {
            ToastUtils.getInstance().showMessage(R.string.err_transfer_fee_invalid);
            ViewAnimUtils.shakeView(transferFeeChip);
            return;
        }

        ClickFeedback.INSTANCE.playSuccess();
        String remark = remarkEdit.getText().toString().trim();

        BaseAddBillFragment pageFragment = (BaseAddBillFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        boolean isBaoxiao = baoxiaoChip.isChecked();

        Bill bill = sameDayBills.get(DateUtils.formatDate(calendar));
        // The same-day adjustment applies only to new bills when time recording is off.
        if (bill != null && !timeEnabled && editBill == null) {
            // A chosen time earlier than the day's last bill moves to one second after it, unless
            // that crosses midnight; then it takes the bill's own time. A last bill at 23:59:59
            // therefore gives 23:59:59 and not the next day.
            if (calendar.getTimeInMillis() < bill.getTimeInSec() * 1000) {
                //记录的时间超过了
                long addOneSecTime = (bill.getTimeInSec() + 1) * 1000;
                if (DateUtils.isSameDay(addOneSecTime, calendar.getTimeInMillis())) {
                    calendar.setTimeInMillis(addOneSecTime);
                } else {
                    calendar.setTimeInMillis(bill.getTimeInSec() * 1000);
                }
            } else {
                // Otherwise the time of day is taken from the current clock.
                Calendar now = Calendar.getInstance();
                calendar.set(Calendar.HOUR, now.get(Calendar.HOUR));
                calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, now.get(Calendar.SECOND));
            }
        }

        // The current page fragment does the saving, with the images from getBillImages and the
        // current fee.
        pageFragment.saveBill(bookId, money, remark, calendar, selectedAsset, continueAdd, isBaoxiao, getBillImages(), transFee);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After closing, shortcut and widget launches go on to the main screen.
        gotoMainActivity();
    }

    public void gotoMainActivity() {
        if (fromShortcut || fromWidget) {
            navigateTo(MainActivity.class);
        }
    }

    /**
     * Brings asset and book results from background threads to the UI thread, holding the activity
     * through WeakHandler.
     */
    private static class AddBillHandler extends WeakHandler<AddBillActivity> {

        /**
         * Message codes for setAsset and setBook; any other code is ignored.
         */
        public static final int MSG_SET_ASSET = 257;
        public static final int MSG_SET_BOOK = 258;

        AddBillHandler(AddBillActivity activity) {
            super(activity);
        }

        @Override
        protected void onMessage(Message msg) {
            AddBillActivity activity = getRef();
            if (msg.what == MSG_SET_ASSET) {
                // obj may be null here, which clears the asset switch.
                AssetAccount asset = (AssetAccount) msg.obj;
                activity.setAsset(asset, false);
            } else if (msg.what == MSG_SET_BOOK) {
                activity.setBook((Book) msg.obj, false);
            }
        }
    }
}
