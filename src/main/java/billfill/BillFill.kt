/*
 * Request and result types shared by the ways of filling the floating bill card from a bill read
 * on screen.
 */
package billfill

import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Category
import com.mivelia.qianji.auto.model.BillInfo

/** A bill read from another app's screen, with the book and bill type the card shows. */
data class FillRequest(
    val billInfo: BillInfo,
    val currentBookId: Long,
    val finalBillType: Int
)

/** What a fill mode proposes for the card; null fields leave the card's values as they are. */
data class BillDraft(
    val outAsset: AssetAccount? = null,
    val inAsset: AssetAccount? = null,
    val remark: String? = null,
    val selectedCategory: Category? = null,
    val fromAi: Boolean = false,
    val amount: Double? = null,
    val timeMillis: Long? = null,
    val billType: Int? = null
)

/** One way of filling the card from a read bill (AI matching or local rules). */
interface BillFillMode {
    /**
     * Returns null when the mode has nothing to propose.
     */
    suspend fun fill(request: FillRequest): BillDraft?
}
