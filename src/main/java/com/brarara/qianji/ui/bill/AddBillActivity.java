/*
 * Screen for entering a new bill or editing an existing one. parseInitData reads the launch
 * extras, and initViews fills the money, remark, date and pay-type views and loads the categories
 * of the current billType from the local store on a background task, asking the server for them
 * when the local list is empty or older than the refresh window. The calculator supplies the
 * amount and triggers save2, which checks category and amount, fills a Bill, stores it locally,
 * starts a sync, broadcasts the result and finishes. billType, selectedCategory, calendar, money
 * and the categories list are shared by the tab, dialog, adapter and save callbacks.
 */
package com.brarara.qianji.ui.bill;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import app.base.receiver.LocalBroadcast;
import com.brarara.qianji.data.db.dao.BillDao;
import com.brarara.qianji.data.db.dao.CategoryDao;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.data.model.PayType;
import com.brarara.qianji.data.prefs.AppSettings;
import com.brarara.qianji.category.api.CategoryApi;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.bill.paytype.PayTypeAdapter;
import com.brarara.qianji.ui.bill.sync.BillSyncHelper;
import com.brarara.qianji.ui.calculator.CalculatorView;
import com.brarara.qianji.ui.category.CategoryPagerAdapter;
import com.brarara.qianji.ui.category.listener.OnCategorySelectedListener;
import com.brarara.qianji.ui.view.ChooseDateView;
import com.rd.PageIndicatorView;
import app.task.TaskExecutor;
import com.brarara.arc.http.response.ListResponse;
import app.log.Logger;
import app.device.vendor.DimenUtils;
import app.device.vendor.DateUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.ViewAnimUtils;
import app.net.RequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 添加账单界面
 */

public class AddBillActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 当前分类
     */
    private Category selectedCategory;
    /**
     * 存放所有的分类信息
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * 当前账单类型
     */
    private int billType = 0;
    /**
     * Non-null only when launched through start(Context, Bill). It puts the screen in edit mode:
     * the type tabs are hidden, toggleBillType does nothing, and save2 updates this same object
     * instead of creating one.
     */
    private Bill editBill = null;

    /**
     * Read by the background task in loadCategoriesAsync and written with the server reply in
     * loadCategories.
     */
    private CategoryDao categoryStore = new CategoryDao();
    /**
     * 金额
     */
    private float money;

    /**
     * 支付输入
     */
    private TextView payTypeText;
    /**
     * 日期输入
     */
    private TextView timeText;

    /**
     * 备注输入
     */
    private EditText remarkInput;
    /**
     * 选中的日期
     */
    private Calendar calendar;
    /**
     * 选中的支付方式
     */
    private PayType payType;

    /**
     * 金额显示
     */
    private TextView moneyText;

    /**
     * Its adapter is created on the first updateCategoryAdapter call and only refreshed
     * afterwards.
     */
    private ViewPager categoryPager;

    /**
     * 计算器
     */
    private CalculatorView calculatorView;
    /**
     * 支付方式选择
     */
    private BottomSheetDialog payTypeDialog;
    //选择日期视图
    private ChooseDateView dateView;
    //日期选择Dialog
    private Dialog dateDialog;

    /**
     * 所有支付种类
     */
    List<PayType> payTypes = PayType.getList();

    /**
     * The payTypes field is initialized at construction, so it is ready here. A missing extra
     * yields code 0, which matches the first list entry. A code with no match leaves payType null,
     * and the pay-type view then shows its prompt.
     */
    @Override
    public boolean parseInitData() {
        Intent intent = getIntent();
        editBill = intent.getParcelableExtra("extra_edit_bill");
        billType = intent.getIntExtra("extra_bill_type", 0);

        int payType = intent.getIntExtra("extra_pay_type", 0);//0是其他
        for (PayType t : payTypes) {
            if (payType == t.type) {
                this.payType = t;
                break;
            }
        }
        return true;
    }

    @Override
    public int getLayout() {
        return R.layout.act_add_bill;
    }

    /**
     * 根据账单状态生成文字颜色
     *
     * @param animate
     */
    private void animateTextColor(boolean animate) {
        // toggleBillType flips billType before calling this, so nowColor is the color of the
        // previous type and toColor that of the current one. The money text switches at once; only
        // the accent and the save button are animated.
        int nowColor = billType == 1 ? 0xFFFF524F : 0xFF3FD79E;
        int toColor = billType != 1 ? 0xFFFF524F : 0xFF3FD79E;

        //更改输入框字体颜色
        moneyText.setTextColor(toColor);
        moneyText.setHintTextColor(toColor);

        // ValueAnimator.ofArgb exists only from API 21, so older devices, and the first call from
        // initViews with animate false, apply the final color directly.
        if (animate && Build.VERSION.SDK_INT >= 21) {
            ValueAnimator animator = ValueAnimator.ofArgb(nowColor, toColor);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int color = (int) animation.getAnimatedValue();
                    setAccentColor(color);
                    //更改保存按钮颜色
                    tintBackground(calculatorView.getBtnSave(), color);
                }
            });
            animator.start();
        } else {
            setAccentColor(toColor);
            //更改计算器保存按钮颜色
            tintBackground(calculatorView.getBtnSave(), toColor);
        }
    }


    /**
     * 更新支付方式View
     */
    private void updatePayTypeText() {
        if (payType == null) {
            payTypeText.setText(R.string.title_choose_paytype);
            payTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_question, 0, 0, 0);
        } else {
            payTypeText.setText(payType.name);
            payTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_duihao, 0, 0, 0);
        }
    }

    /**
     * 更新日期视图
     */
    private void updateDateText() {
        // The selected date is created lazily on the first call, from initViews. For an edited
        // bill, the stored seconds are multiplied by 1000 into milliseconds; a new bill starts
        // today at 00:00. Later calls only refresh the label, and the date dialog relies on this
        // field already being set.
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();

            if (editBill != null) {
                this.calendar.setTimeInMillis(editBill.getTimeInSec() * 1000);
            } else {
                this.calendar.set(Calendar.HOUR_OF_DAY, 0);
                this.calendar.set(Calendar.MINUTE, 0);
            }
        }

        Calendar now = Calendar.getInstance();
        boolean sameYear = now.get(Calendar.YEAR) == this.calendar.get(Calendar.YEAR);
        // Day-of-year differences are only used within the same year, so 31 December viewed on 1
        // January falls to the month.day form. Future dates give a negative difference and use
        // that form too. Month is zero-based, so 5 March shows as "3.5".
        int dayDiff = now.get(Calendar.DAY_OF_YEAR) - this.calendar.get(Calendar.DAY_OF_YEAR);
        if (sameYear && dayDiff == 0) {
            this.timeText.setText(R.string.today);
        } else if (sameYear && dayDiff == 1) {
            this.timeText.setText(R.string.yesterday);
        } else if (sameYear && dayDiff == 2) {
            this.timeText.setText(R.string.the_day_before_yesterday);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(this.calendar.get(Calendar.MONTH) + 1).append(".").append(this.calendar.get(Calendar.DAY_OF_MONTH));
            this.timeText.setText(sb.toString());
        }
    }

    /**
     * 显示支付方式bottomsheet
     */
    private void showPayTypeDialog() {
        // Built once and then reused; picking an entry stores it, refreshes the label and closes
        // the sheet.
        if (payTypeDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_paytype, null, false);

            RecyclerView recyclerView = (RecyclerView) view;
            // 设置RecyclerView 管理器
            recyclerView.setLayoutManager(new LinearLayoutManager(com.tencent.open.utils.Global.getContext(),
                    LinearLayoutManager.VERTICAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            PayTypeAdapter adapter = new PayTypeAdapter(payTypes);
            recyclerView.setAdapter(adapter);
            adapter.setListener(new PayTypeAdapter.OnPayTypeChosenListener() {
                @Override
                public void onChoosed(View view, PayType value) {
                    payType = value;
                    updatePayTypeText();
                    payTypeDialog.dismiss();
                }
            });

            payTypeDialog = new BottomSheetDialog(this);
            payTypeDialog.setContentView(view);
        }

        payTypeDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bill_input_paytype:
                //选择支付方式
                showPayTypeDialog();
                break;
            case R.id.add_bill_input_time:

                // The date view is inflated once and reused, but a new dialog is built on each
                // click. Both the confirm button and the view's own date callback copy year, month
                // and day into calendar, keeping its time of day, and then refresh the label.
                if ((dateView == null)) {
                    dateView = (ChooseDateView) LayoutInflater.from(this).inflate(R.layout.view_choose_date, null);
                }

                MaterialDialog.Builder b = new MaterialDialog.Builder(this);
                b.title(R.string.choose_time).titleColorRes(R.color.text_color_title)
                        .titleGravity(GravityEnum.CENTER).positiveText(R.string.str_confirm).negativeText(R.string.str_cancel);
                b.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //设置日期
                        calendar.set(Calendar.YEAR, dateView.getYear());
                        calendar.set(Calendar.MONTH, dateView.getMonth());
                        calendar.set(Calendar.DAY_OF_MONTH, dateView.getDayOfMonth());
                        updateDateText();
                    }
                });
                b.customView(dateView, false);
                dateDialog = b.build();
                // Prefills from the current selection; the month is zero-based on both sides.
                this.dateView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                this.dateView.setOnDateSetListener(new ChooseDateView.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day) {
                        if (dateDialog != null) {
                            dateDialog.dismiss();
                        }
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        updateDateText();
                    }
                });
                showDialog(dateDialog);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        this.moneyText = (TextView) findViewById(R.id.add_bill_input_money);
        this.remarkInput = (EditText) findViewById(R.id.add_bill_input_remark);
        this.timeText = (TextView) findViewById(R.id.add_bill_input_time);
        this.payTypeText = (TextView) findViewById(R.id.add_bill_input_paytype);
        payTypeText.setOnClickListener(this);
        timeText.setOnClickListener(this);

        calculatorView = (CalculatorView) findViewById(R.id.calculator_view);
        // The calculator is the only source of the amount. Each change updates money and the shown
        // text, and its save button triggers save2.
        calculatorView.setOnCalculatorListener(new CalculatorView.OnCalculatorListener() {
            @Override
            public void onValue(float value, String text) {
                money = value;
                moneyText.setText(text);
            }

            @Override
            public void onSave() {
                save2();
            }
        });
        // Prefills the calculator with the edited amount. money is also set below, so save2 works
        // even if the calculator is never touched.
        if(editBill!=null){
            calculatorView.setMoney(editBill.getMoney());
        }

        //编辑的账单,则修改原值
        if (editBill != null) {
            setTitle(R.string.edit);

            money = editBill.getMoney();
            moneyText.setText(String.valueOf(money));
            remarkInput.setText(editBill.getRemark());
        }

        //初始化Tab
        initTabs();
        //更新日期
        updateDateText();
        //更新支付方式
        updatePayTypeText();
        //初始Pager
        initViewPager();

        onSetupDone();

        // Runs after calculatorView is assigned because it tints that view's save button.
        animateTextColor(false);
    }

    /**
     * 调整ViewPager目录高度
     */
    private void initViewPager() {
        categoryPager = (ViewPager) findViewById(R.id.category_view_pager);
        int categoryHeight = DimenUtils.dip2px(68) * 2;
        categoryPager.getLayoutParams().height = categoryHeight;

        //加载分类数据,创建pager适配器
        loadCategoriesAsync();
    }

    private void initTabs() {
        final TabLayout tabs = (TabLayout) findViewById(R.id.tab_layout);
        // Hiding the tabs in edit mode means an edited bill keeps its original type.
        if (editBill != null) {
            tabs.setVisibility(View.GONE);
        }

        // Tab 0 is spending and tab 1 is income, matching billType values 0 and 1.
        tabs.addTab(tabs.newTab().setText(R.string.spend));
        tabs.addTab(tabs.newTab().setText(R.string.income));
        // The saved type's tab is selected before the listener is added, so this initial selection
        // does not call toggleBillType and flip billType back.
        if (billType == 1) tabs.getTabAt(1).select();
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                toggleBillType();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Flips billType between 0 and 1; any other value becomes 1. Clearing selectedCategory lets
     * updateCategoryAdapter pick the first category of the new type instead of keeping one from
     * the old type.
     */
    private void toggleBillType() {
        if (editBill == null) {
            if (billType == 1) {
                billType = 0;
            } else {
                billType = 1;
            }

            moneyText.setText(String.valueOf(money));

            //切换颜色
            animateTextColor(true);
            //切换分类
            selectedCategory = null;
            loadCategoriesAsync();
        }
    }

    /**
     * 加载所有的分类数据(多线程)
     */
    private void loadCategoriesAsync() {
        // Runs on a background thread. The categories list is rebuilt on the UI thread before
        // updateCategoryAdapter reads it.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Reads the local categories for billType as it stands when the task runs. Passing
                // true to loadCategories when none are stored forces a server request even inside
                // the 12-hour window.
                final List<Category> categoryList = categoryStore.getByType(billType);

                loadCategories(categoryList.isEmpty());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!categories.isEmpty()) categories.clear();
                        categories.addAll(categoryList);
                        updateCategoryAdapter();
                    }
                });

            }
        });
    }


    /**
     * 更新pager适配器
     */
    private void updateCategoryAdapter() {
        // For an edited bill, indexOf finds its category through Category's equals; if it is not
        // found, or for a new bill, the index stays 0. A category that is already chosen is kept;
        // otherwise the first one is selected. An empty list leaves it null, so save2 refuses to
        // save.
        int selectedIndex = 0;
        if (editBill != null) {
            int index = categories.indexOf(editBill.category);
            if (index >= 0) {
                selectedIndex = index;
                selectedCategory = categories.get(index);
            }
        }
        if (selectedCategory == null && !categories.isEmpty()) {
            selectedCategory = categories.get(0);
        }

        CategoryPagerAdapter pagerAdapter = (CategoryPagerAdapter) categoryPager.getAdapter();
        //第一次的时候需要new一个适配器
        if (pagerAdapter == null) {
            pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), categories);
            categoryPager.setAdapter(pagerAdapter);

            //小圆点
            PageIndicatorView indicator = (PageIndicatorView) findViewById(R.id.category_view_pager_indicator);
            indicator.setDynamicCount(true);
            indicator.setViewPager(categoryPager);
        } else {
            //刷新，(第二次、第三次...调用该方法刷新pager)
            pagerAdapter.notifyDataSetChanged();
        }

        //设置选中的分类项
        pagerAdapter.setBillType(billType);
        pagerAdapter.setSelectedCategoryIndex(selectedIndex);
        // A new listener replaces the old one on every refresh. Tapping a category updates
        // selectedCategory, which save2 reads.
        pagerAdapter.setOnCategorySelectedListener(new OnCategorySelectedListener() {
            @Override
            public void onSelected(Category category) {
                selectedCategory = category;
            }
        });

    }

    /**
     * 从服务器上加载分类信息
     *
     * @param userInteractive 是否立即进行加载，(通知用户当前正在加载分类信息)
     */
    private void loadCategories(boolean userInteractive) {
        long lastUpdate = AppSettings.getInstance().readLong("last_update_category");
        // 距上次刷新超过12小时才需要刷新
        boolean needUpdate = !(lastUpdate >= 0 && System.currentTimeMillis() - lastUpdate <= 43200000);
        // Returns early only when the data is fresh and local categories exist; an empty local
        // list always goes to the server.
        if (!needUpdate && !userInteractive) {
            Logger.d(TAG,"kai------不需要刷新分类");
            return;
        }

        RequestListener<ListResponse<Category>> callback = new RequestListener<ListResponse<Category>>() {
            @Override
            public void onExecuteRequest(ListResponse<Category> resp) {
                super.onExecuteRequest(resp);
                //请求成功，且有数据，使用之
                if (resp.isSuccess()) {
                    // Only a successful, non-empty reply is stored and timestamped. An empty or
                    // failed reply leaves the time unchanged, so the next time the screen opens it
                    // tries again.
                    ArrayList<Category> arrayList = resp.getData();
                    if (arrayList != null && !arrayList.isEmpty()) {
                        //保存分类数据，且通知列表刷新
                        categoryStore.saveList(arrayList, true);
                        Logger.d(TAG,"kai------刷新分类成功 "+arrayList.size());

                        //保存刷新时间
                        AppSettings.getInstance().save("last_update_category", System.currentTimeMillis());
                    }
                }
            }

            @Override
            public void onFinish(ListResponse<Category> resp) {
                super.onFinish(resp);

                // Rebuilds the list from the response on the UI thread, keeping only categories
                // of the current billType, then refreshes the pager. A failed or empty reply
                // keeps the current list.
                final ArrayList<Category> data = resp.isSuccess() ? resp.getData() : null;
                if (data == null || data.isEmpty()) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!categories.isEmpty()) categories.clear();
                        for (Category category : data) {
                            if (category != null && category.getType() == billType)
                                categories.add(category);
                        }
                        updateCategoryAdapter();
                    }
                });
            }
        };

        //获取所有分类数据
        CategoryApi api = new CategoryApi();
        addRequest(api.list(callback, -1, true));
    }

    /**
     * 所有的就序走完
     */
    private void onSetupDone() {


    }

    /**
     * 提交保存按钮
     */
    private void save2() {
        // The checks run in order: a missing category shows an error, then an amount of zero or
        // less shakes the money view. Either one stops the save.
        if (selectedCategory == null) {
            ToastUtils.getInstance().showError(R.string.error_empty_category);
            return;
        }

        if (money <= 0) {
            ViewAnimUtils.shakeView(moneyText);
            return;
        }

        String remark = this.remarkInput.getText().toString().trim();
        // The time of day comes from now for a new bill, or from the original timestamp for an
        // edit; only the date is copied from the selection. For example, a new bill entered at
        // 15:20 for 5 March is stored as 5 March 15:20, divided by 1000 into whole seconds.
        Calendar calendar = Calendar.getInstance();
        if (editBill != null) {
            calendar.setTimeInMillis(editBill.getTimeInSec() * 1000);
        }
        calendar.set(Calendar.YEAR, this.calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, this.calendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, this.calendar.get(Calendar.DAY_OF_MONTH));

        boolean isEdit = editBill != null;
        // An edit changes the passed-in bill and keeps its id and type; only a new bill gets a
        // generated id and the current billType.
        final Bill bill = isEdit ? editBill : new Bill();
        bill.setRemark(remark);
        bill.setTimeInSec(calendar.getTimeInMillis() / 1000);
        bill.setUpdateTimeInSec(DateUtils.getCurrentTimeInSecond());
        bill.category = selectedCategory;
        bill.setCategoryId(selectedCategory.getId());
        bill.setMoney(money);
        // Without a chosen pay type, code 0 is stored.
        bill.setPaytype(payType != null ? payType.type : 0);

        if (!isEdit) {
            bill.setBillid(Bill.generateId());
            bill.setType(billType);
        }
        bill.setUserid(AccountManager.getInstance().getLoginUserID());
        bill.setStatus(2);

        //先保存到本地数据库
        BillDao billDao = new BillDao();
        // The local write comes first, so the bill is stored before the sync starts and before the
        // screen closes.
        billDao.saveOrUpdateBill(bill);
        //同步账单
        syncBill(bill);

        broadcastAndFinish(bill, isEdit);
    }

    /**
     * mutate() gives this view its own drawable state, so the filter does not tint other views
     * that share the same drawable. SRC_IN keeps the background's shape and replaces its color.
     */
    private void tintBackground(View v, @ColorInt int value) {
        if (v != null) {
            Drawable background = v.getBackground();
            if (background != null) {
                background.mutate().setColorFilter(value, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Opens the screen for a new bill of type 0 or 1; this value selects the matching tab.
     */
    public static void start(Context context, @IntRange(from = 0, to = 1) int billType) {
        Intent intent = new Intent(context, AddBillActivity.class);
        intent.putExtra("extra_bill_type", billType);
        context.startActivity(intent);
    }

    /**
     * 编辑账单,启动AddBillActivity
     *
     * @param context
     * @param bill
     */
    public static void start(Context context, Bill bill) {
        // A null bill starts nothing. The pay type is passed separately so that parseInitData can
        // preselect it.
        if (bill != null) {
            Intent intent = new Intent(context, AddBillActivity.class);
            intent.putExtra("extra_edit_bill", bill);
            intent.putExtra("extra_bill_type", bill.getType());
            intent.putExtra("extra_pay_type", bill.getPaytype());
            context.startActivity(intent);
        }
    }

    /**
     * 同步此账单
     *
     * @param bill 要保存的账单
     */
    private void syncBill(Bill bill) {
        BillSyncHelper.syncOne(bill, false);
    }

    /**
     * 对外发送一个广播 和 finish
     *
     * @param bill 要发送的账单
     */
    private void broadcastAndFinish(Bill bill, boolean isEdit) {
        // Receivers get the saved bill and whether it was an edit; open dialogs are cleared before
        // the activity finishes.
        Intent intent = new Intent("com.free2017.broadcast.bill.submit");
        intent.putExtra("data", bill);
        intent.putExtra("is_edit", isEdit);
        LocalBroadcast.sendBroadcast(intent);

        clearDialog();
        finish();
    }
}
