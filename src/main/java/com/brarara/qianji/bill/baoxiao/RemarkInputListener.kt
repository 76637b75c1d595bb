/*
 * Passes text entered in the remark sheet to the activity's setRemark and ignores dismissal.
 */
package com.brarara.qianji.bill.baoxiao

import com.brarara.qianji.categoryselect.TextInputDialog as TextInputSheet

class RemarkInputListener(val act: BaoxiaoManageAct) : TextInputSheet.Listener {
    override fun onInput(sheet: TextInputSheet, value: String) {
        act.setRemark(value)
    }

    override fun onDismiss() {

    }
}
