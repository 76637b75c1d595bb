package yj

import com.brarara.qianji.ui.user.vip.VipPermissions

object AutoRecordRepository {
    /** Screenshots go onto auto-recorded bills only where bill images are allowed. */
    @JvmStatic
    fun canAddBillImage(): Boolean = VipPermissions.INSTANCE.canAddBillImage()
}
