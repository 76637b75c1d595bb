package credit

import com.brarara.qianji.data.model.AssetAccount

/** A credit account and its current interest-free days (for a purchase made today). */
data class GracePeriodItem(val asset: AssetAccount, val current: Int)
