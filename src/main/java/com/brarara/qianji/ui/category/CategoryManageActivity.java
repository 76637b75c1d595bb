/*
 * Shows expense and income categories of one book as two ViewPager tabs with a floating add
 * button. initViews reads the starting tab and book id from the launch intent. The adapter hands
 * that book id to each CategoryListFragment, and the button passes it to SubmitCateAct together
 * with the current tab's type. The current fragment gets the first chance to handle back presses.
 * Sorting callbacks from the list hide and show the button. The book id is saved and restored so
 * it survives re-creation.
 */
package com.brarara.qianji.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.brarara.qianji.R;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.adapter.BaseFragmentPagerAdapter;
import com.brarara.qianji.ui.category.manage.CategoryListFragment;
import com.brarara.qianji.ui.category.submit.SubmitCateAct;

import java.util.ArrayList;
import java.util.List;

import com.brarara.qianji.ui.fragment.BaseFragment;
import app.ui.dialog.ViewAnimUtils;

public class CategoryManageActivity extends BaseActivity implements CategoryListFragment.OnSortedListener {

    public static final String EXTRA_BOOK_ID = "extra_bookid";
    public static final String EXTRA_TAB = "extra_tab";
    private TabLayout tabLayout;
    private CategoryPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Stays -1 when neither the intent nor saved state supplies a book id, and is passed on
     * unchanged.
     */
    private long bookId = -1;
    private MaterialButton fabButton;

    private void initViews() {
        List<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.category_type_out));
        titleList.add(getString(R.string.category_type_in));

        // Title order fixes page positions: 0 is expense and 1 is income, matching createFragment
        // and the add button's type.
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), titleList);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // An intent built by start() always carries 0 or 1 here.
        int tab = getIntent().getIntExtra(EXTRA_TAB, 0);
        // createFragment reads this field when it runs, so each fragment gets whatever value the
        // field holds at that moment.
        bookId = getIntent().getLongExtra(EXTRA_BOOK_ID, -1);
        viewPager.setCurrentItem(tab);

        fabButton = fview(R.id.fab);
        // first tab is expense categories (0), second is income (1)
        fabButton.setOnClickListener((v) -> SubmitCateAct.start(thisActivity(), viewPager.getCurrentItem() == 0 ? 0 : 1, bookId));
    }

    public static void start(Context context, long bookId, int tab) {
        Intent intent = new Intent(context, CategoryManageActivity.class);
        // Any non-zero tab maps to the income tab, e.g. tab 5 becomes 1.
        intent.putExtra(EXTRA_TAB, tab == 0 ? 0 : 1);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_category_manager;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_category_manager);
    }

    @Override
    public void onBackPressed() {
        // If the current page's list returns true, it has consumed the press and the activity
        // stays open; otherwise default back handling runs.
        BaseFragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof CategoryListFragment && ((CategoryListFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Replaces the intent's value with the saved one, falling back to -1 if the key is absent.
        bookId = state.getLong(EXTRA_BOOK_ID, -1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written into the same bundle that onRestoreInstanceState reads back.
        outState.putLong(EXTRA_BOOK_ID, bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSorted(boolean sorting) {
        // The fab stays hidden while the list is being sorted.
        if (!sorting) {
            ViewAnimUtils.showViewFromBottom(fabButton);
        } else {
            ViewAnimUtils.hideViewToBottom(fabButton);
        }
    }

    /**
     * Non-static inner class, so createFragment can read the activity's current bookId.
     */
    private class CategoryPagerAdapter extends BaseFragmentPagerAdapter<String> {

        CategoryPagerAdapter(FragmentManager fm, List<String> list) {
            super(fm, list);
        }

        @Override
        public BaseFragment createFragment(int position) {
            CategoryListFragment fragment = new CategoryListFragment();
            Bundle bundle = new Bundle();
            // Uses the same 0/1 position mapping as the add button, so a page and its add action
            // agree on type.
            bundle.putInt("extra_cate_type", position == 0 ? 0 : 1);
            bundle.putLong(EXTRA_BOOK_ID, bookId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles come straight from the list given to the constructor, indexed by
            // position.
            return items.get(position);
        }

    }

}
