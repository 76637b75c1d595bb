/*
 * Maps a page title string id to the fragment class shown for that title and creates the fragment.
 * The map is filled once in a static block, and several title ids share one class. createPage
 * looks up a title, instantiates its class reflectively, and attaches the given arguments, so
 * callers such as CommonFragActivity.start only need to pass a title id.
 */
package com.brarara.qianji.ui.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.hide.HideAssetFragment;
import com.brarara.qianji.bill.auto.AutoTaskFragment;
import com.brarara.qianji.dataimport.home.ImportGuideFragment;
import com.brarara.qianji.dataimport.manage.ImportPackListFragment;
import com.brarara.qianji.export.ExportBillFragment;
import com.brarara.qianji.feedback.submit.PublishFeedbackFragment;
import com.brarara.qianji.repeat.installment.billlist.InstallmentBillListFragment;
import com.brarara.qianji.repeat.plan.preview.InstallmentEditFragment;
import com.brarara.qianji.repeat.repeattask.billlist.RepeatTaskBillListFragment;
import com.brarara.qianji.ui.category.delete.CategoryDeleteFragment;
import com.brarara.qianji.ui.cleardata.ClearDataFragment;

import java.util.HashMap;
import java.util.Map;

class SettingsPageFactory {

    /**
     * Keyed by string resource id; putting the same id twice would keep only the later class.
     */
    private static final Map<Integer, Class> PAGE_CLASSES = new HashMap<>();

    static {
        //export
        PAGE_CLASSES.put(R.string.export_bills, ExportBillFragment.class);
        //settings_switch
        PAGE_CLASSES.put(R.string.title_settings_switch, SettingsSwitchFragment.class);
        // Two different titles open the same switch page.
        PAGE_CLASSES.put(R.string.set_money_account_txt, SettingsSwitchFragment.class);
        //feedback
        PAGE_CLASSES.put(R.string.title_feedback, PublishFeedbackFragment.class);
        //category_delete
        PAGE_CLASSES.put(R.string.title_category_delete, CategoryDeleteFragment.class);
        //import_guide
        PAGE_CLASSES.put(R.string.import_guide, ImportGuideFragment.class);
        //import_data
        PAGE_CLASSES.put(R.string.import_data, ImportPackListFragment.class);
        //the guide's row of imported data, and the import guide after an import
        PAGE_CLASSES.put(R.string.import_ok, ImportPackListFragment.class);
        PAGE_CLASSES.put(R.string.data_import_ways, ImportGuideFragment.class);
        //hide_asset
        PAGE_CLASSES.put(R.string.hide_asset, HideAssetFragment.class);
        //clear_data
        PAGE_CLASSES.put(R.string.clear_data, ClearDataFragment.class);
        //auto task
        PAGE_CLASSES.put(R.string.title_autobill_log, AutoTaskFragment.class);
        //record repeat task
        PAGE_CLASSES.put(R.string.action_repeat_task_detail, RepeatTaskBillListFragment.class);
        //calculate installment
        PAGE_CLASSES.put(R.string.title_add_item_installment, InstallmentEditFragment.class);
        //stage task
        PAGE_CLASSES.put(R.string.title_item_installment, InstallmentBillListFragment.class);
    }

    /**
     * Returns null when the title id is unmapped or when instantiation fails, for example for a
     * class without an accessible no-argument constructor; the failure is printed, not rethrown.
     * Arguments are attached only when args is non-null, so a null leaves the fragment's arguments
     * unset.
     */
    static Fragment createPage(int titleId, Bundle args) {
        Class cls = PAGE_CLASSES.get(titleId);
        if (cls == null) return null;
        try {
            Fragment fragment = (Fragment) cls.newInstance();
            if (args != null) {
                fragment.setArguments(args);
            }
            return fragment;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

}
