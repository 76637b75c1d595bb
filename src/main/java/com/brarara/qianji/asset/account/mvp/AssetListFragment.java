/*
 * Shows the user's asset accounts in a pull-to-refresh list and keeps it current. Data comes
 * through a presenter created in onLazyLoad and is reloaded when app broadcasts report asset,
 * login or settings changes. Each delivery is copied into accountList and pushed into assetModel,
 * which backs one DebtLoanAdapter built on the first delivery. The floating button opens a menu to
 * add assets or manage hidden ones, and a long press on an account offers edit, sort or hide.
 * Sorting puts the adapter in edit mode, enables dragging and shows a bottom panel that either
 * restores accountList or sends the new order to the presenter.
 */
package com.brarara.qianji.asset.account.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.log.Logger;
import lib.base.core.prefs.PrefUtils;
import app.base.receiver.BaseActionReceiver;
import lib.base.core.ui.activity.statusbar.StatusBarUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.asset.detail.AssetDetailAct;
import com.brarara.qianji.asset.model.AssetItemList;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.asset.submit.mvp.AssetTypeChooseListener;
import com.brarara.qianji.asset.submit.mvp.AssetTypeListFragment;
import com.brarara.qianji.asset.submit.mvp.SubmitAssetActivity;
import com.brarara.qianji.bill.add.BookAssetCache;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.asset.holder.AssetAccountHolder;
import com.brarara.qianji.asset.holder.DebtLoanAdapter;
import com.brarara.qianji.ui.base.view.ProgressButton;
import com.brarara.qianji.ui.fragment.BaseFragment2;
import com.brarara.qianji.ui.fab.FloatingMenu;
import com.brarara.qianji.ui.sheet.ActionSheet;
import com.brarara.qianji.ui.sheet.ActionSheetListener;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.brarara.qianji.widget.scroll.ScrollHideListener;
import com.gartedor.easyandroid.ui.pulltorefresh.DefaultItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.view.recyclerview.ItemDragCallback;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.ArrayList;
import java.util.List;

public class AssetListFragment extends BaseFragment2 implements AssetPreviewView {

  private SwipeRefreshLayout swipeRefreshLayout;
  private PtrRecyclerView recyclerView;
  private DebtLoanAdapter adapter;
  private FloatingActionButton addButton;
  private FloatingMenu popupMenu;
  private View sortBarView;
  private ProgressButton progressButton;
  private AssetPreviewPresenter presenter;

  /**
   * Model the adapter draws from; setAccountList rebuilds it from accounts, and the drag callback
   * is handed its item list so drags reorder it directly.
   */
  private AssetItemList assetModel = new AssetItemList();
  /**
   * Copy of the last list applied outside edit mode; the sort panel's close button rebuilds
   * assetModel from it to discard a dragged order.
   */
  private List<AssetAccount> accountList = new ArrayList();
  /**
   * Set by startLoad and read by the next refresh callback, which then resets it to false, so a
   * forced reload applies to one refresh only.
   */
  private boolean forceReload = false;
  /**
   * True while the sort hint snackbar is up; updateFabVisibility checks it so scrolling does not
   * bring the add button back over the snackbar.
   */
  private boolean snackbarShown = false;
  /**
   * Bottom system window inset, read once in initViews; 0 means none was seen, and
   * applyBottomPadding then leaves views unchanged.
   */
  private int bottomInset = 0;
  /**
   * Created together with dragCallback on the first startSort and reused afterwards; null until
   * then, so drag handles do nothing before the first sort.
   */
  private ItemTouchHelper itemTouchHelper;
  ItemDragCallback dragCallback;

  @Override
  protected void onLazyLoad() {
    // The presenter must exist before startLoad, because the refresh callback skips loading while
    // presenter is null.
    this.presenter = new AssetPreviewPresenterImpl(this);
    bindPresenter(this.presenter);

    startLoad(false);
  }

  /**
   * Shows the refresh spinner while the assets are first fetched.
   */
  protected void showLoading(boolean loading) {
    // The receiver is registered in onCreate, so a start_init broadcast can arrive before
    // initViews has assigned the layout.
    if (this.swipeRefreshLayout != null) {
      this.swipeRefreshLayout.setRefreshing(loading);
    }
  }

  /**
   * Returns true only if something was closed, so onBackPressed consumes the back key only when a
   * menu was open or sorting was in progress.
   */
  private boolean closeOpenPanels() {
    boolean closed = false;
    if (this.popupMenu != null && this.popupMenu.isShowing()) {
      this.popupMenu.hide();
      this.addButton.setImageResource(R.drawable.ic_fab_add);
      closed = true;
    }

    if (this.adapter != null && this.adapter.isInEditMode()) {
      // modelDefault runs here even though setEditMode also calls it, because setEditMode returns
      // early when no drag callback has been created yet.
      this.adapter.modelDefault();
      setEditMode(false);
      closed = true;
    }

    return closed;
  }

  @Override
  public boolean onBackPressed() {
    return closeOpenPanels();
  }

  private void notifyAssetsUpdated() {
    Logger.log("ChooseAssets", "更新资产广播");
    // Clears the cached asset list used when adding bills, so the next read there fetches fresh
    // data.
    BookAssetCache.INSTANCE.clearAssetCache();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    registerReceiver(new BaseActionReceiver() {
      @Override
      public void handleAction(Intent intent) {
        String action = intent.getAction();
        // Handled before the presenter check so the spinner can show even before the first load.
        if ("com.free2017.broadcast.asset.start_init".equals(action)) {
          AssetListFragment.this.showLoading(true);
          return;
        }
        // Every other action is ignored until onLazyLoad has created the presenter.
        if (AssetListFragment.this.presenter == null) {
          return;
        }
        switch (action) {
          case "com.free2017.broadcast.asset.changed":
          case "com.free2017.broadcast.asset.add":
            // Added or changed assets reload without forcing and also drop the bill asset cache.
            AssetListFragment.this.startLoad(false);
            AssetListFragment.this.notifyAssetsUpdated();
            break;
          case "com.free2017.broadcast.account.loginchanged":
            // Only a login triggers a reload; a logout leaves the current list in place.
            if (AccountManager.getInstance().isLogin()) {
              AssetListFragment.this.startLoad(false);
            }
            break;
          case "com.free2017.broadcast.asset.changed.local":
            // Calls the presenter directly with the flags false and true, bypassing startRefresh
            // and the refresh spinner.
            AssetListFragment.this.presenter.loadAssets(false, true);
            break;
          case "com.free2017.broadcastasset.visible_changed":
          case "com.free2017.broadcastloan.finished":
            // Visibility changes and finished loans force a reload through the refresh path.
            AssetListFragment.this.startLoad(true);
            break;
          case "com.free2017.broadcast.userconfig.debtloanon":
            // Redraws only; before the first data load creates the adapter there is nothing to
            // redraw.
            if (AssetListFragment.this.adapter != null) {
              AssetListFragment.this.adapter.notifyDataSetChanged();
            }
            break;
        }
      }
    }, new String[] {
      "com.free2017.broadcast.asset.changed",
      "com.free2017.broadcast.account.loginchanged",
      "com.free2017.broadcast.asset.add",
      "com.free2017.broadcast.asset.changed.local",
      "com.free2017.broadcast.asset.start_init",
      "com.free2017.broadcastasset.visible_changed",
      "com.free2017.broadcast.userconfig.debtloanon",
      "com.free2017.broadcastloan.finished"
    });
  }

  private void showAddTypeSheet() {
    final AssetTypeListFragment sheet = new AssetTypeListFragment();
    // Choosing a type opens the add screen for it and closes the sheet.
    sheet.setListener(new AssetTypeChooseListener() {
      @Override
      public void onChoosed(AssetType type) {
        SubmitAssetActivity.startAdd(AssetListFragment.this.getContext(), type);
        sheet.dismiss();
      }
    });
    sheet.show(getChildFragmentManager(), "asset_type_sheet");
  }

  private void togglePopupMenu() {
    // A second tap while the menu is open closes it and restores the plus icon.
    if (this.popupMenu != null && this.popupMenu.isShowing()) {
      this.addButton.setImageResource(R.drawable.ic_fab_add);
      this.popupMenu.hide();
      return;
    }

    // The ViewStub is inflated only on the first open; later opens reuse popupMenu, and show is
    // told whether this is that first time.
    boolean isInit = this.popupMenu == null;
    if (isInit) {
      View contentView = ((ViewStub) fview(R.id.asset_popupmenu_container)).inflate();
      this.popupMenu = new FloatingMenu();
      this.popupMenu.init(contentView, new FloatingMenu.FloatingMenuListener() {
        @Override
        public void onHide() {
          AssetListFragment.this.addButton.setImageResource(R.drawable.ic_fab_add);
        }

        @Override
        public void onMenuClicked(int menuId) {
          // Menu id 0 opens the type chooser; id 1 opens the common settings screen with the
          // hide_asset title.
          if (menuId == 0) {
            AssetListFragment.this.showAddTypeSheet();
          } else if (menuId == 1) {
            CommonFragActivity.start(AssetListFragment.this.getContext(), R.string.hide_asset);
          }
        }
      });
      // Applied once at inflation, since applyBottomPadding adds to the existing padding and would
      // stack if repeated.
      applyBottomPadding(contentView);
    }

    this.popupMenu.show(isInit);
    this.addButton.setImageResource(R.drawable.ic_fab_close);
  }

  private void showSortPanel() {
    // The sort panel is inflated and wired on first use; later calls only animate the existing
    // view in.
    if (this.sortBarView == null) {
      this.sortBarView = ((ViewStub) fview(R.id.stub_asset_sort_panel)).inflate();
      bindClick(R.id.sort_close, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Closing discards the dragged order by rebuilding the model from accountList, then
          // leaves edit mode.
          AssetListFragment.this.assetModel.setAccountList(AssetListFragment.this.accountList, false, false);
          AssetListFragment.this.adapter.notifyDataSetChanged();
          AssetListFragment.this.setEditMode(false);
        }
      });
      this.progressButton = (ProgressButton) bindClick(R.id.sort_finish, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The spinner runs until onReOrderFinished, which the presenter calls after saving the
          // order in assetModel's current item sequence.
          AssetListFragment.this.progressButton.startProgress();
          AssetListFragment.this.presenter.reOrder(AssetListFragment.this.assetModel.getItems());
        }
      });
      // Padding is added only if the inset was known when the panel was first inflated.
      if (this.bottomInset > 0) {
        applyBottomPadding(this.sortBarView.findViewById(R.id.sortbar_btn_container));
      }
    }
    ViewAnimUtils.showViewFromBottom(this.sortBarView);
  }

  private void showSortHint() {
    // Shown at most once: the preference is set to false before the snackbar appears, and only
    // when the model has at least one item.
    if (PrefUtils.getBoolean("show_asset_sort4", true)
        && this.assetModel.getCount() > 0) {
      PrefUtils.put("show_asset_sort4", false);
      this.snackbarShown = true;
      this.addButton.hide();
      // -2: stays until dismissed
      Snackbar snackbar = Snackbar.make(this.rootView, R.string.asset_sort_tip, -2);
      snackbar.setAction(R.string.action_got_it, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AssetListFragment.this.addButton.show();
          AssetListFragment.this.snackbarShown = false;
        }
      });
      snackbar.show();
    }
  }

  @Override
  public int getLayout() {
    return R.layout.fragment_asset_list;
  }

  @Override
  public void initViews() {
    this.swipeRefreshLayout = (SwipeRefreshLayout) fview(R.id.swipeRefreshLayout);
    this.recyclerView = (PtrRecyclerView) fview(R.id.ptr_recyclerview);
    this.recyclerView.bindSwipeRefresh(this.swipeRefreshLayout);
    // The refresh callback passes true as the first argument only on its first call; later
    // refreshes pass false.
    this.recyclerView.setOnPtrListener(new OnPtrListener() {
      private boolean first = true;

      @Override
      public void onRefresh() {
        if (AssetListFragment.this.presenter != null) {
          AssetListFragment.this.presenter.loadAssets(this.first, AssetListFragment.this.forceReload);
        }
        this.first = false;
        // Consumes the force flag so later pulls by the user load normally.
        AssetListFragment.this.forceReload = false;
      }

      @Override
      public void onLoadMore() {
      }
    });
    this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

    // 添加Height
    ViewGroup.LayoutParams params = fview(R.id.status_holder).getLayoutParams();
    int theHeight = StatusBarUtils.getStatusBarHeight(getContext());
    if (params.height != theHeight) {
      params.height = theHeight;
    }

    this.addButton = (FloatingActionButton) bindClick(R.id.asset_add, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AssetListFragment.this.togglePopupMenu();
      }
    });
    // The scroll listener hides or shows the button, and updateFabVisibility applies the edit-mode
    // and snackbar checks on top.
    this.recyclerView.addOnScrollListener(new ScrollHideListener<View>(this.addButton) {
      @Override
      protected void onShow(View view, boolean isHide) {
        super.onShow(view, isHide);
        AssetListFragment.this.updateFabVisibility(isHide);
      }
    });

    // Only on devices reporting a navigation bar inset: the add button gets a margin and the inset
    // is saved for the popup menu and sort panel.
    if (StatusBarUtils.hasNavigationBarInset(getContext())) {
      StatusBarUtils.addNavigationBarMargin(this.addButton);
      ViewCompat.setOnApplyWindowInsetsListener(this.recyclerView, new OnApplyWindowInsetsListener() {
        @Override
        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
          // Capture the bottom inset once, then stop listening
          ViewCompat.setOnApplyWindowInsetsListener(AssetListFragment.this.recyclerView, (OnApplyWindowInsetsListener) null);
          // Later inset changes are not tracked, so bottomInset keeps the first value seen.
          AssetListFragment.this.bottomInset = insets.getSystemWindowInsetBottom();
          return insets;
        }
      });
    }
  }

  @Override
  public void onGetAssetsFromDB(List<AssetAccount> list, boolean fromPull) {
    // Setting visibility to 0 (View.VISIBLE) reveals the status bar spacer once data has arrived.
    updateAccountList(list);
    fview(R.id.status_holder).setVisibility(0);
    // The refresh indicator is stopped here only for pulls; other loads are completed in
    // onGetAssetsFromApi.
    if (fromPull) {
      this.recyclerView.onRefreshComplete();
    }
  }

  @Override
  public void onGetAssetsFromApi(boolean fromPull, List<AssetAccount> list) {
    // A non-pull API result does not touch the list, but the spinner is still stopped and the
    // asset cache cleared.
    if (fromPull) {
      updateAccountList(list);
    }
    this.recyclerView.onRefreshComplete();
    notifyAssetsUpdated();
  }

  @Override
  public void startLoad(boolean forceReload2) {
    // The refresh callback reads this flag, so it must be stored before startRefresh.
    this.forceReload = forceReload2;
    this.recyclerView.startRefresh();
  }

  @Override
  public void onHideAsset(AssetAccount account, boolean isOk) {
    // Dismisses the progress dialog that the hide option in showAccountOptions opened.
    hideDialog();
    if (isOk) {
      startLoad(true);
      // Passing true shows the add button unless sorting or the sort hint is active.
      updateFabVisibility(true);
    }
  }

  @Override
  public void onReOrderFinished(boolean ok) {
    this.progressButton.stopProgress();
    // On failure the panel stays open so the user can retry or close without saving.
    if (ok) {
      setEditMode(false);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // Leaving the page closes the menu and any sort in progress; returning may show the one-time
    // sort hint.
    if (!isVisibleToUser) {
      closeOpenPanels();
    } else {
      showSortHint();
    }
  }

  private void startSort() {
    if (this.adapter == null) {
      return;
    }

    // Pull-to-refresh is disabled so a reload cannot rebuild the model during dragging.
    this.swipeRefreshLayout.setEnabled(false);
    this.adapter.modelSort();

    if (dragCallback == null) {
      dragCallback = new ItemDragCallback<AssetListItem>(ItemTouchHelper.UP
          | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT, this.adapter, this.assetModel.getItems()) {
        @Override
        protected boolean isValidPosition(int fromPos, int toPos) {
          if (!super.isValidPosition(fromPos, toPos)) {
            return false;
          }

          AssetListItem fromItem = AssetListFragment.this.assetModel.getItem(fromPos);
          AssetListItem toItem = AssetListFragment.this.assetModel.getItem(toPos);
          return !fromItem.isGroup()
              && !toItem.isGroup()
              && fromItem.account.getType() == toItem.account.getType();
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
          super.clearView(recyclerView, viewHolder);
          setEditMode(this.isDataChanged());
        }
      };

      itemTouchHelper = new ItemTouchHelper(dragCallback);
      itemTouchHelper.attachToRecyclerView(this.recyclerView);
    }

    // Updated on every sort start rather than once, since the adapter's top item count may differ
    // between sorts.
    dragCallback.setInitPos(this.adapter.topItemCount());
    dragCallback.setCanDrag(true);
  }

  /**
   * Does nothing until startSort has created the drag callback.
   */
  private void setEditMode(boolean editMode) {
    if (this.adapter == null || dragCallback == null) {
      return;
    }

    // Refresh is re-enabled only when editing ends, matching startSort's disable.
    this.swipeRefreshLayout.setEnabled(!editMode);

    final FloatingActionButton fab = (FloatingActionButton) fview(R.id.asset_add);
    if (editMode) {
      showSortPanel();
      ViewAnimUtils.hideViewToBottomFast(fab);
      fab.hide();
    } else {
      ViewAnimUtils.hideViewToBottom(this.sortBarView);
      fab.show();
      // Returns the adapter to its normal display and turns dragging off.
      this.adapter.modelDefault();

      dragCallback.setCanDrag(false);
    }
  }

  private void applyBottomPadding(View sheet) {
    // Adds the inset to the current bottom padding, so each view must receive it only once.
    if (this.bottomInset > 0 && sheet != null) {
      sheet.setPadding(sheet.getPaddingLeft(), sheet.getPaddingTop(), sheet.getPaddingRight(),
          sheet.getPaddingBottom() + this.bottomInset);
    }
  }

  private void updateFabVisibility(boolean shouldHide) {
    // True shows the button unless sorting or the hint snackbar is up; false always hides it.
    if (shouldHide) {
      if (!this.adapter.isInEditMode() && !this.snackbarShown) {
        this.addButton.show();
      }
    } else {
      this.addButton.hide();
    }
  }

  private void updateAccountList(List<AssetAccount> list) {
    // Deliveries during sorting are dropped so incoming data cannot overwrite the order being
    // dragged.
    if (this.adapter == null || !this.adapter.isInEditMode()) {
      // The copy is taken before the model is rebuilt so the sort panel can restore this exact
      // list.
      this.accountList.clear();
      this.accountList.addAll(list);
      if (this.adapter == null) {
        this.adapter = new DebtLoanAdapter(this.assetModel,
            false, new AssetAccountHolder.DragCallback() {
          @Override
          public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            // Drag handles in rows start a drag only after the first startSort has created the
            // touch helper.
            if (AssetListFragment.this.itemTouchHelper != null) {
              AssetListFragment.this.itemTouchHelper.startDrag(viewHolder);
            }
          }
        });
        this.assetModel.setAccountList(list, false, false);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setOnAdapterItemClickListener(new DefaultItemClickListener() {
          @Override
          public void onItemClicked(View view, int position) {
            if (AssetListFragment.this.adapter.isInEditMode()) {
              return;
            }

            // Adapter positions are converted to list positions before looking up the model; group
            // rows toggle their children, account rows open the detail screen.
            int listPos = AssetListFragment.this.adapter.getPosOfList(position);
            AssetListItem model = AssetListFragment.this.assetModel.getItem(listPos);
            if (model != null) {
              if (model.isGroup()) {
                AssetListFragment.this.adapter.toggleGroupVisible(model, listPos);
              } else if (model.account != null) {
                AssetDetailAct.start(AssetListFragment.this.getContext(),
                    model.account, 0);
              }
            }
          }

          @Override
          public void onItemLongClicked(View view, int position) {
            super.onItemLongClicked(view, position);
            // Long presses during sorting are ignored; only account rows open the options sheet.
            if (AssetListFragment.this.adapter.isInEditMode()) {
              return;
            }

            int listPos = AssetListFragment.this.adapter.getPosOfList(position);
            AssetListItem model = AssetListFragment.this.assetModel.getItem(listPos);
            if (model != null) {
              AssetAccount account = model.account;
              if (account != null) {
                AssetListFragment.this.showAccountOptions(account);
              }
            }
          }
        });
        return;
      }
      // Later deliveries reuse the adapter, rebuild the model and redraw everything.
      this.assetModel.setAccountList(list, false, false);
      this.adapter.notifyDataSetChanged();
    }
  }

  private void showAccountOptions(final AssetAccount account) {
    List<Integer> options = new ArrayList();
    options.add(Integer.valueOf(R.string.action_edit_short));
    options.add(Integer.valueOf(R.string.asset_menu_sort));
    options.add(Integer.valueOf(R.string.action_hide));

    List<Integer> icons = new ArrayList();
    // Index-matched with options and passed last to ActionSheet: -1 for the edit entry,
    // description strings for sort and hide.
    icons.add(Integer.valueOf(-1));
    icons.add(Integer.valueOf(R.string.asset_menu_sort_desc));
    icons.add(Integer.valueOf(R.string.asset_menu_hide_desc));

    ActionSheet sheet = new ActionSheet(null, options, null, null,
        new ActionSheetListener() {
          @Override
          public void onItemClick(BaseSheetFragment baseSheetFragment, View view, CharSequence title, int pos) {
            // Sheet positions follow the options order: 0 edit, 1 sort, 2 hide.
            baseSheetFragment.dismiss();
            switch (pos) {
              case 0:
                SubmitAssetActivity.startEdit(AssetListFragment.this.getContext(), account);
                return;
              case 1:
                AssetListFragment.this.startSort();
                return;
              case 2:
                AssetListFragment assetListFragment = AssetListFragment.this;
                // The progress dialog stays up until the presenter reports through onHideAsset.
                assetListFragment.showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(assetListFragment.getContext()));
                AssetListFragment.this.presenter.hideAsset(account);
                return;
              default:
                return;
            }
          }
        }, icons);
    sheet.show(getChildFragmentManager(), "asset_option_sheet");
  }
}
