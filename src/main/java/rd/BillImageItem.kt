package rd

import java.io.Serializable

/** One image attached to a bill, with the bill fields the gallery and the preview show. */
data class BillImageItem(
    val imageId: String,
    val imageUrl: String,
    val billId: Long,
    val billType: Int,
    val billTimeInSec: Long,
    val amount: Double,
    val currencySymbol: String?,
    val categoryName: String?,
    val remark: String?
) : Serializable
