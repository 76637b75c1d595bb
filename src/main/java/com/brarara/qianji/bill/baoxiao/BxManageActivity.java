/*
 * Screen with two tabs, reimbursement and income. Each tab is a BaoXiaoListFragment built from its
 * position and paged by a ViewPager tied to a TabLayout. The share menu is inflated only when the
 * remote config holds a non-empty guide URL, and picking it opens that URL in WebViewActivity. The
 * tab shown first comes from the extra_tab intent extra.
 */
package com.brarara.qianji.bill.baoxiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brarara.qianji.R;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.adapter.BaseFragmentPagerAdapter;
import com.brarara.qianji.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class BxManageActivity extends BaseActivity {
   public static final String EXTRA_TAB = "extra_tab";
   TabLayout tabLayout;
   private ViewPager viewPager;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      List<String> titleList = new ArrayList<>();
      titleList.add(getString(R.string.bx_type_bx));
      titleList.add(getString(R.string.income));
      this.tabLayout = fview(R.id.tablayout);
      this.viewPager = fview(R.id.viewpager);
      // TabLayout takes its tab titles from the adapter's getPageTitle, so the two tabs are
      // labelled from titleList in order.
      this.tabLayout.setupWithViewPager(this.viewPager);
      this.viewPager.setAdapter(new BxPagerAdapter(this.getSupportFragmentManager(), titleList));
      if (!TextUtils.isEmpty(RemoteConfig.getBaoxiaoGuideUrl())) {
         this.inflateMenu(R.menu.menu_share);
      }

      int index = 0;
      Intent intent = this.getIntent();
      if (intent != null) {
         // The literal key equals EXTRA_TAB. A missing extra or a null intent falls back to tab 0.
         index = intent.getIntExtra("extra_tab", 0);
      }

      this.viewPager.setCurrentItem(index);
   }

   @Override
   public boolean onMenuItemClick(MenuItem menuItem) {
      if (menuItem.getItemId() == R.id.action_share) {
         WebViewActivity.start(this, RemoteConfig.getBaoxiaoGuideUrl(), this.getString(R.string.baoxiao));
      }

      // Returns false whether or not the share item matched, so the click is never reported as
      // consumed.
      return false;
   }

   @Override
   public int getLayout() {
      return R.layout.activity_bx_manage;
   }

   private class BxPagerAdapter extends BaseFragmentPagerAdapter<String> {
      BxPagerAdapter(FragmentManager fragmentManager, List<String> titles) {
         super(fragmentManager, titles);
      }

      @Override
      public BaoXiaoListFragment createFragment(int position) {
         // Position 0 (reimbursement) or 1 (income) is passed to the fragment unchanged.
         return BaoXiaoListFragment.newInstance(position);
      }

      @Override
      public CharSequence getPageTitle(int position) {
         return (CharSequence)this.getData(position);
      }

      @Override
      public int getCount() {
         // Fixed at two, which matches the two titles built in onCreate; getPageTitle reads one
         // title per page.
         return 2;
      }
   }
}
