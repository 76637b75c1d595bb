/*
 * Shows saving plans through the plan list's own row binding, so the rows match the plan list. A
 * long-pressed row's holder is handed to the DragListener to start the drag.
 */
package ig

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.savingplan.data.SavingPlan
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder
import com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder
import gk.DragListener
import plandetail.PlanDetailAdapter

/**
 * Saving plan rows for sorting: a long press starts dragging the row.
 */
class PlanSortAdapter(private val plans: List<SavingPlan>, private val dragListener: DragListener) :
    RecyclerView.Adapter<BaseViewHolder>() {

    override fun getItemCount(): Int = plans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = SimpleViewHolder(ViewAnimUtils.inflateForHolder(parent, R.layout.listitem_saving_plan))
        // The listener's Boolean becomes the long-click result, so true from onStartDrag consumes
        // the press.
        holder.itemView.setOnLongClickListener { dragListener.onStartDrag(holder) }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Binding is shared with PlanDetailAdapter, so row content stays in step with the plan
        // list.
        PlanDetailAdapter.bindPlan(holder, plans[position])
    }
}
