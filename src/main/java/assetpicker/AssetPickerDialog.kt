/*
 * Shows the logged-in user's non-loan accounts in a bottom sheet and reports the one tapped. The
 * list is read once in onCreate through AssetAccountManager, wrapped in an AssetItemList and drawn
 * by an AssetListAdapter. The click handler reads the listener at tap time, so
 * setOnChooseAssetListener works whether it is called before or after the sheet is shown.
 */
package assetpicker

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bottomsheet.BottomSheetDialog2
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.asset.holder.AssetListAdapter
import com.brarara.qianji.asset.model.AssetItemList
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.db.dao.AssetAccountManager
import com.gartedor.easyandroid.ui.pulltorefresh.DefaultItemClickListener

/**
 * Bottom sheet listing the user's stored accounts (loans left out); a tap hands the sheet and the
 * account to the listener, which dismisses the sheet.
 */
class AssetPickerDialog(context: Context) : BottomSheetDialog2(context) {

    /**
     * Null until setOnChooseAssetListener is called; taps before that do nothing.
     */
    private var listener: ((BottomSheetDialog2, AssetAccount?) -> Unit)? = null

    fun setOnChooseAssetListener(listener: (sheet: BottomSheetDialog2, asset: AssetAccount?) -> Unit) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_choose_asset)
        // The safe calls let a layout without the add button or progress view still open the
        // sheet.
        findViewById<View>(R.id.choose_asset_add_btn)?.visibility = View.GONE
        findViewById<View>(R.id.listfragment_progress)?.visibility = View.GONE
        val assetList = AssetItemList()
        assetList.setAccountList(AssetAccountManager().listByUserWithoutLoan(AccountManager.getInstance().loginUserID), false, false)
        val adapter = AssetListAdapter(assetList, true, false, null, false)
        adapter.setOnAdapterItemClickListener(object : DefaultItemClickListener() {
            override fun onItemClicked(view: View, position: Int) {
                // Adapter positions are mapped to indexes into assetList; an index at or past its
                // count is not an account row and is ignored.
                val index = adapter.getPosOfList(position)
                if (index >= assetList.count) return
                // getItem or its account may be null, so the listener must accept a null asset.
                listener?.invoke(this@AssetPickerDialog, assetList.getItem(index)?.account)
            }
        })
        // Throws if the layout has no choose_asset_rv.
        val rv = findViewById<RecyclerView>(R.id.choose_asset_rv)!!
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv.adapter = adapter
    }
}
