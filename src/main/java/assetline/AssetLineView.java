/*
 * View side of the asset line screen; onGetData receives the loaded snapshot list.
 */
package assetline;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.AssetSnapshot;

import java.util.List;

public interface AssetLineView extends XView {

    void onGetData(List<? extends AssetSnapshot> list);
}
