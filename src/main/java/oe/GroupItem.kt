/*
 * One month group of the reimbursement list, with a collapsed flag that BillGroups reads and
 * flips.
 */
package oe

import com.brarara.qianji.bill.group.DayBillGroup

/** A month of the reimbursement list; a collapsed one hides its bills. */
class GroupItem(startOfMonth: Long) : DayBillGroup(startOfMonth) {
    /**
     * False at creation, so a new group shows its bills.
     */
    var collapsed = false
}
