/*
 * View callbacks for loading asset types: the delivered entry list, tagged by whether it came from
 * the server, and the start of loading.
 */
package com.brarara.qianji.asset.submit.mvp;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.asset.model.AssetTypeEntry;

import java.util.List;

public interface AssetTypeView extends XView {
    void onGetList(List<AssetTypeEntry> list, boolean from_server);

    void onStartLoading();
}
