/*
 * Bottom sheet that breaks down one parent category: its name as a title, a sub-category list
 * built by CategoryStatAdapter, a pie chart of the parent plus its subs, and a button that opens
 * CategoryStatAct for the parent. Factory.newInstance packs the parent stat, the index offset and
 * the sub list into the arguments. initViews reads them back and calls refreshData, which can also
 * be called again later to swap in new data. The listener is handed over only when refreshData
 * builds an adapter, so setListener must run before the views are initialised for the first list
 * to use it.
 */
package com.brarara.qianji.statistics.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.chart.StatisticsChartHelper;
import com.brarara.qianji.statistics.bill.bean.CategoryStat;
import com.brarara.qianji.statistics.category.CategoryStatAct;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CategoryStatFragment extends BaseSheetFragment {
    /**
     * Static entry point to newInstance, built through the marker constructor.
     */
    public static final Factory Companion = new Factory(null);

    private CategoryStat parentStat;
    private int parentIndex;
    private List<? extends CategoryStat> subList;
    private StatisticsAdapter.OnStatisticsItemListener listener;
    /**
     * Lazily created map from view id to the view found for it, used by _$_findCachedViewById.
     */
    private HashMap viewCache15;
    private RecyclerView recyclerView;

    /**
     * @param stat 父分类
     */
    private final void bindDetailButton(final CategoryStat stat) {
        //设置跳转按钮
        View detailButton = this.findViewWithClick(R.id.category_statistics_check_detail, new View.OnClickListener() {
            @Override
            public final void onClick(View vw) {
                Intrinsics.checkNotNullExpressionValue(vw, "it");
                // Opens CategoryStatAct with the parent's Category under the "data" extra.
                Context context = vw.getContext();
                Intent intent = new Intent(context, CategoryStatAct.class);
                intent.putExtra("data", stat.category);
                startActivity(intent);
            }
        });
        // If the layout has no detail button, nothing is made visible.
        if (detailButton != null) {
            detailButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Throws Kotlin's uninitialised-property exception when called before initViews has stored the
     * parent stat.
     */
    public final CategoryStat getParentStat() {
        CategoryStat parent = this.parentStat;
        if (parent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("parentCateStat");
        }
        return parent;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Without arguments the fields stay unset, and the checks below throw. With arguments but
        // no parent stat or sub list, a NullPointerException is thrown instead.
        Bundle arsg = getArguments();
        if (arsg != null) {
            CategoryStat cateStat = arsg.getParcelable("parent_cate_stat");
            if (cateStat == null) {
                Intrinsics.throwNpe();
            }
            this.parentStat = cateStat;
            this.parentIndex = arsg.getInt("parent_index");
            ArrayList<CategoryStat> temp = arsg.getParcelableArrayList("sub_list");
            if (temp == null) {
                Intrinsics.throwNpe();
            }
            this.subList = temp;
        }

        TextView tvTitle = (TextView) this.fview(R.id.stat_sub_category_title);
        CategoryStat parentCate = this.parentStat;
        if (parentCate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("parentCateStat");
        }

        tvTitle.setText(parentCate.getCategoryName());
        recyclerView = (RecyclerView) this.fview(R.id.statictics_rv_sub);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }

        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        CategoryStat parent = this.parentStat;
        if (parent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("parentCateStat");
        }
        // The saved parent index becomes the colour offset for both the list and the pie.
        int parentIndex = this.parentIndex;
        List<CategoryStat> subList = (List<CategoryStat>) this.subList;
        if (subList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("subList");
        }
        this.refreshData(parent, parentIndex, subList);
    }

    /**
     * Each call replaces the adapter instead of updating it, and passes the listener held at that
     * moment. The pie gets the parent first, followed by every sub category, with the parent's
     * total value as the whole. For example, a parent with two subs gives a three-item list. The
     * same indexOffset goes to the adapter and to the pie helper.
     */
    public final void refreshData(CategoryStat parentCateStat, int indexOffset, List<? extends CategoryStat> subList) {
        Intrinsics.checkNotNullParameter(parentCateStat, "parentCateStat");
        Intrinsics.checkNotNullParameter(subList, "subList");
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }
        recyclerView.setAdapter(new CategoryStatAdapter(parentCateStat, indexOffset, subList, this.listener));
        PieChart pieChart = (PieChart) this.fview(R.id.statictics_pie_chart_mp);
        ArrayList<CategoryStat> allData = new ArrayList<CategoryStat>();
        allData.add(parentCateStat);
        allData.addAll(subList);

        double allValue = parentCateStat.getValue();
        Category parentCate = parentCateStat.category;
        Intrinsics.checkNotNullExpressionValue(parentCate, "parentCateStat.category");
        // The parent category's type goes to the pie helper together with the combined list.
        StatisticsChartHelper.showCategoryStatSheetPieChart(pieChart, allData, allValue, indexOffset, parentCate.getType(), true);
        this.bindDetailButton(parentCateStat);

    }

    public final void setListener(StatisticsAdapter.OnStatisticsItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache15 != null) {
            this.viewCache15.clear();
        }
    }

    /**
     * Returns the cached view, or finds it under the fragment's root view and caches it. Before
     * the fragment has a view it returns null and caches nothing.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache15 == null) {
            this.viewCache15 = new HashMap();
        }

        View view = (View) this.viewCache15.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache15.put(id, view);
        }

        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_statictics_sheet;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache after the view is destroyed keeps views from an old hierarchy from
        // being returned after the view is created again.
        this._$_clearFindViewByIdCache();
    }


    public static final class Factory {
        private Factory() {
        }

        public final CategoryStatFragment newInstance(CategoryStat parentCateStat, int indexOffset, ArrayList<CategoryStat> subList) {
            Intrinsics.checkNotNullParameter(parentCateStat, "parentCateStat");
            Intrinsics.checkNotNullParameter(subList, "subList");
            CategoryStatFragment fragment = new CategoryStatFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("parent_cate_stat", parentCateStat);
            // The offset is stored under "parent_index", which is the key initViews reads.
            bundle.putInt("parent_index", indexOffset);
            bundle.putParcelableArrayList("sub_list", subList);
            fragment.setArguments(bundle);
            return fragment;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
