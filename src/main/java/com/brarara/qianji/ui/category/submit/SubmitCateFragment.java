/*
 * Shows the form for creating or editing a category: a name field, a preview of the chosen icon
 * and a five-column grid of icons grouped under full-width headers. The arguments decide the mode.
 * An existing category fills the form and supplies book id, id and type on save; otherwise the
 * book id and type passed in are used. Icons arrive from the presenter through onGetIcons, and
 * picking one may fill in the name unless the user already typed one. Saving checks the name,
 * shows a progress dialog and hands every field to the presenter, whose onSaveFinished closes the
 * dialog and, on success, the activity.
 */
package com.brarara.qianji.ui.category.submit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;
import app.device.vendor.ToastUtils;
import com.brarara.qianji.ui.fragment.BaseFragment;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.view.CategoryIconView;
import com.gartedor.easyandroid.ui.pulltorefresh.OnItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SubmitCateFragment extends BaseFragment implements SubmitCateView {
    private Category cate;
    /**
     * -1 when no book id was passed; only used when no existing category is being edited.
     */
    private long bookId = -1;
    private CategoryIconView iconView;
    /**
     * Shared with the adapter and the span lookup; onGetIcons replaces its contents in place, so
     * both always see the same list instance.
     */
    private List<IconItem> icons = new ArrayList();
    private CategoryListAdapter adapter;
    // set before the name is filled in from a picked icon, so the watcher does not count it as a user edit
    private boolean autoFilling = false;
    private Category parentCate;
    private SubmitCatePresenter presenter;
    private String selectedIcon = null;
    /**
     * True once the name changed other than through auto-fill; keeps a picked icon from
     * overwriting a typed name.
     */
    private boolean nameEditedByUser = false;
    private EditText nameEdit;
    /**
     * The first refresh reads the cache without forcing a fetch; every later pull-to-refresh
     * forces one.
     */
    private boolean firstRefresh = true;
    private PtrRecyclerView recyclerView;
    /**
     * Used on save only when no edited category supplies its own type.
     */
    private int type = 0;

    private void showParentCate() {
        if (this.parentCate != null) {
            fview(R.id.layout_parent).setVisibility(View.VISIBLE);
            ((TextView) fview(R.id.tv_parent_cate)).setText(this.parentCate.getName());
        }
    }

    /**
     * Edit title when a category is given; otherwise a create title, with a second variant when
     * creating under a parent.
     */
    private String getTitle() {
        if (this.cate != null) {
            return getString(R.string.title_edit_category);
        }
        return getString(this.parentCate != null ? R.string.title_create_cate2 : R.string.title_create_cate1);
    }

    public static SubmitCateFragment newInstance(Bundle bundle) {
        SubmitCateFragment submitCateFragment = new SubmitCateFragment();
        submitCateFragment.setArguments(bundle);
        return submitCateFragment;
    }

    @Override
    public int getLayout() {
        return R.layout.menu_item_submit_search;
    }

    @Override
    public void initViews() {
        this.iconView = fview(R.id.cate_iconview);
        this.nameEdit = fview(R.id.name_et);
        this.nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                SubmitCateFragment submitCateFragment = SubmitCateFragment.this;
                // Any change not preceded by autoFilling = true counts as a user edit. Resetting
                // the flag excuses only one change per auto-fill. Filling in an edited category's
                // name in initViews also counts as a user edit, because autoFilling is not set
                // there.
                submitCateFragment.nameEditedByUser = !submitCateFragment.autoFilling;
                SubmitCateFragment.this.autoFilling = false;
            }
        });
        this.recyclerView = fview(R.id.recyclerview);
        this.recyclerView.bindSwipeRefresh((SwipeRefreshLayout) fview(R.id.swiperefresh_layout));
        this.recyclerView.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                if (SubmitCateFragment.this.presenter != null) {
                    // Example: the first refresh calls startRefresh(false), so a fresh cache is
                    // shown without a network call; each later one calls startRefresh(true).
                    SubmitCateFragment.this.presenter.startRefresh(!SubmitCateFragment.this.firstRefresh);
                    SubmitCateFragment.this.firstRefresh = false;
                }
            }
        });
        // Five columns per row; the header span returned below must match this count.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        // group headers take a whole row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Guards the lookup while no icons have been loaded yet.
                if (SubmitCateFragment.this.icons.isEmpty()) {
                    return 1;
                }
                // With 5 spans per row, a header of span 5 fills the row, so each group's icons
                // start on a new row.
                if (((IconItem) SubmitCateFragment.this.icons.get(position)).isGroup()) {
                    return 5;
                }
                return 1;
            }
        });
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.presenter = new SubmitCatePresenterImpl(this);
        attachPresenter(this.presenter);
        this.adapter = new CategoryListAdapter(this.icons);
        this.adapter.setEmptyView(null);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setItemAnimator(null);
        this.adapter.setOnAdapterItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // Negative positions are ignored.
                if (position >= 0) {
                    IconItem iconItem = (IconItem) SubmitCateFragment.this.icons.get(position);
                    if (iconItem.isIcon()) {
                        SubmitCateFragment.this.iconView.showIcon(iconItem.icon);
                        SubmitCateFragment.this.selectedIcon = iconItem.icon;
                        ViewAnimUtils.bounceView(view);
                        ViewAnimUtils.bounceView(SubmitCateFragment.this.iconView);
                        String trim = SubmitCateFragment.this.nameEdit.getText().toString().trim();
                        // A non-empty name the user typed is kept. An empty name is replaced, even
                        // after user edits.
                        if (SubmitCateFragment.this.nameEditedByUser && !TextUtils.isEmpty(trim)) {
                            return;
                        }
                        SubmitCateFragment.this.autoFilling = true;
                        // When creating, the name always follows the picked icon. When editing,
                        // only an empty name is filled in.
                        if (SubmitCateFragment.this.cate == null) {
                            SubmitCateFragment.this.nameEdit.setText(iconItem.getName());
                        } else if (TextUtils.isEmpty(trim)) {
                            SubmitCateFragment.this.nameEdit.setText(iconItem.getName());
                        }
                        // Moves the cursor to the end of the text; for a four-letter name the
                        // selection index is 4.
                        SubmitCateFragment.this.nameEdit.setSelection(SubmitCateFragment.this.nameEdit.getText().toString().length());
                    }
                }
            }

            @Override
            public void onItemLongClicked(View view, int position) {
            }
        });
        Category category = this.cate;
        if (category != null) {
            // Preselects the edited category's icon, so saving without picking a new one keeps it.
            this.selectedIcon = category.getIcon();
            this.iconView.showIcon(this.selectedIcon);
            this.nameEdit.setText(this.cate.getName());
        }
        showParentCate();
        this.recyclerView.startRefresh();
        TextView addressView = fview(R.id.tv_address);
        if (this.parentCate != null) {
            // The hint text depends on whether the category is created under a parent category or
            // directly in the book.
            addressView.setText(R.string.cate_address_cate);
        } else {
            addressView.setText(R.string.cate_address_book);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getParcelable returns null for a missing key, so without these extras the fields
            // stay null, type 0 and bookId -1.
            this.parentCate = (Category) arguments.getParcelable("extra_cate_parent");
            this.cate = (Category) arguments.getParcelable("extra_cate");
            this.type = arguments.getInt("extra_type", 0);
            this.bookId = arguments.getLong("extra_bookid", this.bookId);
        }
        // Must run after the arguments are read, because getTitle depends on cate and parentCate.
        getActivity().setTitle(getTitle());
    }

    @Override
    public void onGetIcons(List<IconItem> list, boolean loadFinished) {
        // A null list, as sent after a failed fetch, keeps the icons already shown.
        if (list != null) {
            this.icons.clear();
            this.icons.addAll(list);
            this.adapter.notifyDataSetChanged();
        }
        // Stops the refresh indicator only once no server fetch is pending.
        if (loadFinished) {
            this.recyclerView.onRefreshComplete();
        }
    }

    @Override
    public void onSaveFinished(boolean success) {
        // Closes the progress dialog opened in startSave on both outcomes; only success leaves the
        // screen.
        clearActivityDialog();
        if (success) {
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only type and bookId are saved here; both categories come back from the arguments in
        // onCreate.
        bundle.putInt("extra_type", this.type);
        bundle.putLong("extra_bookid", this.bookId);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        if (bundle != null) {
            // Without saved state the values read from the arguments stay; with saved state but a
            // missing key they fall back to -1 and 0.
            this.bookId = bundle.getLong("extra_bookid", -1);
            this.type = bundle.getInt("extra_type", 0);
        }
    }

    @Override
    public void startSave() {
        String trim = this.nameEdit.getText().toString().trim();
        // An empty or whitespace-only name aborts the save and puts focus on the field.
        if (TextUtils.isEmpty(trim)) {
            ToastUtils.getInstance().show(R.string.alert_input_empty);
            this.nameEdit.requestFocus();
            return;
        }
        // If no icon was picked, the edited category's icon is used. For a new category it stays
        // null or empty.
        if (TextUtils.isEmpty(this.selectedIcon)) {
            Category category = this.cate;
            if (category != null) {
                this.selectedIcon = category.getIcon();
            }
        }
        if (this.presenter != null) {
            showActivityDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(getContext()));
            SubmitCatePresenter submitCatePresenter = this.presenter;
            Category category2 = this.cate;
            // An edited category keeps its own book id and type. -1 is passed as parent id when
            // there is no parent, and as category id for a new category.
            long bookId2 = category2 != null ? category2.getBookId() : this.bookId;
            Category category3 = this.parentCate;
            long id = category3 != null ? category3.getId() : -1;
            Category category4 = this.cate;
            long id2 = category4 != null ? category4.getId() : -1;
            Category category5 = this.cate;
            submitCatePresenter.startSave(bookId2, id, id2, category5 != null ? category5.getType() : this.type, this.selectedIcon, trim);
        }
    }
}
