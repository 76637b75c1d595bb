/*
 * Bottom sheet that lists bills and drives a load cycle. onLoadStart shows a rotating icon, and
 * either onLoadSuccess or onLoadFail hides it and updates the list. The child views are looked up
 * in onFinishInflate, so setTitle and the load callbacks must come after inflation. Each success
 * builds a fresh RecordsBillList and BillListAdapter from a private copy of the bills.
 */
package com.brarara.qianji.ui.bill;

import android.content.Context;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.bill.group.RecordsBillList;
import com.brarara.qianji.ui.bill.adapter.BillListAdapter;
import app.ui.dialog.ViewAnimUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示账单列表.
 */

public class BillListPreviewSheet extends RelativeLayout {

    private TextView title;
    private RecyclerView recyclerView;
    private ImageView loadingIcon;
    /**
     * Private copy of the last loaded bills; the adapter gets its own RecordsBillList built from
     * it, so both lists must be cleared on failure.
     */
    private List<Bill> billList = new ArrayList<>();

    private BillListAdapter adapter;

    public BillListPreviewSheet(Context context) {
        super(context);
    }

    public BillListPreviewSheet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BillListPreviewSheet(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BillListPreviewSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The icon is made visible before rotating so the animation can be seen; hiding goes through
     * ViewAnimUtils.
     */
    private void showLoading(boolean show) {
        if (show) {
            loadingIcon.setVisibility(VISIBLE);
            ViewAnimUtils.rotateView(loadingIcon);
        } else {
            ViewAnimUtils.hideView(loadingIcon);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        title = findViewById(R.id.bottom_sheet_title);
        recyclerView = findViewById(R.id.recyclerview);
        loadingIcon = findViewById(R.id.bottom_sheet_loading);
        // A vertical, non-reversed layout is set once here; every later adapter reuses it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * The loading icon is hidden on failure; the list is emptied, and only an existing
     * adapter is told.
     */
    public void onLoadFail() {
        showLoading(false);
        billList.clear();
        if (adapter != null) {
            // The adapter keeps its own billList apart from this view's list, so clearing only the
            // field above would leave old rows on screen.
            adapter.billList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void onLoadStart() {
        showLoading(true);
    }

    public void onLoadSuccess(List<Bill> list, boolean hasMore) {
        showLoading(false);
        // Each success replaces the previous bills and adapter entirely rather than appending to
        // them.
        billList.clear();
        billList.addAll(list);
        RecordsBillList records = new RecordsBillList();
        records.append(billList);
        adapter = new BillListAdapter(records, true, false, false);
        recyclerView.setAdapter(adapter);
        // The count is appended to the title's current text; setTitle("Bills") followed by five
        // bills shows "Bills (5)". A second success without setTitle appends again. An empty
        // result leaves the title unchanged.
        if (!billList.isEmpty()) {
            title.setText(title.getText() + " (" + billList.size() + ")");
        }
    }

    public void setTitle(CharSequence ti) {
        title.setText(ti);
    }

}
