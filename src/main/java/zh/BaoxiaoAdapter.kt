/*
 * Adapts a BillGroups to a RecyclerView with two kinds of row, month headers and bills, each built
 * in code as a horizontal LinearLayout. Collapsing a month is left to the group-action callback;
 * getItemCount then rereads the visible rows. The selection lives in the public selectedBills set,
 * which the host reads. The host hears of each change through the select-changed callback, and
 * beforeSelect can refuse a bill.
 */
package zh

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.ui.bill.adapter.BillAdapterListener
import nd.BaoxiaoType
import nd.SearchInfo
import oe.BillGroups
import oe.GroupItem

/**
 * The reimbursement list: a row per month (a tap collapses it) and a row per bill with a check
 * box that selects it in edit mode; a tap on the bill opens it.
 */
class BaoxiaoAdapter(private val groups: BillGroups) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Kept in insertion order, so bills come out in the order they were picked; membership follows
     * Bill's equals and hashCode.
     */
    val selectedBills: MutableSet<Bill> = LinkedHashSet()
    /**
     * A snapshot of groups.visibleItems(), refreshed in getItemCount; getItemViewType and
     * onBindViewHolder read it without refreshing.
     */
    private var rows = groups.visibleItems()
    private var type = BaoxiaoType.NOT
    private var inEditMode = false
    private var onGroupAction: ((GroupItem) -> Unit)? = null
    private var onSearch: ((SearchInfo?) -> Unit)? = null
    private var onSelectChanged: (() -> Unit)? = null
    private var beforeSelect: ((Bill) -> Boolean)? = null
    private var listener: BillAdapterListener<GroupItem>? = null

    /** The list type; bills reimbursed show it beside their amount unless only the others are listed. */
    fun setBaoxiaoParams(type: BaoxiaoType) {
        this.type = type
    }

    fun setOnGroupActionCallback(callback: (GroupItem) -> Unit) {
        onGroupAction = callback
    }

    fun setOnSearchCallback(callback: (SearchInfo?) -> Unit) {
        onSearch = callback
    }

    fun setInEditMode(inEditMode: Boolean) {
        this.inEditMode = inEditMode
    }

    fun setOnItemSelectChangedCallback(callback: () -> Unit) {
        onSelectChanged = callback
    }

    fun setBeforeSelectCheckCallback(callback: (Bill) -> Boolean) {
        beforeSelect = callback
    }

    fun setOnBillAdapterListener(listener: BillAdapterListener<GroupItem>) {
        this.listener = listener
    }

    /** Selects every bill of the list (the bills of collapsed months too), or none. */
    fun setSelectAll(all: Boolean) {
        selectedBills.clear()
        // Select-all skips the beforeSelect check that a single tap goes through.
        if (all) selectedBills.addAll(groups.billList)
        notifyDataSetChanged()
        onSelectChanged?.invoke()
    }

    override fun getItemCount(): Int {
        // RecyclerView asks for the count before it binds, so refreshing here keeps positions in
        // step with the groups after a month collapses or expands.
        rows = groups.visibleItems()
        return rows.size
    }

    /**
     * 0 marks a month header and 1 a bill; onCreateViewHolder adds a check box only for 1.
     */
    override fun getItemViewType(position: Int): Int = if (rows[position].isGroup) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = LinearLayout(parent.context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The check box takes all spare width (weight 1). In a bill row, child 0 is the CheckBox
        // and child 1 is the amount TextView; a header row has only the TextView at 0.
        if (viewType == 1) row.addView(CheckBox(parent.context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(TextView(parent.context))
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView as LinearLayout
        val item = rows[position]
        if (item.isGroup) {
            (row.getChildAt(0) as TextView).text = item.group.title
            row.setOnClickListener { onGroupAction?.invoke(item.group) }
            return
        }
        val bill = item.bill
        val box = row.getChildAt(0) as CheckBox
        // The remark is shown when it is set, otherwise the bill's title.
        box.text = bill.remark ?: bill.getTitle()
        // Leaving edit mode only hides the box and keeps the selection, so earlier ticks show
        // again when edit mode returns.
        box.visibility = if (inEditMode) View.VISIBLE else View.GONE
        // Set from the set on every bind, because a recycled view still carries the previous
        // bill's checked state.
        box.isChecked = selectedBills.contains(bill)
        box.setOnClickListener {
            // A tap always unselects a selected bill. Selecting needs beforeSelect to return
            // anything but false, and a null callback counts as yes. For example, a check that
            // returns false leaves the bill out.
            if (selectedBills.contains(bill)) selectedBills.remove(bill)
            else if (beforeSelect?.invoke(bill) != false) selectedBills.add(bill)
            // The box flips itself on click, so it is set back from the set; this unchecks it
            // again when a selection was refused.
            box.isChecked = selectedBills.contains(bill)
            onSelectChanged?.invoke()
        }
        (row.getChildAt(1) as TextView).text =
            if (type != BaoxiaoType.NOT && bill.hasBaoXiaoedV2()) "${bill.moneyStr} (已报销)" else bill.moneyStr
        // The listener receives the position that was bound along with the bill.
        row.setOnClickListener { listener?.onBillClicked(it, bill, position) }
    }
}
