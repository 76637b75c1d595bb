/*
 * Requests from the v2 reimbursement screen: marking bills reimbursed, undoing that, reloading the
 * list, and checking for and starting the v2 upgrade.
 */
package nd

import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.CurrencyExtra
import com.brarara.qianji.data.model.Tag
import com.brarara.qianji.filter.filters.BookFilter
import com.brarara.qianji.filter.filters.KeywordFilter
import java.util.Calendar

/** The v2 reimbursement screen's presenter. */
interface BxPresenter {
    /**
     * The bills come as a set, so each bill is reimbursed at most once per call. Every detail
     * except the bills and the total may be null.
     */
    fun doBaoXiao(bills: MutableSet<out Bill>, accountInfo: AssetAccount?, totalMoney: Double, baoxiaoDate: Calendar?,
                  curr: CurrencyExtra?, remark: String?, baoxiaoUserName: MutableList<String>?, extractTags: List<Tag>?)
    fun needUpgradeV2(): Boolean
    /**
     * Only bookFilter is required. The list type and keyword filter may be null.
     */
    fun refresh(listType: BaoxiaoType?, bookFilter: BookFilter, filter: KeywordFilter?, fromLocal: Boolean)
    fun startUpgradeV2()
    fun unBaoXiao(bills: Set<Bill>)
}
