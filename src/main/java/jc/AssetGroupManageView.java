/*
 * Callbacks the asset group presenter makes, one for each presenter operation, most of them
 * carrying whether it worked and the group or account affected.
 */
package jc;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetGroup;

import java.util.List;

/**
 * The asset group screen as its presenter reports to it.
 */
public interface AssetGroupManageView extends XView {

    /**
     * fromServer tells a server list from the local one; finished that no further list follows.
     */
    void onGetList(List<AssetGroup> groups, boolean fromServer, boolean finished);

    void onSubmitGroup(AssetGroup group);

    void onDeleteGroup(boolean success, AssetGroup group);

    void onAddAssetsToGroup(boolean success, String groupId);

    void onRemoveAssetFromGroup(boolean success, AssetGroup group, AssetAccount asset);
}
