/*
 * Operations the asset group screen asks of its presenter: loading groups, creating, renaming and
 * deleting them, and adding or removing accounts. The results come back through the matching
 * AssetGroupManageView methods.
 */
package jc;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetGroup;

import java.util.List;

public interface AssetGroupManagePresenter extends XPresenter<AssetGroupManageView> {

    /**
     * forceRefresh asks the server even when the local groups are fresh.
     */
    void loadList(boolean forceRefresh);

    /**
     * A null groupId creates a group, else renames it.
     */
    void submitGroup(String groupId, String name);

    void deleteGroup(AssetGroup group);

    void addAssetsToGroup(AssetGroup group, List<Long> assetIds);

    void removeAssetFromGroup(AssetGroup group, AssetAccount asset);
}
