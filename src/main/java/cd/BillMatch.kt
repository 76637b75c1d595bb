/*
 * Input and output of LocalBillFillMode.match: a read bill with its book and type in, card values
 * out.
 */
package cd

import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Category
import com.mivelia.qianji.auto.model.BillInfo

/**
 * LocalBillFillMode.match turns this into a FillRequest with the same three values.
 */
class BillMatchRequest(
    val billInfo: BillInfo,
    val bookId: Long,
    val billType: Int
)

/** Values the floating card takes over from a match; null leaves a value as it is. */
class BillMatchResult(
    val matchByAi: Boolean = false,
    val billType: Int? = null,
    val amount: Double? = null,
    val fee: Double? = null,
    val timeMillis: Long? = null,
    val timeStr: String? = null,
    val remark: String? = null,
    val selectedCategory: Category? = null,
    val outAsset: AssetAccount? = null,
    val inAsset: AssetAccount? = null
)
