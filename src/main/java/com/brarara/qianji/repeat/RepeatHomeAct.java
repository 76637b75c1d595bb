/*
 * Screen with two tabs, installments and repeat tasks, shown in a ViewPager linked to a TabLayout.
 * Companion.start opens it with an extra_tab index, and onCreate uses that index as the first
 * selected page. The help menu item opens a remote guide URL, chosen by the current page, in
 * WebViewActivity. The pager adapter builds each page's fragment from its position and takes the
 * tab titles from the list that onCreate builds.
 */
package com.brarara.qianji.repeat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brarara.qianji.R;
import com.brarara.qianji.bill.baoxiao.BaoXiaoListFragment;
import com.brarara.qianji.repeat.installment.list.InstallmentListFragment;
import com.brarara.qianji.repeat.repeattask.list.RepeatTaskListFragment;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.adapter.BaseFragmentPagerAdapter;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.webview.WebViewActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RepeatHomeAct extends BaseActivity2 {

    private static final class RepeatPagerAdapter extends BaseFragmentPagerAdapter<String> {

        public RepeatPagerAdapter(FragmentManager fragmentManager, List<String> list) {
            super(fragmentManager, list);
        }

        /**
         * The title is getData(position), the base adapter's entry for that page taken from the
         * list passed to the constructor.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return getData(position);
        }

        @Override
        public BaseFragment createFragment(int position) {
            // Position 0 is the installment list and position 1 is the repeat task list, matching
            // the order of the titles added in onCreate.
            if (position == 0) {
                return new InstallmentListFragment();
            } else if (position == 1) {
                return new RepeatTaskListFragment();
            } else {
                BaoXiaoListFragment newInstance = BaoXiaoListFragment.newInstance(position);
                Intrinsics.checkNotNullExpressionValue(newInstance, "BxManageFrag.newInstance(position)");
                return newInstance;
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two titles that onCreate adds.
            return 2;
        }
    }

    public static final RepeatHomeCompanion Companion = new RepeatHomeCompanion(null);
    /**
     * Map from view id to view, created lazily by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;
    /**
     * Assigned in onCreate. Every later read is guarded by a null check that throws an
     * uninitialized-property exception if the field is read before then.
     */
    private ViewPager viewPager;

    public static final class RepeatHomeCompanion {
        private RepeatHomeCompanion() {
        }

        /**
         * tab is the page index shown first: 0 for installments, 1 for repeat tasks.
         */
        public final void start(Context context, int tab) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, RepeatHomeAct.class);
            intent.putExtra("extra_tab", tab);
            context.startActivity(intent);
        }

        public RepeatHomeCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The title order must match the positions in createFragment: installments first, repeat
        // tasks second.
        List<String> arrayList = new ArrayList<>();
        String string = getString(R.string.title_installment_manage);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.title_installment_manage)");
        arrayList.add(string);
        String string2 = getString(R.string.repeat_task_title);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.repeat_task_title)");
        arrayList.add(string2);
        TabLayout tabLayout = fview(R.id.tab_layout);
        View viewById = fview(R.id.viewpager);
        Intrinsics.checkNotNullExpressionValue(viewById, "fview(R.id.viewpager)");
        this.viewPager = (ViewPager) viewById;
        ViewPager viewPager2 = this.viewPager;
        if (viewPager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }
        tabLayout.setupWithViewPager(viewPager2);
        ViewPager viewPager3 = this.viewPager;
        if (viewPager3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        viewPager3.setAdapter(new RepeatPagerAdapter(supportFragmentManager, arrayList));
        // A missing extra defaults to the first tab. setCurrentItem runs after setAdapter so the
        // pager has pages to select; for example, extra_tab 1 opens repeat tasks, and ViewPager
        // clamps a larger index to the last page.
        int intExtra = getIntent().getIntExtra("extra_tab", 0);
        ViewPager viewPager4 = this.viewPager;
        if (viewPager4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }
        viewPager4.setCurrentItem(intExtra);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_repeat_home;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_repeat;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the tip item is handled here; every item, handled or not, still goes on to the
        // superclass.
        if (menuItem != null && menuItem.getItemId() == R.id.menu_tip) {
            ViewPager viewPager3 = this.viewPager;
            if (viewPager3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            }
            int currentItem = viewPager3.getCurrentItem();
            // Page 0 uses the installment guide URL and any other page uses the repeat task guide
            // URL. An empty URL from remote config opens nothing.
            String instalmentGuideUrl = currentItem == 0 ? RemoteConfig.getInstalmentGuideUrl() : RemoteConfig.getRepeatTaskGuideUrl();
            if (!TextUtils.isEmpty(instalmentGuideUrl)) {
                WebViewActivity.start(thisActivity(), instalmentGuideUrl, (String) null);
            }
        }
        return super.onMenuItemClick(menuItem);
    }

    /**
     * Looks a view up once per id and caches it. A cached null is looked up again, because the hit
     * test is view != null.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    /**
     * Empties the cache so later lookups call findViewById again. Does nothing if no lookup has
     * created the map yet.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
