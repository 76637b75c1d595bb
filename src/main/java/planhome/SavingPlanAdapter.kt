/*
 * Lists saving plans with the same row layout and binding as the plan detail header, through
 * PlanDetailAdapter.bindPlan. A tap opens that plan's detail screen. A long press only calls the
 * callback, which gets no plan.
 */
package planhome

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.savingplan.data.SavingPlan
import com.brarara.qianji.savingplan.ui.detail.SavingPlanDetailAct
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder
import com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder
import plandetail.PlanDetailAdapter

/**
 * Saving plan rows: a tap opens the plan, a long press asks for the list actions.
 */
class SavingPlanAdapter(private val plans: List<SavingPlan>, private val onLongClick: () -> Unit) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * The caller's list is read directly, so the rows follow it as the caller holds it.
     */
    override fun getItemCount(): Int = plans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        SimpleViewHolder(ViewAnimUtils.inflateForHolder(parent, R.layout.listitem_saving_plan))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val plan = plans[position]
        PlanDetailAdapter.bindPlan(holder, plan)
        // The plan is captured at bind time, so a reused row opens the plan it currently shows.
        holder.itemView.setOnClickListener { SavingPlanDetailAct.Companion.start(it.context, plan) }
        holder.itemView.setOnLongClickListener {
            onLongClick()
            // Returning true consumes the long press, so the tap action does not run as well.
            true
        }
    }
}
