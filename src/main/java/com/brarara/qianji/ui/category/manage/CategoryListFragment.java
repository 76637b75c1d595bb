/*
 * Manages the categories of one type within one book. It shows them in a pull-to-refresh list,
 * lets the user reorder top-level rows by dragging and sub-categories inside the adapter, and
 * offers menus to edit, delete, re-parent or change the level of a category. On the first refresh,
 * data comes from the local database and then from the server, and each load replaces both the
 * shown list and its backup copy. A drag puts the fragment into sorting mode, which shows a bottom
 * bar: cancel restores the backup, while save sends the new order to the server and, on success,
 * writes it locally and makes it the new backup. Changes made here or elsewhere arrive as local
 * broadcasts that patch the list in place or trigger a database reload.
 */
package com.brarara.qianji.ui.category.manage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.net.RequestListener;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import com.google.gson.JsonArray;
import com.brarara.arc.http.response.ListResponse;
import com.brarara.arc.http.response.SingleResponse;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.bill.add.category.CateInitPresenterImpl;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.categoryselect.CategorySelectFragment;
import com.brarara.qianji.category.api.CategoryApi;
import com.brarara.qianji.data.bill.CategoryManager;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.statistics.category.CategoryStatAct;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.category.submit.SubmitCateAct;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.view.recyclerview.ItemDragCallback;

import app.base.receiver.BaseActionReceiver;
import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.log.Logger;
import app.device.vendor.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the "extra_cate_type" and "extra_bookid" arguments in onCreate. Without them the type
 * stays 0 and the book id stays -1.
 */
public class CategoryListFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private PtrRecyclerView recyclerView;
    private CategoryAdapter adapter;

    /**
     * The adapter displays this list and the drag callback is given it too. It is never
     * reassigned, only cleared and refilled, because both hold this same instance.
     */
    private ArrayList<Category> categories = new ArrayList<>();

    /**
     * 排序前，备份原数据
     * 用于取消，重置排序
     */
    private ArrayList<Category> backupCategories = new ArrayList<>();

    /**
     * 子类排序后，
     * 需要保存变化的子类
     */
    private HashMap<Category, List<? extends Category>> subListMap = null;
    /**
     * Brings database results from the background load back to updateList. See loadFromDb for what
     * its flag means.
     */
    private CategoryHandler handler = new CategoryHandler(this);
    /**
     * Stays false until the first pull-to-refresh. Only that first refresh also shows the cached
     * database rows before the network request.
     */
    private boolean refreshed = false;
    private int categoryType = 0;

    /**
     * Holds -1 until it is set from the arguments or from restored state. It is passed to every
     * database query and list request, and changed_local broadcasts are filtered by it.
     */
    private long bookId = -1;

    /**
     * 是否正在拖动子分类
     */
    private boolean subDragging = false;

    /**
     * 是否在排序中
     */
    private boolean sorting = false;
    /**
     * Inflated from the ViewStub the first time sorting starts, and null before that.
     */
    private View batchBar;

    /**
     * Created once by setDragEnabled(true); after that only its drag switch is toggled. Its
     * data-changed flag tells saveSort whether the top-level order must be sent.
     */
    private ItemDragCallback dragHelper;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set to the host activity when it implements OnSortedListener, otherwise null, so every use
     * checks it.
     */
    private OnSortedListener listener;

    /**
     * Receives the new state each time sorting mode really flips. setSorting does not forward
     * repeated calls with an unchanged state.
     */
    public interface OnSortedListener {
        void onSorted(boolean sorting);
    }

    /**
     * The top-level list counts as changed only when the drag callback reports a reorder.
     * Otherwise the null return makes buildOrderArray skip it.
     */
    private List<Category> getChangedList() {
        return hasDataChanged() ? categories : null;
    }

    /**
     * Returns null until a sub-list has been reordered at least once.
     */
    private Collection<List<? extends Category>> getSubListValues() {
        return subListMap != null ? subListMap.values() : null;
    }

    /**
     * Builds a JSON array holding one id array per reordered list: the top-level list first if it
     * changed, then each reordered sub-list. For example, top-level ids 5,3 plus one sub-list
     * 12,11 give [[5,3],[12,11]]. All four categories get new sort values and are collected in
     * changedList for the local database update.
     */
    private void saveSort() {
        JsonArray saveArray = new JsonArray();
        //need update to local db
        List<Category> changedList;

        changedList = new ArrayList<>();
        // buildOrderArray also rewrites each category's sort field, so the objects in categories
        // carry the new order before the request is sent.
        JsonArray rootArray = buildOrderArray(getChangedList(), changedList);
        if (rootArray != null) {
            saveArray.add(rootArray);
        }

        Collection<List<? extends Category>> subValues = getSubListValues();
        if (CollectionUtils.notEmpty(subValues)) {
            for (List<? extends Category> value : subValues) {
                JsonArray valuesArray = buildOrderArray(value, changedList);
                if (valuesArray != null) {
                    saveArray.add(valuesArray);
                }
            }
        }

        saveOrder(saveArray, changedList);
    }

    private boolean hasDataChanged() {
        return dragHelper != null && dragHelper.isDataChanged();
    }

    /**
     * Loads the list from the server. On success, onExecuteRequest caches the response in the
     * database and records the refresh time; onFinish then replaces both the shown list and the
     * backup.
     */
    private void requestCategories() {
        RequestListener<ListResponse<Category>> listener =
                new RequestListener<ListResponse<Category>>() {
                    @Override
                    public void onError(int error, String msg) {
                        super.onError(error, msg);
                        // Ends the pull spinner; the list keeps whatever was loaded before.
                        recyclerView.onRefreshComplete();
                    }

                    @Override
                    public void onExecuteRequest(ListResponse<Category> response) {
                        super.onExecuteRequest(response);
                        // Only a successful response with data is written to the database.
                        if (response.isSuccess() && response.getData() != null) {
                            CategoryManager manager = new CategoryManager();
                            manager.saveList(AccountManager.getInstance().getLoginUserID(), bookId,
                                    categoryType, response.getData());
                            CateInitPresenterImpl
                                    .recordCategoryRefreshTime(categoryType, bookId);
                        }
                    }

                    @Override
                    public void onFinish(ListResponse<Category> response) {
                        super.onFinish(response);

                        recyclerView.onRefreshComplete();

                        // The backup and the shown list are reset together, so cancelling a later
                        // sort returns to exactly this server state.
                        backupCategories.clear();
                        backupCategories.addAll(response.getData());

                        categories.clear();
                        categories.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                    }
                };
        runRequest(new CategoryApi().list(listener, bookId, categoryType, false));
    }

    /**
     * On the first refresh the database copy is shown first without ending the spinner, then the
     * server request runs. Later refreshes go to the server only.
     */
    private void refreshList() {
        if (!refreshed) loadFromDb(true);
        requestCategories();
    }

    @Override
    public void initViews() {
        refreshLayout = fview(R.id.category_refresh_view);
        recyclerView = fview(R.id.category_recyclerview);
        recyclerView.bindSwipeRefresh(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onRefresh() {
                // refreshed is set after refreshList, so the first call still loads from the
                // database.
                refreshList();
                refreshed = true;
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The adapter reads the shared categories list directly. It reports row drags, sub-list
        // drags, row taps, sub-category taps and sub-list reorders back through this listener.
        adapter = new CategoryAdapter(categories, new CategoryAdapter.CategoryListener() {

            @Override
            public void onDrag(RecyclerView.ViewHolder viewHolder) {
                // itemTouchHelper stays null until setDragEnabled(true) runs at the end of
                // initViews.
                if (itemTouchHelper != null) {
                    itemTouchHelper.startDrag(viewHolder);
                }
            }

            @Override
            public void onDragSubList(boolean dragSublist) {
                // Repeated notifications are ignored, so top-level dragging is toggled only on a
                // real change.
                if (subDragging == dragSublist) {
                    return;
                }

                subDragging = dragSublist;
                // Top-level dragging is switched off while a sub-list is being dragged and back on
                // afterwards, so the two kinds of drag never run together.
                setDragEnabled(!subDragging);
            }

            @Override
            public void onEditParent(View anchorView, int position) {
                // Maps the adapter position to an index in categories. A negative result means the
                // row is not a category and the tap is ignored.
                int pos = adapter.getPosOfList(position);
                if (pos < 0) {
                    return;
                }

                Category category = categories.get(pos);
                // Taps on top-level rows open the four-item menu built by showSubMenu.
                showSubMenu(category);
            }

            @Override
            public void onSubCategoryClicked(Category parent, Category category) {
                // Taps on a sub-category open the five-item menu built by showParentMenu, which
                // adds moving it under another parent.
                showParentMenu(category);
            }

            @Override
            public void onSubCategorySorted(Category parent, List<? extends Category> subList) {
                // The map is created on the first sub-list reorder. A later reorder of the same
                // parent replaces that parent's entry.
                if (subListMap == null) {
                    subListMap = new HashMap<>();
                }
                subListMap.put(parent, subList);
                // Enters sorting mode so the save and cancel bar appears.
                setSorting(true);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(null);
        // Starts the first onRefresh, which loads the database copy and then the server list.
        recyclerView.startRefresh();

        // The drag callback is built with the adapter and the list, so this call must come after
        // the adapter exists.
        setDragEnabled(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement OnSortedListener is tolerated: the cast failure is only
        // printed and listener stays null.
        try {
            listener = (OnSortedListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type and the book come from the arguments. A missing key keeps 0 for the type and
        // the current value for bookId.
        Bundle arg = getArguments();
        if (arg != null) {
            categoryType = arg.getInt("extra_cate_type", 0);
            bookId = arg.getLong("extra_bookid", bookId);
        }

        // Both actions are routed to onBroadcast, including the delete broadcast that this
        // fragment sends itself after a delete.
        registerReceiver(new BaseActionReceiver() {
                  @Override
                  public void handleAction(Intent intent) {
                      onBroadcast(intent);
                  }
              },
                "com.free2017.broadcast.category.changed_local",
                "com.free2017.broadcast.category.delete");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the book id is saved; onCreate reads the type again from the arguments.
        outState.putLong("extra_bookid", bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Falls back to the current value when the key is absent.
            bookId = savedInstanceState.getLong("extra_bookid", bookId);
        }
    }

    /**
     * Queries the database off the main thread and posts the result to handler. The what value is
     * the inverse of refresh. A refresh load (what 0) leaves the pull spinner running so the
     * server request can end it. A broadcast-driven reload (what 1) makes updateList call
     * onRefreshComplete.
     */
    private void loadFromDb(boolean refresh) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                CategoryManager manager = new CategoryManager();
                List<Category> result = manager.getByType(AccountManager.getInstance().getLoginUserID(),
                        bookId, categoryType, false, true);

                Message msg = handler.obtainMessage();
                msg.obj = result;
                msg.what = !refresh ? 1 : 0;
                msg.sendToTarget();
            }
        });
    }

    /**
     * The bar is inflated on first show and set to GONE before the animated show. Hiding is
     * reached only after a show, because setSorting passes false here only after sorting was true,
     * so batchBar is set by then.
     */
    private void toggleBatchBar(boolean show) {
        if (show) {
            if (batchBar == null) {
                ViewStub stub = fview(R.id.view_stub);
                batchBar = stub.inflate();
                batchBar.setVisibility(View.GONE);

                //取消
                batchBar.findViewById(R.id.item_cancel_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel leaves sorting mode, which restores the backup order.
                        setSorting(false);
                    }
                });

                //保存，然后隐藏
                batchBar.findViewById(R.id.item_save_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Save sends the order; saveOrder's onFinish then hides the bar through
                        // setSorting(false).
                        saveSort();
                    }
                });
            }

            ViewAnimUtils.showViewFromBottom(batchBar);
        } else {
            ViewAnimUtils.hideViewToBottom(batchBar);
        }
    }

    /**
     * Disabling only turns off dragging on an existing callback. Enabling creates the callback and
     * attaches an ItemTouchHelper the first time, and afterwards only re-enables dragging.
     */
    private void setDragEnabled(boolean enabled) {
        if (!enabled) {
            if (dragHelper != null) {
                dragHelper.setCanDrag(false);
            }
            return;
        }

        if (dragHelper == null) {
            // Rows drag up and down and swipe right; the callback is handed the adapter and the
            // shared categories list.
            dragHelper = new ItemDragCallback<Category>(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.RIGHT, adapter, categories) {
                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    // When a drag ends, sorting mode follows the callback's changed flag. True
                    // shows the bar; false leaves sorting mode and restores the backup, and that
                    // also ends a sort that a sub-list reorder started.
                    setSorting(isDataChanged());
                }
            };
            dragHelper.setDisableSwitchLast(true);
            itemTouchHelper = new ItemTouchHelper(dragHelper);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        } else {
            dragHelper.setCanDrag(true);
        }
    }

    /**
     * Lets the user pick a new parent for a sub-category, with its current parent disabled in the
     * picker. The choice goes to moveSubCategory2. The picker uses the current book from
     * BookManager.
     */
    private void chooseParent(final Category category) {
        Set<Long> disabled = new HashSet<>();
        disabled.add(category.getParentId());
        CategorySelectFragment fragment = new CategorySelectFragment(BookManager.getInstance().getCurrentBookId(),
                disabled,
                buildChooseTitle(category),
                true,
                category.getType(),
                (dialog, otherCategory) -> {
                    dialog.dismiss();
                    moveSubCategory2(category, otherCategory);
                });
        fragment.show(getFragmentManager(), "choose_cate_sheet");
    }

    /**
     * A top-level category that has sub-categories cannot become a sub-category and only gets a
     * toast. One without sub-categories gets the picker with itself disabled, and changeLevel2
     * makes the chosen category its parent. A sub-category, after confirmation, is raised to top
     * level by passing -1 as the new parent.
     */
    private void showMoveDialog(final Category category) {
        //是1级分类，那么选择其它1级，作为子项
        if (category.isParentCategory()) {
            if (CollectionUtils.notEmpty(category.getSubList())) {
                ToastUtils.getInstance().showToast(R.string.err_tip_cate_parent);
                return;
            }
            Set<Long> disabled = new HashSet<>();
            disabled.add(category.getId());
            CategorySelectFragment fragment = new CategorySelectFragment(BookManager.getInstance().getCurrentBookId(),
                    disabled,
                    buildChooseTitle(category),
                    true,
                    category.getType(),
                    (dialog, otherCategory) -> {
                        dialog.dismiss();
                        changeLevel2(category, otherCategory.getId());
                    });
            fragment.show(getFragmentManager(), "choose_cate_sheet");
            return;
        }

        //是2级分类，
        if (category.isSubCategory()) {
            showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(getContext(),
                    getString(R.string.to_sub_category),
                    getString(R.string.msg_cate_to_parent),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeLevel2(category, -1);
                        }
                    }));
        }
    }

    /**
     * Keeps the list in step with category changes broadcast by this or other screens, avoiding a
     * full reload where possible.
     */
    private void onBroadcast(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.free2017.broadcast.category.delete": {
                    Category category = intent.getParcelableExtra("data");
                    // Only categories of this fragment's type are handled; deletions are not
                    // filtered by book id.
                    if (category == null || category.getType() != categoryType) {
                        return;
                    }
                    if (category.isParentCategory()) {
                        // indexOf depends on Category.equals matching the broadcast copy to the
                        // listed object.
                        int position = categories.indexOf(category);
                        if (position >= 0) {
                            // The category is also removed from the backup, so cancelling a later
                            // sort does not bring it back.
                            backupCategories.remove(category);
                            categories.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                    } else if (category.isSubCategory()) {
                        // An id-only Category is built to find the parent row through indexOf.
                        // This depends on Category.equals treating it as equal to the listed
                        // parent.
                        Category parent = new Category(category.getParentId());
                        int position = categories.indexOf(parent);
                        if (position >= 0) {
                            categories.get(position).removeSubCategory(category);
                            adapter.notifyItemChanged(position);
                        }
                    }
                }
                break;
            case "com.free2017.broadcast.category.changed_local": {
                Category category = intent.getParcelableExtra("data");
                // For changes the book id must match as well. An intent without a "data" extra
                // returns at once.
                if (category == null || category.getType() != categoryType || category.getBookId() != bookId) {
                    return;
                }

                if (Logger.isDebug()) Logger.log("TEST", "分类管理，接收到刷新广播");
                if (category.isParentCategory()) {
                    int position = categories.indexOf(category);
                    if (position >= 0) {
                        // A known top-level row is updated in place, so the adapter keeps the same
                        // object. An unknown one is appended to both lists.
                        categories.get(position).copyFrom(category);
                        adapter.notifyItemChanged(position);
                    } else {
                        categories.add(category);
                        backupCategories.add(category);
                        adapter.notifyItemInserted(categories.size() - 1);
                    }
                } else {
                    // Sub-category changes are not patched in place. The list is reloaded from the
                    // database, and that reload ends the spinner.
                    loadFromDb(false);
                }
            }
            break;
        }
    }

    /**
     * 是否可以删除
     */
    private void confirmDelete(final Category category) {
        //不可编辑，不可删除
        if (!category.isEditable()) {
            ToastUtils.getInstance().showToast(R.string.err_no_editable);
            return;
        }

        //有子分类，不可删除
        if (category.isParentCategory() && category.hasSubList()) {
            ToastUtils.getInstance().showToast(R.string.err_cate_has_sublist);
            return;
        }

        // Eligible categories are checked on the server first. The returned count decides in
        // handleDeleteCheck whether a plain confirmation is enough.
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(getContext()));
        RequestListener<ValueResponse<Integer>> requestListener = new RequestListener<ValueResponse<Integer>>() {
            @Override
            public void onError(int error, String msg) {
                super.onError(error, msg);
                hideProgressDialog();
            }

            @Override
            public void onFinish(ValueResponse<Integer> response) {
                super.onFinish(response);
                int count = response.getData();
                handleDeleteCheck(count, category);
            }
        };
        runRequest(new CategoryApi().deleteCheck(category.getId(),
                requestListener));
    }

    /**
     * Item positions map directly to the switch cases below, so reordering the items also means
     * renumbering the cases.
     */
    private void showParentMenu(final Category category) {
        final CharSequence[] items = new CharSequence[]{
                getString(R.string.action_edit),
                getString(R.string.action_delete),
                getString(R.string.to_sub_category),
                getString(R.string.move_cate_title),
                getString(R.string.legend_stat_title)
        };

        showDialog(DialogHelper.INSTANCE
                .buildBaseDialog(getContext())
                .setTitle(R.string.operate)
                .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        SubmitCateAct.start(getContext(), category, null);
                                        break;
                                    case 1:
                                        confirmDelete(category);
                                        break;
                                    case 2:
                                        showMoveDialog(category);
                                        break;
                                    case 3:
                                        chooseParent(category);
                                        break;
                                    case 4:
                                        // Opens the statistics screen with this category as the
                                        // "data" extra.
                                        Intent intent = new Intent(getContext(), CategoryStatAct.class);
                                        intent.putExtra("data", category);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        }
                ).create());
    }

    /**
     * Follows the same layout as showParentMenu without the re-parent entry. Here position 2 is
     * the level change and position 3 is the statistics screen.
     */
    private void showSubMenu(final Category category) {
        final CharSequence[] items = new CharSequence[]{
                getString(R.string.action_edit),
                getString(R.string.action_delete),
                getString(R.string.refesh_to_1_level),
                getString(R.string.legend_stat_title)
        };

        showDialog(DialogHelper.INSTANCE
                .buildBaseDialog(getContext())
                .setTitle(R.string.operate)
                .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        SubmitCateAct.start(getContext(), category, null);
                                        break;
                                    case 1:
                                        confirmDelete(category);
                                        break;
                                    case 2:
                                        showMoveDialog(category);
                                        break;
                                    case 3:
                                        Intent intent = new Intent(getContext(), CategoryStatAct.class);
                                        intent.putExtra("data", category);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        }
                ).create());
    }

    /**
     * remove the category from server and local database
     */
    private void deleteCategory(final Category category) {
        // Deletes on the server. On success, onExecuteRequest removes the row from the local
        // database; onFinish hides the progress dialog and sends the delete broadcast.
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(getContext()));

        RequestListener<SingleResponse> listener = new RequestListener<SingleResponse>() {
            @Override
            public void onError(int error, String msg) {
                super.onError(error, msg);
                hideProgressDialog();
            }

            @Override
            public void onExecuteRequest(SingleResponse response) {
                super.onExecuteRequest(response);
                if (response.isSuccess()) {
                    CategoryManager manager = new CategoryManager();
                    manager.delete(category);
                }
            }

            @Override
            public void onFinish(SingleResponse response) {
                super.onFinish(response);
                hideProgressDialog();
                // Runs only when the server accepted the delete; a refused or failed one goes to
                // onError. This fragment's own receiver is what removes the row.
                BroadcastSender.sendValueAction("com.free2017.broadcast.category.delete", category);
            }
        };
        runRequest(new CategoryApi().delete(category.getId(), -1, listener));
    }

    /**
     * Replaces both lists with the database result. It ends the spinner only when finish is true,
     * meaning a broadcast-driven reload.
     */
    private void updateList(List<Category> data, boolean finish) {
        backupCategories.clear();
        backupCategories.addAll(data);
        categories.clear();
        categories.addAll(data);
        adapter.notifyDataSetChanged();
        if (finish) recyclerView.onRefreshComplete();
    }

    /**
     * Does nothing when the state is unchanged. Entering sorting disables pull-to-refresh,
     * notifies the host and shows the bar. Leaving it restores categories from the backup,
     * re-sorts each sub-list that was reordered, clears the drag changed flag and hides the bar.
     * After a successful save the backup already holds the new order, so this restore keeps it.
     */
    void setSorting(Boolean sorting) {
        if (sorting == this.sorting) {
            return;
        }

        this.sorting = sorting;
        refreshLayout.setEnabled(!this.sorting);

        if (listener != null) {
            listener.onSorted(sorting);
        }

        if (adapter != null && !this.sorting) {
            categories.clear();
            categories.addAll(backupCategories);

            if (subListMap != null) {
                for (Category parent : subListMap.keySet()) {
                    // Each parent whose sub-list was reordered re-sorts it. Sort values are
                    // rewritten only in saveSort, so after a cancel they still hold the old order.
                    parent.sortSubList();
                }
            }

            adapter.notifyDataSetChanged();

            if (dragHelper != null) {
                dragHelper.setDataChanged(false);
            }
        }

        toggleBatchBar(sorting);
    }

    /**
     * Builds prefix + " " + name + " " + suffix and colours the name in the theme's primary
     * colour. The span starts at prefix.length(), the space after the prefix. For example, a
     * 4-character prefix and a 2-character name give the span [4,7), which covers that space and
     * the name.
     */
    private CharSequence buildChooseTitle(Category category) {
        String prefix = getString(R.string.choose_miss_category_prefix);
        String middle = category.getName();
        String after = getString(R.string.choose_miss_category_suffix);
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix)
                .append(" ");
        builder.append(middle).append(" ");
        builder.append(after);
        builder.setSpan(new ForegroundColorSpan(ThemeColors.getColorPrimary(getContext())),
                prefix.length(),
                prefix.length() + 1 + middle.length(),
                SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * 在一级分类和二级分类之间转换
     */
    private void changeLevel2(final Category category, long newParentId) {
        // newParentId is the chosen parent's id, or -1 to make the category top level. The old
        // parent id is captured before the request because the list is patched only after the
        // response.
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(getContext()));
        final long oldParentId = category.getParentId();

        RequestListener<ValueResponse<Category>> changeRequestListener =
                new RequestListener<ValueResponse<Category>>() {
                    @Override
                    public void onError(int error, String msg) {
                        super.onError(error, msg);
                        hideProgressDialog();
                    }

                    @Override
                    public void onExecuteRequest(ValueResponse<Category> response) {
                        super.onExecuteRequest(response);
                        if (response.isSuccess()) {
                            CategoryManager manager = new CategoryManager();
                            // The server's updated copy is written locally. Only if that update
                            // succeeds does a category-changed broadcast go out for this type.
                            if (manager.update(response.getData())) {
                                BroadcastSender.onAllCategoryChanged(category.getType());
                            }
                        }
                    }

                    @Override
                    public void onFinish(ValueResponse<Category> response) {
                        super.onFinish(response);
                        hideProgressDialog();

                        Category data = response.getData();
                        final int oldSize = categories.size();

                        //该项变为一级分类，从原父分类中移除
                        if (data.isParentCategory()) {
                            int foundPos = -1;
                            for (int i = 0, size = oldSize; i < size; i++) {
                                Category c = categories.get(i);
                                if (c.getId() == oldParentId) {
                                    c.removeSubCategory(data);
                                    foundPos = i;
                                    break;
                                }
                            }

                            if (foundPos >= 0) {
                                adapter.notifyItemChanged(foundPos);
                            }

                            categories.add(data);
                            adapter.notifyItemInserted(categories.size() - 1);
                            return;
                        }

                        //如果是子项，父分类变为了他现在的
                        if (data.isSubCategory()) {
                            // When lowered to a sub-category, its old top-level index is read
                            // before anything changes. It is then added to the new parent's
                            // sub-list and its old row is removed. Example: rows [A,B,C] with C
                            // moved under A give index 2, row 0 changed, then row 2 removed.
                            int indexOld = categories.indexOf(data);

                            int i = 0;
                            for (Category c : categories) {
                                if (c.getId() == data.getParentId()) {
                                    c.addSubCategory(data, true);
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                                i++;
                            }

                            //老的list中有该项，要删除
                            if (indexOld >= 0) {
                                categories.remove(indexOld);
                                adapter.notifyItemRemoved(indexOld);
                            }
                            return;
                        }
                    }
                };
        runRequest(new CategoryApi().changeLevel(AccountManager.getInstance().getLoginUserID(),
                category.getId(), newParentId, changeRequestListener));
    }

    /**
     * 重新设置子分类的父级分类.
     */
    private void moveSubCategory2(final Category category, final Category parent) {
        // Moves a sub-category to another parent on the server, then patches the new and the old
        // parent rows in the local list.
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(getContext()));
        final long oldParentId = category.getParentId();

        RequestListener<ValueResponse<Category>> moveRequestListener =
                new RequestListener<ValueResponse<Category>>() {
                    @Override
                    public void onError(int error, String msg) {
                        super.onError(error, msg);
                        hideProgressDialog();
                    }

                    @Override
                    public void onExecuteRequest(ValueResponse<Category> response) {
                        super.onExecuteRequest(response);
                        if (response.isSuccess()) {
                            CategoryManager manager = new CategoryManager();
                            if (manager.update(response.getData())) {
                                BroadcastSender.onAllCategoryChanged(category.getType());
                            }
                        }
                    }

                    @Override
                    public void onFinish(ValueResponse<Category> response) {
                        super.onFinish(response);
                        hideProgressDialog();

                        Category data = response.getData();
                        // Counts matched parents, and the loop stops once both the new and the old
                        // parent are patched. Example: in rows [A(old),B,D(new)], A loses the
                        // sub-category at step one, D gains it at step three, and count reaches 2.
                        int count = 0;
                        for (Category c : categories) {
                            //已全部找到
                            if (count == 2) {
                                break;
                            }

                            if (c.getId() == data.getParentId()) {
                                count++;
                                c.addSubCategory(data, true);
                            } else if (c.getId() == oldParentId) {
                                count++;
                                c.removeSubCategory(data);
                            }
                        }
                        // The whole list is refreshed because the positions of the two changed
                        // rows are not tracked.
                        adapter.notifyDataSetChanged();
                    }
                };
        runRequest(new CategoryApi().moveSubCategory(
                AccountManager.getInstance().getLoginUserID(),
                category.getId(),
                parent.getId(),
                moveRequestListener));
    }

    private void handleDeleteCheck(int count, Category category) {
        // A positive count hides the progress dialog and opens the category-delete screen in
        // CommonFragActivity with the count and the category as arguments. Zero asks for a plain
        // confirmation before deleteCategory runs.
        if (count > 0) {
            hideProgressDialog();
            Bundle args = new Bundle();
            args.putInt("count", count);
            args.putParcelable("category", category);
            CommonFragActivity.start(getContext(), R.string.title_category_delete, args);
        } else {
            showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(getContext(),
                    getString(R.string.title_cate_move),
                    getString(R.string.msg_cate_delete_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCategory(category);
                        }
                    }));
        }
    }

    /**
     * Returns null when CollectionUtils.isEmpty reports the list empty; saveSort relies on this
     * when getChangedList gives null. Null entries are skipped without using up an order number.
     * Example: [A,null,B] gives A sort 0 and B sort 1, with ids [A,B].
     */
    private JsonArray buildOrderArray(List<? extends Category> categoryList, List<Category> changedList) {
        if (CollectionUtils.isEmpty(categoryList)) {
            return null;
        }

        JsonArray array = new JsonArray();
        int order = 0;
        for (Category category : categoryList) {
            if (category == null) continue;

            category.setSort(order++);
            changedList.add(category);
            array.add(category.getId());
        }

        return array;
    }

    /**
     * On success the new order is written to the local database, a changed broadcast goes out, and
     * the backup becomes the current list. The setSorting(false) in onFinish therefore keeps the
     * saved order rather than reverting it.
     */
    private void saveOrder(JsonArray sortedIds, List<Category> changedList) {
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(getContext()));
        RequestListener<SingleResponse> listener = new RequestListener<SingleResponse>() {
            @Override
            public void onError(int error, String msg) {
                super.onError(error, msg);
                hideProgressDialog();
            }

            @Override
            public void onExecuteRequest(SingleResponse response) {
                super.onExecuteRequest(response);
                if (response.isSuccess()) {
                    CategoryManager manager = new CategoryManager();
                    manager.updateOrders(changedList);
                    BroadcastSender.sendEmptyAction("com.free2017.broadcast.category.changed_local");

                    backupCategories.clear();
                    backupCategories.addAll(categories);
                }
            }

            @Override
            public void onFinish(SingleResponse response) {
                super.onFinish(response);
                hideProgressDialog();
                setSorting(false);
            }
        };
        // The nested id arrays are sent to the server as one JSON string.
        runRequest(new CategoryApi().reorder(sortedIds.toString(), listener));
    }

    @Override
    public int getLayout() {
        return R.layout.a_category_list;
    }

    /**
     * Holds the fragment through WeakHandler and forwards database results to updateList; what 1
     * means the pull spinner should be ended.
     */
    private static class CategoryHandler extends WeakHandler<CategoryListFragment> {

        CategoryHandler(CategoryListFragment referenced) {
            super(referenced);
        }

        @Override
        public void onMessage(Message msg) {
            getRef().updateList((List<Category>) msg.obj, msg.what == 1);
        }

    }

}
