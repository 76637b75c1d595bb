/*
 * Shows one month's bills in a pull-to-refresh list. The list has a header row with income,
 * spending and balance totals, and an empty view that toggles a login prompt. A refresh runs
 * reloadBills on TaskExecutor. It reads that month's bills from the local database and posts them
 * to LoadHandler, and when the user is logged in and the network is up it also sends unsynced and
 * deleted bills to BillSyncApi and posts the server's list. LoadHandler swaps the data into
 * billList, which the adapter shares, and then ends the refresh. The calendar field is the
 * selected month that the loader, the sync request and the broadcast receiver all read; broadcasts
 * for submitted bills and account changes keep the list current without a full reload.
 */
package com.brarara.qianji.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brarara.qianji.R;
import com.brarara.qianji.adapter.builder.EmptyBuilder;
import com.brarara.qianji.adapter.builder.HeaderBuilder;
import com.brarara.qianji.app.account.AccountManager;
import app.base.receiver.BaseActionReceiver;
import com.brarara.qianji.data.db.dao.BillDao;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.BillDay;
import com.brarara.qianji.data.model.BillList;
import com.brarara.qianji.loginpop.LoginPopView;
import com.brarara.qianji.network.api.bill.BillSyncApi;
import com.brarara.qianji.network.api.bill.BillSyncResponse;
import com.brarara.qianji.statistics.bill.ui.StatisticsActivity;
import com.brarara.qianji.ui.MonthPickerDialog;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.bill.AddBillActivity;
import com.brarara.qianji.ui.bill.BillPreviewSheet;
import com.brarara.qianji.ui.bill.adapter.BillAdapter;
import com.brarara.qianji.ui.bill.sync.BillSyncHelper;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.core.BaseHandler;
import app.task.TaskExecutor;
import app.ui.dialog.DialogHelper;
import app.log.Logger;
import app.device.vendor.NetworkUtils;
import app.ui.dialog.ViewAnimUtils;
import app.net.RequestListener;

import java.util.Calendar;
import java.util.List;

public class MainBillFrag extends BaseFragment implements View.OnClickListener {

  private FloatingActionButton addButton;
  private PtrRecyclerView recyclerView;
  private BillAdapter adapter;
  /**
   * The same instance is handed to BillAdapter, so mutating it and then calling a notify method is
   * what updates the screen.
   */
  private BillList billList = new BillList();
  /**
   * Selected year and month; it starts at the current time and changes only through the month
   * picker.
   */
  private Calendar calendar = Calendar.getInstance();
  private BillDao billDao = new BillDao();
  private TextView currentMonthView;
  private MonthPickerDialog monthPicker;

  /**
   * Applies bill submissions in place and reloads on account change; it uses adapter, so it is
   * registered after initRecyclerView has created it.
   */
  private BaseActionReceiver actionReceiver = new BaseActionReceiver() {
    @Override
    public void handleAction(Intent intent) {
      String action = intent.getAction();
      if (TextUtils.equals("com.free2017.broadcast.bill.submit", action)) {
        Bill bill = intent.getParcelableExtra("data");
        boolean isEdit = intent.getBooleanExtra("is_edit", false);
        if (bill != null) {
          //判断月份
          Calendar cal = Calendar.getInstance();
          // The long literal makes the multiplication run in long arithmetic, so converting
          // seconds to milliseconds cannot overflow int.
          cal.setTimeInMillis(bill.getTimeInSec() * 1000L);
          // New bills outside the displayed year and month are ignored, since the list only holds that
          // month.
          if (cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
              && cal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            if (isEdit) {
              // change returns a negative index when the bill is not in the list, and then nothing
              // is redrawn.
              if (billList.change(bill) >= 0) {
                adapter.notifyDataSetChanged();
              }
            } else {
              // add returns the bill's list position and sets bill.groupPos, its day header; both
              // are shifted by the header count because adapter rows start after the headers. For
              // example, with one header, list position 3 is adapter row 4.
              int pos = billList.add(bill);
              if (pos >= 0) {
                //更新日头部
                adapter.notifyItemChanged(bill.groupPos + adapter.getHeaderCount());
                //更新列表item
                adapter.notifyItemInserted(pos + adapter.getHeaderCount());
                //更新顶部月度统计
                adapter.notifyItemChanged(0);
              }
            }
          } else if (isEdit) {
            // An edit that moved the bill out of the displayed month drops it from the list.
            removeFromList(bill);
          }
        }
      } else if (TextUtils.equals("com.free2017.broadcast.account.changed", action)) {
        // Another user's bills may apply, so the whole month is loaded again.
        reloadBills();
      }
    }
  };

  private BillPreviewSheet previewSheet;
  private BottomSheetDialog previewDialog;
  private View previewView;//顶部控件: 总收入 总支出 剩余

  /**
   * 主页加载的数据完成
   */
  private static class LoadHandler extends BaseHandler<MainBillFrag> {

    /**
     * Messages this handler acts on; others are passed to the base and ignored.
     */
    public static final int MSG_LOAD_DATA_FINISHED = 0x101;
    /**
     * Carries the bill list in msg.obj; MSG_LOAD_DATA_FINISHED carries nothing and only ends the
     * refresh.
     */
    public static final int MSG_BILLS_LOADED = 0x102;

    public LoadHandler(MainBillFrag p) {
      super(p);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // If getRef returns null, the message is dropped.
      if (getRef() != null) {
        switch (msg.what) {
          case MSG_LOAD_DATA_FINISHED:
            getRef().onLoadFinished();
            break;
          case MSG_BILLS_LOADED:
            // Unchecked cast: both senders pass a List<Bill>, either the database result or the
            // server's response.getData().
            getRef().billList.setBillList((List<Bill>) msg.obj);
            getRef().onLoadFinished();
            break;
        }
      }
    }
  }

  /**
   * Loader and sync callbacks post here rather than touching billList or the adapter directly.
   */
  private LoadHandler handler = new LoadHandler(this);
  /**
   * 用于显示当前月具体信息的头部
   */
  private HeaderBuilder headerBuilder = new HeaderBuilder() {

    @Override
    public View getItemView(ViewGroup parent, int type) {
      // Caching the views here is what lets showTotals work; until this header is inflated,
      // previewView is null and showTotals does nothing.
      View layout = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.layout_month_preview, parent, false);

      previewView = layout;
      incomeView = (TextView) previewView.findViewById(R.id.preview_total_income);
      spendView = (TextView) previewView.findViewById(R.id.preview_total_spend);
      balanceView = (TextView) previewView.findViewById(R.id.preview_shengyu);

      return layout;
    }

    @Override
    public void onBindItemView(View holder) {
      // Totals are recomputed from billList on every bind, so notifyItemChanged(0) is enough to
      // refresh them.
      showTotals(billList.getTotalIncome(), billList.getTotalSpend());
    }
  };
  /**
   * 空View构造器
   */
  private EmptyBuilder emptyBuilder = new EmptyBuilder() {
    private View contentView;
    private LoginPopView loginView;

    @Override
    public View getItemView(ViewGroup parent, int type) {
      // The stub is inflated when the view is created, so loginView exists by the time
      // onBindItemView toggles it.
      View layout = ViewAnimUtils.inflateForHolder(parent, R.layout.layout_main_bill_empty);
      ViewStub loginViewStub = (ViewStub) layout.findViewById(R.id.main_bill_empty_loginview_stub);
      if (loginViewStub != null) {
        loginView = (LoginPopView) loginViewStub.inflate().findViewById(R.id.login_pop_view);
        loginView.setupForLoginTip();
      }
      contentView = layout.findViewById(R.id.main_bill_empty_content);
      return layout;
    }

    @Override
    public void onBindItemView(View holder) {
      // Logged-in users see the normal empty content; everyone else sees the login tip instead.
      if (AccountManager.getInstance().isLogin()) {
        loginView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
      } else {
        loginView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
      }
    }
  };

  public void gotoStatistics() {
    if (AccountManager.checkLogin(getActivity())) {
      startActivity(new Intent(getActivity(), StatisticsActivity.class));
    }
  }

  @Override
  public int getLayout() {
    return R.layout.frag_main_content;
  }

  @Override
  public void initViews() {
    currentMonthView = (TextView) findViewById(R.id.main_toolbar_current_month);
    currentMonthView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showMonthPicker();
      }
    });
    // Needs currentMonthView, which is looked up just above.
    updateMonthTitle();

    addButton = (FloatingActionButton) findViewById(R.id.main_fab_add);
    addButton.setOnClickListener(this);
    initRecyclerView();

    // Registered after initRecyclerView because the receiver calls methods on adapter.
    registerActions(actionReceiver,
        "com.free2017.broadcast.bill.submit",
        "com.free2017.broadcast.account.changed");

    // Starts the initial refresh of the list.
    recyclerView.startRefresh();
  }

  /**
   * 初始化PtrRecyclerView
   */
  private void initRecyclerView() {
    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.main_swipe_refresh_layout);
    recyclerView = (PtrRecyclerView) findViewById(R.id.main_recyclerview);
    recyclerView.bindSwipeRefresh(refreshLayout);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
        LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    // Without an item animator, the notifyItemChanged and notifyItemInserted calls redraw
    // immediately.
    recyclerView.setItemAnimator(null);
    recyclerView.setOnPtrListener(new OnPtrListener() {
      @Override
      public void onRefresh() {
        reloadBills();
      }

      @Override
      public void onLoadMore() {

      }
    });

    adapter = new BillAdapter(billList);
    adapter.setHeaderBuilder(headerBuilder);
    adapter.setEmptyBuilder(emptyBuilder);
    recyclerView.setAdapter(adapter);
    adapter.setOnBillAdapterListener(createBillClickListener());
  }

  /**
   * 显示月份选择器
   */
  private void showMonthPicker() {
    // Created lazily once and reused on later taps.
    if (monthPicker == null) {
      monthPicker = new MonthPickerDialog(getContext());
      monthPicker.setOnChoosedListener(new MonthPickerDialog.OnMonthChoosedListener() {
        @Override
        public void onChoosed(int year, int monthOfYear) {
          monthPicker.hide();
          // Picking the month already shown only closes the picker, with no reload.
          if (calendar.get(Calendar.MONTH) != monthOfYear
              || calendar.get(Calendar.YEAR) != year) {
            // Setting the day to 1 first stops a lenient Calendar from rolling over. From the
            // 31st, picking a 30-day month would otherwise normalize to the 1st of the next month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            updateMonthTitle();
            // updateMonthTitle runs before the refresh, so the title already shows the new month
            // while it loads.
            recyclerView.startRefresh();
          }
        }
      });
    }
    monthPicker.show();
  }


  /**
   * 点击账单
   */
  private BillAdapter.OnBillClickListener createBillClickListener() {
    return new BillAdapter.OnBillClickListener() {
      @Override
      public void onBillClicked(View view, Bill bill, int pos) {
        showBillPreview(bill);
      }

      @Override
      public void onBillDayClicked(View view, BillDay billDay, int pos) {
      }
    };
  }

  private void showBillPreview(final Bill bill) {
    // A tap while the preview is open only closes it.
    if (hidePreview()) {
      return;
    }
    // The sheet and dialog are built on the first preview and reused; only the bill shown changes.
    if (previewDialog == null) {
      previewSheet = (BillPreviewSheet) LayoutInflater.from(getContext())
          .inflate(R.layout.bottom_sheet_bill_preview, null);
      previewSheet.setCallback(new BillPreviewSheet.PreviewCallback() {
        @Override
        public void onDeleteClicked(final Bill bill) {
          Dialog dialog = DialogHelper.buildSimpleAlertDialog(getActivity(), R.string.delete,
              R.string.msg_delete_bill, new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog materialDialog) {
                  super.onPositive(materialDialog);
                  // Deletion happens only when the user confirms.
                  deleteBill(bill);
                }
              });
          showDialog(dialog);
          // The preview is closed at once, before the confirmation is answered.
          hidePreview();
        }

        @Override
        public void onEditClicked(Bill bill) {
          AddBillActivity.start(getActivity(), bill);
        }

        @Override
        public void onHide() {
          hidePreview();
        }
      });
      previewDialog = new BottomSheetDialog(getContext());
      previewDialog.setContentView(previewSheet);
      previewSheet.requestLayout();
      previewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          // The add button is hidden while the sheet is up and shown again on any dismissal.
          addButton.show();
        }
      });
      previewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
          addButton.hide();
        }
      });
    }
    previewSheet.show(bill);
    previewDialog.show();
  }

  /**
   * 隐藏BillPreview
   *
   * @return 如果之前已经在显示则返回true
   */
  private boolean hidePreview() {
    // Returns true only when it actually dismissed a visible dialog; showBillPreview uses this to
    // treat a tap as "close".
    if (previewDialog != null && previewDialog.isShowing()) {
      previewDialog.dismiss();
      return true;
    }
    return false;
  }

  private void deleteBill(Bill bill) {
    if (bill != null) {
      removeFromList(bill);
      // Sets status to 0 and updates the stored row instead of removing it, then syncs that one
      // bill through BillSyncHelper.
      bill.setStatus(0);
      billDao.update(bill);
      BillSyncHelper.syncOne(bill, true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Keeps the sheet from staying open when the fragment leaves the foreground.
    hidePreview();
  }

  private void removeFromList(Bill bill) {
    if (billList.remove(bill) >= 0) {
      // A full redraw because a removal can change day groups and the totals header, not just one
      // row.
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * 更新月份信息
   */
  private void updateMonthTitle() {
    // Calendar.MONTH is zero-based. Index 2 becomes 3 and is printed as YEAR.03; index 10 becomes
    // 11 and is printed as YEAR.11.
    int month = calendar.get(Calendar.MONTH) + 1;
    if (month < 10) {
      currentMonthView.setText(calendar.get(Calendar.YEAR) + ".0" + month);
    } else {
      currentMonthView.setText(calendar.get(Calendar.YEAR) + "." + month);
    }
  }

  /**
   * 刷新账单
   */
  private void reloadBills() {
    // The database read and the sync start run on TaskExecutor instead of the calling thread.
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        loadBillsFromDb();
      }
    });
  }

  /**
   * 首先从本地数据库加载到内存
   * 然后开始从网络同步账单
   * 然后保存结果到本地
   * 完成
   */
  private void loadBillsFromDb() {
    // Reads the shared calendar on the executor, so the month is whatever was selected when the
    // task starts.
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);

    List<Bill> list = billDao.getCurrentUserBillList(year, month,
        AccountManager.getInstance().getLoginUserID());
    //立即回调,显示本地的数据库账单
    handler.obtainMessage(LoadHandler.MSG_BILLS_LOADED, list).sendToTarget();
    //如果已经登录并且网络可用
    if (AccountManager.getInstance().isLogin() && NetworkUtils.isNetworkConnected()) {
      syncBills();
    }
  }

  /**
   * 同步数据
   */
  private void syncBills() {
    // Local changes to upload: bills not yet synced and deletions not yet synced, for the current
    // user.
    List<Bill> unSynclist = billDao.getUnSyncBills(AccountManager.getInstance().getLoginUserID());
    List<Bill> deletelist = billDao.getDeletedList(AccountManager.getInstance().getLoginUserID());

    if (Logger.isDebug()) {
      Logger.d("MainBillFrag", "未同步账单数 " + unSynclist.size() + "  未同步删除账单数  " + deletelist.size());
    }

    RequestListener<BillSyncResponse> callback = new RequestListener<BillSyncResponse>() {
      @Override
      public void onError(int code, String msg) {
        super.onError(code, msg);
        //同步出错
        handler.sendEmptyMessage(LoadHandler.MSG_LOAD_DATA_FINISHED);
      }

      @Override
      public void onExecuteRequest(BillSyncResponse response) {
        super.onExecuteRequest(response);
        // Login is checked again because the user may have logged out while the request ran.
        if (response.isSuccess() && AccountManager.getInstance().isLogin()) {
          //保存同步结果
          billDao.saveSyncedResult(response.getSyncResult());
          //保存列表
          List<Bill> mainBillList = response.getData();
          // The server's list is stored before onFinish posts it, so a later local load sees the
          // same data.
          billDao.saveList(mainBillList, false);
        }
      }

      @Override
      public void onFinish(BillSyncResponse response) {
        super.onFinish(response);
        //显示同步的数据
        if (response != null && response.isSuccess() && AccountManager.getInstance().isLogin()) {
          handler.obtainMessage(LoadHandler.MSG_BILLS_LOADED, response.getData()).sendToTarget();
        } else {
          handler.sendEmptyMessage(LoadHandler.MSG_LOAD_DATA_FINISHED);
        }
      }
    };

    BillSyncApi api = new BillSyncApi();
    // Sends Calendar's zero-based month plus one, together with the pending local changes.
    addRequest(api.list(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, unSynclist,
        deletelist, callback));
  }

  private void onLoadFinished() {
    // Stops the refresh indicator and redraws everything with whatever billList now holds.
    recyclerView.onRefreshComplete();
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.main_fab_add:
        AddBillActivity.start(getContext(), 0);
        break;
    }
  }

  /**
   * 显示总收入 总支出 剩余金额
   */
  private void showTotals(float totalIncome, float totalSpend) {
    if (previewView != null) {
      ViewAnimUtils.showMoney(balanceView, totalIncome - totalSpend);
      ViewAnimUtils.showMoney(incomeView, totalIncome);
      ViewAnimUtils.showMoney(spendView, totalSpend);
    }
  }

  /**
   * Assigned when the header view is inflated in headerBuilder.
   */
  private TextView incomeView;
  private TextView spendView;
  private TextView balanceView;


}
