/*
 * Fragment that lists the loan or debt accounts under one wrapper asset, which arrives in its
 * arguments together with a status where 1 selects credit mode. initViews wires the
 * pull-to-refresh list, its adapter and a LoanHomePresenterImpl. Refreshes ask the presenter for
 * accounts, and the results come back through onGetLoanList, which loads them into the shared
 * AssetStat and redraws the list. Outside credit mode it also adds a summary header, add and
 * detail buttons and a help menu. Loan and asset broadcasts either reload through the presenter or
 * remove a single account from AssetStat locally.
 */
package com.brarara.qianji.asset.detail.loanwrapper;

import com.brarara.qianji.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import app.base.receiver.BaseActionReceiver;
import com.brarara.qianji.asset.detail.AssetDetailAct;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.asset.submit.mvp.SubmitAssetActivity;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.ui.base.view.CircleProgressView;
import com.brarara.qianji.ui.webview.WebViewActivity;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import assetlist.LoanListAdapter;

import com.brarara.qianji.ui.fragment.BaseFragment;

import loan.LoanHomePresenter;
import loan.LoanView;

import java.util.List;

import listadapter.ItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;

import header.HeaderViewProvider;

import assetstat.AssetStat;
import assetstat.AssetStatItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.app.theme.ThemeColors;

import urls.AppUrls;

public final class LoanHomeFrag extends BaseFragment implements LoanView {
  public static final Companion Companion = new Companion(null);
  /**
   * Wrapper account read from the arguments; isDebtAsset requires it to be non-null.
   */
  private AssetAccount asset;
  private LoanListAdapter adapter;
  /**
   * Status from the arguments, where 1 means credit mode; it stays 0 when the argument is missing.
   */
  private int assetStatus;
  /**
   * Sent to the presenter on each pull-to-refresh: false for the first one, true for every later
   * one.
   */
  private boolean hasRefreshed;
  /**
   * Assigned in initViews; every later access throws if initViews has not run yet.
   */
  private PtrRecyclerView recyclerView;
  private LoanHomePresenter presenter;
  /**
   * Single data store that the adapter and the summary header both read, so any change to it must
   * be followed by an adapter notify.
   */
  private final AssetStat assetStat = new AssetStat(false);

  /**
   * Does nothing if the fragment is no longer attached to an activity.
   */
  private static final void onNavigationBack(LoanHomeFrag view, View view2) {
    Intrinsics.checkNotNullParameter(view, "this$0");
    ComponentActivity activity = view.getActivity();
    if (activity != null) {
      activity.onBackPressed();
    }
  }

  /**
   * z is the isDebtAsset value captured in initViews and decides whether the add screen opens for
   * a debt or for a loan.
   */
  private static final void onAddAssetClicked(boolean z, LoanHomeFrag view, View view2) {
    Intrinsics.checkNotNullParameter(view, "this$0");
    AssetType createForAddDebt = z ? AssetType.createForAddDebt() : AssetType.createForAddLoan();
    SubmitAssetActivity.startAdd(
        view.getContext(), createForAddDebt);
  }

  /**
   * Returning true marks the menu click as handled.
   */
  private static final boolean onHelpMenuItemClicked(LoanHomeFrag view, MenuItem menuItem) {
    Intrinsics.checkNotNullParameter(view, "this$0");
    WebViewActivity.start(
        view.getContext(), AppUrls.getZhaiwuGuideUrl(), null);
    return true;
  }

  /**
   * Opens the wrapper asset itself with mode 1, whereas tapping a list row opens that row's
   * account with mode 0.
   */
  private static final void onDetailClicked(LoanHomeFrag view, View view2) {
    Intrinsics.checkNotNullParameter(view, "this$0");
    AssetDetailAct.start(view.getContext(), view.asset, 1);
  }

  private static final void scrollToTop(LoanHomeFrag view, View view2) {
    Intrinsics.checkNotNullParameter(view, "this$0");
    PtrRecyclerView ptrRecyclerView = view.recyclerView;
    if (ptrRecyclerView != null) {
      ((RecyclerView) ptrRecyclerView).smoothScrollToPosition(0);
    } else {
      // throwUninitializedPropertyAccessException throws, so the throw after it is never reached; it only satisfies flow
      // analysis.
      Intrinsics.throwUninitializedPropertyAccessException("rv");
      throw null;
    }
  }

  private final boolean isCreditMode() {
    return this.assetStatus == 1;
  }

  /**
   * Replaces what AssetStat holds and then redraws the whole list, because the adapter reads its
   * rows straight from AssetStat.
   */
  private final void refreshAssetList(List<? extends AssetAccount> list) {
    this.assetStat.setAccountList((List) list, false, true, false, null);
    LoanListAdapter loanListAdapter = this.adapter;
    if (loanListAdapter != null) {
      ((RecyclerView.Adapter) loanListAdapter).notifyDataSetChanged();
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("adapter");
      throw null;
    }
  }

  public void _$_clearFindViewByIdCache() {
  }

  @Override
  public int getLayout() {
    return R.layout.frag_loan_home;
  }

  /**
   * Builds the whole screen in order: the list and its adapter, then the presenter, then the first
   * refresh, then the mode-specific parts, and last the broadcast receiver.
   */
  @Override
  public void initViews() {
    // Both modes are read once here and captured by the listeners below, so they assume the
    // arguments do not change after this.
    boolean isDebtAsset = isDebtAsset();
    boolean isCreditMode = isCreditMode();
    MaterialToolbar materialToolbar = (MaterialToolbar) fview(R.id.loan_home_toolbar);
    materialToolbar.setNavigationOnClickListener(v -> onNavigationBack(this, v));
    View fview = fview(R.id.tag_image_source);
    Intrinsics.checkNotNullExpressionValue(fview, "fview(R.id.recyclerview)");
    this.recyclerView = (PtrRecyclerView) fview;
    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) fview(R.id.loan_home_refresh);
    PtrRecyclerView ptrRecyclerView = this.recyclerView;
    if (ptrRecyclerView != null) {
      ptrRecyclerView.bindSwipeRefresh(swipeRefreshLayout);
      PtrRecyclerView ptrRecyclerView2 = this.recyclerView;
      if (ptrRecyclerView2 != null) {
        ptrRecyclerView2.setLayoutManager(new LinearLayoutManager(
            getContext()));
        // The adapter is built on the shared assetStat, so it shows whatever refreshAssetList or
        // the broadcast handlers put there.
        this.adapter = new LoanListAdapter(
            this.assetStat, false, isCreditMode, null, false, 24, null);
        LoanListAdapter loanListAdapter =
            this.adapter;
        if (loanListAdapter == null) {
          Intrinsics.throwUninitializedPropertyAccessException("adapter");
          throw null;
        } else {
          loanListAdapter.setLoadMoreView(null);
          loanListAdapter.setOnAdapterItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(View view, int i) {
              Intrinsics.checkNotNullParameter(view, "view");
              LoanListAdapter loanListAdapter2 =
                  LoanHomeFrag.this.adapter;
              if (loanListAdapter2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
              }
              // Converts the clicked adapter position into an index into assetStat, and only real
              // account rows open a detail screen.
              int posOfList = loanListAdapter2.getPosOfList(i);
              AssetStatItem item = LoanHomeFrag.this.assetStat.getItem(posOfList);
              AssetAccount assetAccount = item != null ? item.account : null;
              if (assetAccount != null) {
                AssetDetailAct.start(
                    LoanHomeFrag.this.getContext(), item.account, 0);
              }
            }
          });
          PtrRecyclerView ptrRecyclerView3 = this.recyclerView;
          if (ptrRecyclerView3 != null) {
            ptrRecyclerView3.setOnPtrListener(new OnPtrListener() {
              @Override
              public void onLoadMore() {
              }

              @Override
              public void onRefresh() {
                LoanHomePresenter loanHomePresenter =
                    LoanHomeFrag.this.presenter;
                Intrinsics.checkNotNull(loanHomePresenter);
                // onRefresh checks that presenter is non-null, so the presenter has to be assigned
                // before the list starts refreshing further down.
                loanHomePresenter.loadAssetList(LoanHomeFrag.this.hasRefreshed, LoanHomeFrag.this.assetStatus);
                LoanHomeFrag.this.hasRefreshed = true;
              }
            });
            materialToolbar.setOnClickListener(v -> scrollToTop(this, v));
            // The field is set inside the call so that the presenter exists before startRefresh
            // below.
            attachPresenter(this.presenter = new LoanHomePresenterImpl(this));
            PtrRecyclerView ptrRecyclerView4 = this.recyclerView;
            if (ptrRecyclerView4 != null) {
              LoanListAdapter loanListAdapter2 = this.adapter;
              if (loanListAdapter2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
              } else {
                ptrRecyclerView4.setAdapter(loanListAdapter2);
                PtrRecyclerView ptrRecyclerView5 = this.recyclerView;
                if (ptrRecyclerView5 != null) {
                  // Kicks off the first load once the adapter and presenter are in place.
                  ptrRecyclerView5.startRefresh();
                  // Picks one of four title strings from the two flags: debt with credit, debt
                  // without, non-debt with credit, and non-debt without.
                  materialToolbar.setTitle(
                      getString(isDebtAsset ? isCreditMode ? R.string.credit_lend_title : R.string.loan_borrow_title : isCreditMode ? R.string.loan_lend_title : R.string.credit_debt_title));
                  View fview2 = fview(R.id.loan_home_bottom);
                  // In credit mode the bottom bar is hidden (GONE), and no header, menu, add
                  // button or detail button is set up.
                  if (isCreditMode) {
                    fview2.setVisibility(8);
                  } else {
                    LoanListAdapter loanListAdapter3 = this.adapter;
                    if (loanListAdapter3 != null) {
                      // The header is bound from assetStat each time it is shown, so its totals
                      // follow the latest list.
                      loanListAdapter3.setHeaderView(new HeaderViewProvider() {
                        @Override
                        public View getItemView(ViewGroup viewGroup, int i) {
                          return ViewAnimUtils.inflateForHolder(viewGroup, R.layout.header_loan_home);
                        }

                        @Override
                        public void onBindItemView(View view) {
                          double d = 0.0d;
                          boolean z = true;
                          if (!LoanHomeFrag.this.isCreditMode()) {
                            double d2 = 0.0d;
                            double d3 = 0.0d;
                            double d4 = 0.0d;
                            // Counts only accounts that are incount: d4 adds their balances, while
                            // d2 and d3 add loan totals and paid amounts, but only from accounts
                            // that have loan info.
                            for (Object assetAccount : LoanHomeFrag.this.assetStat.getAssetList()) {
                              Intrinsics.checkNotNullExpressionValue(assetAccount, "assetStat.assetList");
                              AssetAccount assetAccount2 = (AssetAccount) assetAccount;
                              if (assetAccount2.isIncount()) {
                                d4 += assetAccount2.getMoney();
                                if (assetAccount2.getLoanInfo() != null) {
                                  d2 += assetAccount2.getLoanInfo().getTotalMoney();
                                  d3 += assetAccount2.getLoanInfo().getTotalpay();
                                }
                              }
                            }
                            // The absolute total loan amount is used both as the shown amount and
                            // as the base for the progress percentage.
                            double abs = Math.abs(d2);
                            int spendColor = LoanHomeFrag.this.isDebtAsset() ? ThemeColors.getSpendColor() : ThemeColors.getIncomeColor();
                            Intrinsics.checkNotNull(view);
                            TextView textView = (TextView) view.findViewById(R.id.loan_home_sum);
                            ViewAnimUtils.showMoney(textView, Math.abs(d4));
                            textView.setTextColor(spendColor);
                            TextView textView2 = (TextView) view.findViewById(R.id.loan_home_count);
                            // The count is the size of the whole asset list, which includes
                            // accounts left out of the sums above.
                            String moneyStr = isDebtAsset ? view.getContext().getString(
                                R.string.loan_debt_count, Integer.valueOf(LoanHomeFrag.this.assetStat.getAssetList().size())) : view.getContext().getString(
                                R.string.loan_lend_count, Integer.valueOf(LoanHomeFrag.this.assetStat.getAssetList().size()));
                            String moneyStr2 = ViewAnimUtils.getMoneyStr(
                                abs);
                            SpannableStringBuilder spannableStringBuilder =
                                new SpannableStringBuilder(
                                    moneyStr).append(
                                " ").append(moneyStr2);
                            // Colours only the amount: the span starts at the end of the count
                            // text, so for a 7-character count it covers index 7 (the space)
                            // through to the end. 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                            spannableStringBuilder.setSpan(new ForegroundColorSpan(spendColor), moneyStr.length(),
                                spannableStringBuilder.length(), 33);
                            textView2.setText(spannableStringBuilder);
                            CircleProgressView circleProgressView = (CircleProgressView) view.findViewById(R.id.loan_home_progress);
                            circleProgressView.setProgressColor(spendColor);
                            // z stays true only when the total is zero, which leaves the progress
                            // at 0 and so avoids dividing by zero.
                            if (abs != 0.0d) {
                              z = false;
                            }
                            if (!z) {
                              // Paid share as a percentage, for example 500 paid of a 2000 total
                              // gives 25.0, which is shown as the ring progress and as the
                              // formatted percent text.
                              d = (d3 * 100.0d) / abs;
                            }
                            circleProgressView.setProgressWithAnim((float) d);
                            ((TextView) view.findViewById(R.id.loan_home_left)).setText(Intrinsics.stringPlus(ViewAnimUtils.formatNumber(d),
                                "%"));
                          }
                        }
                      });
                      // The help menu, the add button and the detail button exist only outside
                      // credit mode.
                      materialToolbar.inflateMenu(R.menu.menu_loan_list);
                      materialToolbar.setOnMenuItemClickListener(
                          menuItem -> onHelpMenuItemClicked(this, menuItem));
                      ((TextView) bindClickView(R.id.loan_home_add, v -> onAddAssetClicked(isDebtAsset, this, v))).setText(isDebtAsset ? R.string.loan_home_add_debt : R.string.loan_home_add_loan);
                      Button button = (Button) bindClickView(R.id.loan_home_detail, v -> onDetailClicked(this, v));
                      // For non-debt wrappers the detail button takes the same string as one of
                      // the titles.
                      if (!isDebtAsset) {
                        button.setText(R.string.loan_lend_title);
                      }
                      PtrRecyclerView ptrRecyclerView6 = this.recyclerView;
                      if (ptrRecyclerView6 != null) {
                        ((RecyclerView) ptrRecyclerView6).addOnScrollListener(new ScrollVisibilityListener(
                            fview2));
                      } else {
                        Intrinsics.throwUninitializedPropertyAccessException("rv");
                        throw null;
                      }
                    } else {
                      Intrinsics.throwUninitializedPropertyAccessException("adapter");
                      throw null;
                    }
                  }
                  // Listens for the seven actions listed at the end of this call and keeps the
                  // list in step with loan and asset changes made elsewhere.
                  registerBroadcastReceiver(new BaseActionReceiver() {
                    @Override
                    public void handleAction(Intent intent) {
                      Intrinsics.checkNotNullParameter(intent, "intent");
                      String action = intent.getAction();
                      if (action != null) {
                        switch (action) {
                          // Pay, edit and append events reload the list from the presenter without
                          // showing the refresh spinner, and are ignored if there is no presenter
                          // yet.
                          case "com.free2017.broadcastloan.pay":
                          case "com.free2017.broadcastloan.edit":
                          case "com.free2017.broadcastloan.append": {
                            LoanHomePresenter loanHomePresenter = LoanHomeFrag.this.presenter;
                            if (loanHomePresenter != null) {
                              loanHomePresenter.loadAssetList(false, LoanHomeFrag.this.assetStatus);
                            }
                            return;
                          }
                          // Added or changed assets cause a reload only when the account carried
                          // in the data extra is a debt or loan.
                          case "com.free2017.broadcast.asset.add":
                          case "com.free2017.broadcast.asset.changed_single": {
                            AssetAccount assetAccount = (AssetAccount) intent.getParcelableExtra("data");
                            if (assetAccount != null && assetAccount.isDebtLoan()) {
                              LoanHomePresenter loanHomePresenter2 = LoanHomeFrag.this.presenter;
                              if (loanHomePresenter2 == null) {
                                return;
                              }
                              loanHomePresenter2.loadAssetList(false, LoanHomeFrag.this.assetStatus);
                            }
                            return;
                          }
                          // A finished debt is removed locally and redrawn only if it was in the
                          // list; any other update to a debt or loan reloads, and that path
                          // requires the presenter to be set.
                          case "com.free2017.broadcastloan.finished": {
                            AssetAccount assetAccount2 = (AssetAccount) intent.getParcelableExtra("data");
                            if (assetAccount2 != null && assetAccount2.isDebtLoan()) {
                              if (assetAccount2.isZhaiWuFinished()) {
                                if (LoanHomeFrag.this.assetStat.remove(assetAccount2)) {
                                  List<AssetAccount> assetListCopy = LoanHomeFrag.this.assetStat.getAssetListCopy();
                                  Intrinsics.checkNotNullExpressionValue(assetListCopy, "assetStat.assetListCopy");
                                  LoanHomeFrag.this.refreshAssetList(assetListCopy);
                                }
                                return;
                              }
                              LoanHomePresenter loanHomePresenter3 = LoanHomeFrag.this.presenter;
                              Intrinsics.checkNotNull(loanHomePresenter3);
                              loanHomePresenter3.loadAssetList(false, LoanHomeFrag.this.assetStatus);
                            }
                            return;
                          }
                          // A deleted debt or loan is removed locally and the list is redrawn only
                          // when it was actually present, which saves a reload through the
                          // presenter.
                          case "com.free2017.broadcastasset.delete": {
                            AssetAccount assetAccount3 = (AssetAccount) intent.getParcelableExtra("data");
                            if (assetAccount3 != null && assetAccount3.isDebtLoan()
                                && LoanHomeFrag.this.assetStat.remove(assetAccount3)) {
                              List<AssetAccount> assetListCopy = LoanHomeFrag.this.assetStat.getAssetListCopy();
                              Intrinsics.checkNotNullExpressionValue(assetListCopy, "assetStat.assetListCopy");
                              LoanHomeFrag.this.refreshAssetList(assetListCopy);
                            }
                            return;
                          }
                          default:
                            return;
                        }
                      }
                    }
                  }, "com.free2017.broadcastloan.finished", "com.free2017.broadcastasset.delete", "com.free2017.broadcast.asset.add", "com.free2017.broadcast.asset.changed_single", "com.free2017.broadcastloan.pay", "com.free2017.broadcastloan.append", "com.free2017.broadcastloan.edit");
                  return;
                } else {
                  Intrinsics.throwUninitializedPropertyAccessException("rv");
                  throw null;
                }
              }
            } else {
              Intrinsics.throwUninitializedPropertyAccessException("rv");
              throw null;
            }
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
          }
        }
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("rv");
        throw null;
      }
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("rv");
      throw null;
    }
  }

  /**
   * Throws NullPointerException if parseArguments did not find an asset in the arguments.
   */
  @Override
  public boolean isDebtAsset() {
    AssetAccount assetAccount = this.asset;
    Intrinsics.checkNotNull(assetAccount);
    return assetAccount.isDebtWrapper();
  }

  /**
   * A null list only stops the refresh spinner. Otherwise z decides whether the spinner is
   * stopped, and the list is loaded into assetStat either way.
   */
  @Override
  public void onGetLoanList(List<? extends AssetAccount> list, boolean z) {
    if (list == null) {
      PtrRecyclerView ptrRecyclerView = this.recyclerView;
      if (ptrRecyclerView != null) {
        ptrRecyclerView.onRefreshComplete();
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("rv");
        throw null;
      }
    } else {
      if (z) {
        PtrRecyclerView ptrRecyclerView2 = this.recyclerView;
        if (ptrRecyclerView2 != null) {
          ptrRecyclerView2.onRefreshComplete();
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("rv");
          throw null;
        }
      }
      refreshAssetList(list);
    }
  }

  /**
   * Reads the keys that Companion.newInstance writes. Without arguments, asset stays null and
   * assetStatus keeps its current value, and it returns true in every case.
   */
  @Override
  public boolean parseArguments() {
    if (getArguments() != null) {
      Bundle arguments = getArguments();
      Intrinsics.checkNotNull(arguments);
      this.asset = (AssetAccount) arguments.getParcelable("extra_asset");
      Bundle arguments2 = getArguments();
      Intrinsics.checkNotNull(arguments2);
      this.assetStatus = arguments2.getInt("extra_asset_status", this.assetStatus);
    }
    return true;
  }

  public static final class Companion {
    private Companion() {
    }

    public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    /**
     * Stores the asset and the status under the keys that parseArguments reads, so i equal to 1
     * opens the fragment in credit mode.
     */
    public final LoanHomeFrag newInstance(AssetAccount assetAccount, int i) {
      Intrinsics.checkNotNullParameter(assetAccount, "asset");
      Bundle bundle = new Bundle();
      bundle.putParcelable("extra_asset", assetAccount);
      bundle.putInt("extra_asset_status", i);
      LoanHomeFrag loanHomeFrag = new LoanHomeFrag();
      loanHomeFrag.setArguments(bundle);
      return loanHomeFrag;
    }
  }
}
