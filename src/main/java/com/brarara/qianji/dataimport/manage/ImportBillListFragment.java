package com.brarara.qianji.dataimport.manage;

import com.brarara.qianji.ui.fragment.BaseFragment;

/**
 * The page of an import pack's bills, whose title ImportManageAct sets when it shows one. Nothing in
 * the tree shows it (choosing a pack does nothing), so it holds no more than the act's title check names.
 */
public abstract class ImportBillListFragment extends BaseFragment {
}
