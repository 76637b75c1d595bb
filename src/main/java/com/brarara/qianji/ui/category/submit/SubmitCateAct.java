/*
 * Hosts the category create or edit screen in a single fragment. It is started either with an
 * existing category and its parent, or with a type and book id. Those extras become the fragment's
 * arguments, and the toolbar save item is forwarded to the fragment.
 */
package com.brarara.qianji.ui.category.submit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.settings.CommonFragActivity;

public class SubmitCateAct extends CommonFragActivity {
    SubmitCateFragment fragment;

    /**
     * Edit or sub-category entry. Either category may be null; a null one is left out of the
     * extras, so the fragment reads it back as null.
     */
    public static void start(Context context, Category category, Category category2) {
        Intent intent = new Intent(context, SubmitCateAct.class);
        if (category != null) {
            intent.putExtra("extra_cate", category);
        }
        if (category2 != null) {
            intent.putExtra("extra_cate_parent", category2);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            // After recreation the fragment manager restores the old fragment into R.id.container,
            // and reusing it avoids adding a second copy on top.
            if (bundle != null) {
                this.fragment = (SubmitCateFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            }
            if (this.fragment == null) {
                // The whole extras bundle becomes the fragment arguments, so its keys must match
                // those read in SubmitCateFragment.onCreate.
                this.fragment = SubmitCateFragment.newInstance(intent.getExtras());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, this.fragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.menu_item_save) {
            return super.onMenuItemClick(menuItem);
        }
        SubmitCateFragment submitCateFragment = this.fragment;
        if (submitCateFragment != null) {
            submitCateFragment.startSave();
        }
        // The save click is consumed even when no fragment exists yet.
        return true;
    }

    // menu resource of the toolbar
    @Override
    protected int getMenuRes() {
        return R.menu.menu_submit_category;
    }

    /**
     * New top-level category entry: no category extras are set, so the fragment falls back to this
     * type and book id when saving.
     */
    public static void start(Context context, int i, long j) {
        Intent intent = new Intent(context, SubmitCateAct.class);
        intent.putExtra("extra_type", i);
        intent.putExtra("extra_bookid", j);
        context.startActivity(intent);
    }
}
