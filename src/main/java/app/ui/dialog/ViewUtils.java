/*
 * Static view helpers: tinting toolbar, menu, image and compound drawables, building a cancelable
 * Material dialog, collapsing or expanding an AppBarLayout through its CoordinatorLayout behavior,
 * reading scroll positions from list and recycler views, sliding bars with 200 ms animations, and
 * keeping bottom views clear of the navigation bar. Most tint calls go through setDrawableTint.
 * Each setup and apply alias ends in either fitNavigationBar padding or
 * StatusBarUtils.addNavigationBarMargin.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;

import lib.base.core.ui.activity.statusbar.StatusBarUtils;

public class ViewUtils {
	
	private static void setDrawableTint(Drawable drawable, int color) {
		if (drawable == null) return;
    	// SRC_IN keeps the drawable's alpha shape and replaces its colors with the given one; a
    	// null drawable is skipped, so items without icons are fine.
    	drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	public static byte[] bmp2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 50, so the bytes are lossy and usually far smaller than the raw pixels.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		return baos.toByteArray();
	}

	public static MaterialAlertDialogBuilder buildBaseDialog(Context context) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
		builder.setCancelable(true);
		return builder;
	}
	
	public static void changeToolbarIconColor(Toolbar toolbar, int color) {
		//修正toolbar icon的颜色
		Drawable navIconDrawable = toolbar.getNavigationIcon();
		setDrawableTint(navIconDrawable, color);
		//修正菜单里的icon的颜色
		Menu menu = toolbar.getMenu();
        int menuItemCount = menu.size();
        for (int i = 0; i < menuItemCount; i++) {
            MenuItem menuItem = menu.getItem(i);
            setDrawableTint(menuItem.getIcon(), color);
            View v = toolbar.findViewById(menuItem.getItemId());
            // Menu items shown as text in the toolbar are ActionMenuItemView instances, so their
            // label gets the same color as the icons.
            if(v != null && v instanceof ActionMenuItemView) {
            	((ActionMenuItemView) v).setTextColor(color);
            }
        }
	}
	
	/**
     * 收起AppBar（向上收）
     * **/
    @Deprecated
    public static void collapseAppBarLayout(CoordinatorLayout mainContent, AppBarLayout appBarLayout) {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // Without a behavior the bar is not taking part in coordinated scrolling, and nothing
        // happens.
        if (lp.getBehavior() != null) {
            // Collapse the app bar with animation.
            appBarLayout.setExpanded(false, true);
        }
    }

    /**
     * 展开AppBar（向下展开）
     * **/
    public static void expandAppBarLayout(CoordinatorLayout mainContent, AppBarLayout appBarLayout) {
        CoordinatorLayout.LayoutParams lp  = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        if (lp.getBehavior() != null) {
            // The cast expects AppBarLayout.Behavior, and any other behavior type throws
            // ClassCastException; an offset of 0 places the bar fully expanded.
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) lp.getBehavior();
            behavior.setTopAndBottomOffset(0);
            behavior.onNestedPreScroll(mainContent, appBarLayout, null, 0, 1, new int[]{0, 0});
        }
    }

	public static Bitmap getBmpFromView(View v) {
		// Returns the view's drawing cache, which stays null unless caching is enabled on the
		// view.
		return v == null ? null : v.getDrawingCache();
	}


	/**
	 * 返回收缩到未见的项数
	 * ***/
	public static int getRecyclerViewScrollPosition(RecyclerView view) {
		if(view == null) return 0;
		RecyclerView.LayoutManager manager = view.getLayoutManager();
		if(manager == null) return 0;
		View child0 = manager.getChildAt(0);
		try {
			// This is the adapter position of the first attached child; with no children,
			// getPosition fails on the null view, the exception is caught and 0 is returned.
			return manager.getPosition(child0);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	public static int getScrollY(AbsListView listView) {
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		// This is an estimate that assumes equal row heights: first visible row 3, row height 100
		// and top -40 give 340.
		return firstVisiblePosition * c.getHeight() - c.getTop();
	}
	
	
	public static boolean isScrollToBottom(ListView myListViewDebug) {
		// An empty list reports a last visible position of -1, which equals a count of 0 minus 1,
		// so it counts as scrolled to the bottom.
		return myListViewDebug.getLastVisiblePosition() == (myListViewDebug.getCount() - 1);
	}

	public static boolean isScrollToTop(ListView myListViewDebug) {
		return myListViewDebug.getFirstVisiblePosition() == 0;
	}
	
	public static void overlayBackgroundColor(View v, int color) {
		// Tints whatever drawable the background is.
		setDrawableTint(v.getBackground(), color);
	}

	public static void overlayFABIconColor(FloatingActionButton fab, int color) {
		overlayImageIconColor(fab, color);
	}
	
	public static void overlayImageIconColor(ImageView view, int color) {
		view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}
	
	public static void overlayTextViewDrawable(TextView textview, int color, int index) {
		Drawable[] drawables = textview.getCompoundDrawables();
		if(drawables == null || drawables.length <= index) return;
		setDrawableTint(drawables[index], color);
	}
	
	public static void overlayTextViewDrawableLeft(TextView textview, int color) {
		overlayTextViewDrawable(textview, color, 0);
	}
	
	
	public static void quickReCall(View toolbar, int toolbarHeight, boolean isUpScroll) {
		//是向上滑动吗
		if(isUpScroll) {
			// The ViewPropertyAnimator starts on its own on the next frame, so no start call is
			// needed.
			toolbar.animate()
			.translationY(0)                                    //移动到起点
			.setDuration(200)                                   //标准时长200ms
			.setInterpolator(new DecelerateInterpolator());     //插值器
		}
		else {
			// 如果App.toolbar.getTranslationY()为0，表示刚好位于正常位置
			// 那么需要收起App.toolbar，可以用负的toolbarHeight代表其位置
			toolbar.animate()
			.translationY(-toolbarHeight)
			.setDuration(200)
			.setInterpolator(new DecelerateInterpolator());
		}
	}
	
	public static void quickReCallToBottom(View toolbar, int toolbarHeight, boolean isUpScroll) {
		//是向上滑动吗
		if(isUpScroll) {
			// This is the bottom-bar variant: a positive offset slides the view down out of sight,
			// and 0 brings it back.
			toolbar.animate()
			.translationY(0)                                    //移动到起点
			.setDuration(200)                                   //标准时长200ms
			.setInterpolator(new DecelerateInterpolator());     //插值器
		}
		else {
			// 如果App.toolbar.getTranslationY()为0，表示刚好位于正常位置
			// 那么需要向下收起App.toolbar，可以用正的toolbarHeight代表其位置
			toolbar.animate()
			.translationY(toolbarHeight)
			.setDuration(200)
			.setInterpolator(new DecelerateInterpolator());
		}
	}
	
	

	/**
	 * Pads a bottom bar or button by the navigation bar height so it stays above the bar.
	 */
	public static void fitNavigationBar(View view) {
		if (view == null) {
			return;
		}
		// The base padding is captured once, so repeated inset dispatches do not add up: a base of
		// 16 and a bar of 48 always give 64.
		final int base = view.getPaddingBottom();
		ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
			v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
					base + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
			return insets;
		});
		// Insets are requested again so the listener runs even if the window already dispatched
		// them.
		ViewCompat.requestApplyInsets(view);
	}

	/**
	 * These aliases all pad through fitNavigationBar.
	 */
	public static void adjustView(View view) { fitNavigationBar(view); }
	public static void applyInsets(View view) { fitNavigationBar(view); }
	public static void prepareView(View view) { fitNavigationBar(view); }
	public static void setupButton(View view) { fitNavigationBar(view); }
	public static void setupView(View view) { fitNavigationBar(view); }
	public static void initView(View view) { fitNavigationBar(view); }
	public static void setupBottomBar(View view) { fitNavigationBar(view); }
	public static void setupBottomPanel(View view) { fitNavigationBar(view); }
	/**
	 * Floating buttons get a margin instead of padding so their own size stays the same.
	 */
	public static void setupFab(View view) { StatusBarUtils.addNavigationBarMargin(view); }
	public static void setupFloatingButton(View view) { StatusBarUtils.addNavigationBarMargin(view); }
	public static void applyFabStyle(View view) { StatusBarUtils.addNavigationBarMargin(view); }
	public static void applyBlurStyle(View view) { fitNavigationBar(view); }

	public static void setStatusBarStyle(Activity activity, int mode) {
		// The mode value is passed to StatusBarUtils without being checked.
		StatusBarUtils.setStatusBarMode(activity, mode);
	}
}
