/*
 * Category picker page of the add/edit bill screen. setCategories() builds a flat list in which
 * each fifth parent category is followed by a full-width sub-list row, and the list ends with an
 * "add category" entry; setupAdapter() then creates or refreshes the grid adapter and restores the
 * selection. The selection is reported to the host activity and is read back in saveBill(), which
 * checks it before the base class saves the bill. applyAssetChanges() runs inside the base save
 * and moves the bill amount off the old asset account and onto the new one, then broadcasts each
 * changed account.
 */
package com.brarara.qianji.bill.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.receiver.BaseActionReceiver;
import app.base.receiver.LocalBroadcast;
import app.device.vendor.ToastUtils;
import app.ui.dialog.ArithUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.ui.category.choose.CategoryExpandableAdapter;
import com.brarara.qianji.ui.category.choose.CategoryListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 添加账单的时候选择分类
 */
public class AddBillCategoryFragment extends BaseAddBillFragment {

    /**
     * Implemented by the host activity, which is told once this fragment's view exists so it can
     * supply categories.
     */
    public interface OnAddBillFragInitedListener {
        void onAddBillFragInited(AddBillCategoryFragment addBillFrag);
    }

    /**
     * 分类列表
     */
    private ArrayList<CategoryListItem> items = new ArrayList();
    /**
     * Set in initViews(); until then setupAdapter() does nothing.
     */
    private RecyclerView recyclerView;
    /**
     * 分类列表的适配器
     */
    private CategoryExpandableAdapter adapter = null;
    /**
     * 初始化的时候可能存在默认选择的分类（编辑模式）
     */
    private Category initialCategory = null;

    /**
     * Stays null when the host does not implement the listener, because the cast failure is only
     * logged.
     */
    private OnAddBillFragInitedListener listener2;

    /**
     * Can run before or after initViews(); the recyclerView check lets setCategories() fill items
     * early and have the adapter built later.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }
        // The first call creates the adapter on the shared items list; later calls only reset the
        // opened sub-list and refresh, because items was changed in place.
        if (adapter == null) {
            adapter = new CategoryExpandableAdapter(getBillType(), items);
            adapter.setOnDataSelectedListener(category -> notifyCategorySelected(category));
            recyclerView.setAdapter(adapter);
        } else {
            //重新设数据前需要reset展开的项
            adapter.resetOpenedSubListBeforeRefresh();
            adapter.notifyDataSetChanged();
        }

        // In edit mode the bill's category is reselected each time; otherwise any selection the
        // adapter already holds is reported again to the activity.
        if (initialCategory != null) {
            selectInitialCategory(initialCategory);
        } else {
            Category selectedData = adapter.getSelectedData();
            if (selectedData != null) {
                notifyCategorySelected(selectedData);
            }
        }
    }

    /**
     * select category changed, notify to activity
     */
    private void notifyCategorySelected(Category category) {
        FragmentActivity activity = getActivity();
        // Only reports while the page is visible to the user and the host is AddBillActivity, so
        // hidden pages do not overwrite the activity's choice.
        if (getUserVisibleHint() && activity instanceof AddBillActivity) {
            ((AddBillActivity) activity).onCategorySelected(category.getId());
        }
    }

    /**
     * select the initial category
     */
    private void selectInitialCategory(Category category) {
        int parentPos = -1;
        Category parentCategory = null;
        for (int i = 0; i < items.size(); i++) {
            CategoryListItem item = items.get(i);
            // Matches a parent row either when the category is that parent or when it is a child
            // of it; the loop stops at the first match.
            if (item.isParentItem() && (category.getId() == item.getParentId() || category.getParentId() == item.getParentId())) {
                parentPos = i;
                parentCategory = item.getParentData();
                break;
            }
        }

        // If no parent row matches, nothing is selected.
        if (parentPos >= 0) {
            adapter.setSelectedPos(parentPos, category);
            // For a subcategory, the sub-list row that belongs to the parent's line is opened so
            // the child is visible.
            if (category.isSubCategory()) {
                int subPos = adapter.getSubListPosByParentPos(parentPos);
                adapter.showSubList(subPos, parentCategory, parentPos);
            }
        }
    }

    /**
     * new instance
     */
    public static AddBillCategoryFragment newInstance(Bill editingBill) {
        // Without an editing bill no arguments are set, and the base onCreate then keeps its
        // default bill type of 0.
        AddBillCategoryFragment fragment = new AddBillCategoryFragment();
        if (editingBill != null) {
            Bundle args = new Bundle();
            args.putParcelable("extra_edit_bill", editingBill);
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * 获取当前选中的分类
     *
     * @return Category
     */
    Category getSelectedCategory() {
        // Null until the adapter exists, which saveBill() reports as "loading".
        return adapter == null ? null : adapter.getSelectedData();
    }

    @Override
    public void initViews() {
        recyclerView = fview(R.id.bill_add_recyclerview);
        recyclerView.setItemAnimator(null);
        // The span count matches maxNumPerLine in setCategories(), so each sub-list row follows
        // one full grid line.
        final int spanCount = 5;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Sub-list rows span all five columns, so they sit on their own line under the
                // line of parents they belong to.
                return adapter.isSubListGrid(position) ? spanCount : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        // Only builds the adapter if setCategories() has not already done it.
        if (adapter == null) {
            setupAdapter();
        }

        registerReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                // A deleted category is removed only when it has this page's bill type.
                if (TextUtils.equals("com.free2017.broadcast.category.delete", intent.getAction())) {
                    Category category = intent.getParcelableExtra("data");
                    if (category != null && category.getType() == getBillType()) {
                        adapter.removeItem(category);
                    }
                }
            }
        }, "com.free2017.broadcast.category.delete");
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_add_bill_category;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // onAttach runs again in this class after the base one, which casts the same context
            // to its own listener.
            listener2 = (OnAddBillFragInitedListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate has already read editingBill from the arguments, so the bill's
        // category can be kept as the initial selection here.
        if (editingBill != null) {
            initialCategory = editingBill.getCategory();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Signals the host after the view exists, so categories it sends can reach an adapter.
        if (listener2 != null) {
            listener2.onAddBillFragInited(this);
        }
    }

    /**
     * 设置数据
     */
    void setCategories(long bookId, List<Category> categories) {
        // items is cleared and refilled in place, because the adapter holds this same list.
        items.clear();

        final int maxNumPerLine = 5;
        int index = 0;
        for (Category c : categories) {
            items.add(CategoryListItem.Companion.newParent(c));

            index++;
            // A sub-list row is added after every fifth parent; e.g. 7 categories give P1..P5,
            // sub-list, P6, P7, add entry, sub-list, which is 10 items.
            if (index % maxNumPerLine == 0) {
                items.add(CategoryListItem.Companion.newSubList());
            }
        }

        //最后一个是添加分类按钮
        items.add(CategoryListItem.Companion.newAddEntry());
        // A trailing sub-list row is always added, so the last line has one even when it holds
        // fewer than five items.
        items.add(CategoryListItem.Companion.newSubList());

        // The book id is set only if the adapter was built, which needs initViews() to have run.
        setupAdapter();
        if (adapter != null) {
            adapter.setCurrentBookId(bookId);
        }
    }

    public static AddBillCategoryFragment newInstance(int billType) {
        AddBillCategoryFragment fragment = new AddBillCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_bill_type", billType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void saveBill(long bookId, double money, String remark, Calendar cal, AssetAccount account, boolean hasLimitIncount, boolean hasBaoXiao, ArrayList<String> images, double fee) {
        // The checks run in order (adapter built, category selected, category in the chosen book),
        // and each failure shows a toast and returns without saving.
        if (adapter == null) {
            ToastUtils.getInstance().show(R.string.category_loading);
            return;
        }

        //检查分类
        Category category = getSelectedCategory();
        if (category == null) {
            ToastUtils.getInstance().show(R.string.category_required);
            return;
        }

        //所选账本与分类所属账本不一致则提示错误
        if (bookId != category.getBookId()) {
            ToastUtils.getInstance().show(R.string.category_not_in_book);
            return;
        }

        // The base save builds the bill and calls applyAssetChanges() before it sets the bill's
        // money.
        super.saveBill(bookId, money, remark, cal, account, hasLimitIncount, hasBaoXiao, images, fee);
    }

    @Override
    protected void applyAssetChanges(Bill bill, boolean isEditingBill, boolean hasLimitIncount, AssetAccount account, double money, double fee) {
        // The base implementation does nothing; the category is assigned next even when the asset
        // logic below returns early.
        super.applyAssetChanges(bill, isEditingBill, hasLimitIncount, account, money, fee);

        //设置分类
        bill.setCategory(getSelectedCategory());

        //更新账户余额
        if (!bill.hasBaoXiaoed()) {
            // -1 stands for "no asset chosen"; every check below treats ids of 0 or less as none.
            long newAssetId = account != null ? account.getId() : -1;
            // Because the base sets the money only after this method, bill.getMoney() still holds
            // the original amount of an edited bill here.
            long origAssetId = bill.getAssetid();
            AssetAccountManager assetAccountManager = new AssetAccountManager();
            // An edit with the same asset and unchanged money, or without an asset before and
            // after, returns before bill.setAsset() and the broadcasts run.
            if (isEditingBill) {
                //编辑可能：未选择->未选择、未选择->已选择、已选择->未选择、已选择->已选择
                if (origAssetId > 0 && origAssetId == newAssetId && bill.getMoney() == money) {
                    //选了资产相同且账单金额未修改的情况
                    return;
                }

                // Reached when at least one side has an asset or the amount changed.
                if (origAssetId <= 0 && newAssetId <= 0) {
                    //前后都未选择资产
                    return;
                }
            } else {
                //添加：未选择资产则不处理
                if (newAssetId <= 0) {
                    return;
                }
            }

            //回退原账单对原账户的影响
            if (origAssetId > 0) {
                // The old bill amount is first returned to the old account, then applied to the
                // new one; e.g. editing a 50 expense on account A to 80 on A adds 50 and subtracts
                // 80, a net change of -30.
                AssetAccount findOrigAsset = assetAccountManager.findById(origAssetId);
                if (findOrigAsset != null) {
                    boolean changed = false;
                    // Uses the fragment's bill type, not the type the base may switch to 5 for a
                    // reimbursed expense; types 0 and 5 reduce the balance, 1 increases it, and
                    // any other type leaves it unchanged.
                    if (getBillType() == 0 || getBillType() == 5) {
                        //支出或报销，回退时加回
                        findOrigAsset.setMoney(ArithUtils.plus(findOrigAsset.getMoney(), Math.abs(bill.getMoney())));
                        changed = true;
                    } else if (getBillType() == 1) {
                        //收入，回退时减去
                        findOrigAsset.setMoney(ArithUtils.subtract(findOrigAsset.getMoney(), Math.abs(bill.getMoney())));
                        changed = true;
                    }
                    // Each changed account is saved and broadcast on its own so listeners can
                    // update that single account.
                    if (changed) {
                        assetAccountManager.insertOrReplace(findOrigAsset, false);
                        Intent intent = new Intent("com.free2017.broadcast.asset.changed_single");
                        intent.putExtra("data", findOrigAsset);
                        LocalBroadcast.send(intent);
                    }
                }
            }

            //修改新账户的实际影响
            if (newAssetId > 0) {
                // money here is the full entered amount; the base later stores money minus fee on
                // the bill itself.
                AssetAccount newSelectetdAccount = assetAccountManager.findById(newAssetId);
                if (newSelectetdAccount != null) {
                    boolean changed = false;
                    if (getBillType() == 0 || getBillType() == 5) {
                        //支出或报销，则减少
                        newSelectetdAccount.setMoney(ArithUtils.subtract(newSelectetdAccount.getMoney(), money));
                        changed = true;
                    } else if (getBillType() == 1) {
                        //收入则增加
                        newSelectetdAccount.setMoney(ArithUtils.plus(newSelectetdAccount.getMoney(), money));
                        changed = true;
                    }

                    if (changed) {
                        // The usage count grows only on the newly chosen account, never on the
                        // reverted one.
                        newSelectetdAccount.addUserCount();
                        assetAccountManager.insertOrReplace(newSelectetdAccount, false);
                        Intent intent = new Intent("com.free2017.broadcast.asset.changed_single");
                        intent.putExtra("data", newSelectetdAccount);
                        LocalBroadcast.send(intent);
                    }
                }
            }
            // Runs for every type, so the bill records the chosen asset even when no balance was
            // changed.
            bill.setAsset(account);

            //通知资产已在本地变更
            if (newAssetId > 0 || origAssetId > 0) {
                // A general local asset-change broadcast follows the per-account ones whenever
                // either side had an asset.
                BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local");
            }
        }
    }
}
