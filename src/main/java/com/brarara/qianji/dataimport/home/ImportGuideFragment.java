/*
 * Shows the import help screen. One button opens the remote import guide URL in a web view; the
 * other starts the common fragment activity with the import_ok string resource.
 */
package com.brarara.qianji.dataimport.home;

import com.brarara.qianji.R;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.brarara.qianji.ui.webview.WebViewActivity;

public class ImportGuideFragment extends BaseFragment {
    @Override
    public void initViews() {
        bindClick(R.id.import_guide, view -> WebViewActivity.start(ImportGuideFragment.this.getActivity(), RemoteConfig.getImportGuideUrl(), null));
        bindClick(R.id.data_file_manage, view -> CommonFragActivity.start(ImportGuideFragment.this.getContext(), R.string.import_ok));
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_import_guide;
    }
}
