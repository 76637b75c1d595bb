/*
 * Lists asset groups for reordering: each row shows the group name and a visible drag handle, and
 * pressing the handle hands that row's holder to the DragListener, which runs the drag. The
 * adapter keeps the caller's list itself rather than a copy, so whatever reorders that list must
 * also notify the adapter before the rows follow.
 */
package kc;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.AssetGroup;

import gk.DragListener;

import java.util.List;

/**
 * Rows of the asset group sort page: each group's name with a drag handle, in the asset row
 * layout (title 0x7f09009f, drag handle 0x7f09009a; icon and money stay hidden).
 */
public class GroupSortAdapter extends RecyclerView.Adapter<GroupSortAdapter.GroupHolder> {

    private final List<AssetGroup> groups;
    private final DragListener dragListener;

    public GroupSortAdapter(List<AssetGroup> groups, DragListener dragListener) {
        this.groups = groups;
        this.dragListener = dragListener;
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(ViewAnimUtils.inflateForHolder(parent, R.layout.item_asset_list));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        // Only the title is bound here. The icon and money views are hidden, and the handle's
        // listener is set, once per holder in its constructor, so a recycled row needs no reset.
        holder.title.setText(groups.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public class GroupHolder extends RecyclerView.ViewHolder {
        final TextView title;

        @SuppressLint("ClickableViewAccessibility")
        GroupHolder(View view) {
            super(view);
            title = view.findViewById(R.id.asset_item_title);
            ViewAnimUtils.goneView(view.findViewById(R.id.asset_item_icon));
            ViewAnimUtils.goneView(view.findViewById(R.id.asset_item_money));
            View drag = view.findViewById(R.id.asset_item_drag);
            drag.setVisibility(View.VISIBLE);
            // Only ACTION_DOWN starts a drag, so touching the handle begins it at once without a
            // long press. Returning false leaves the event unconsumed, so the view still handles
            // it as usual.
            drag.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(this);
                }
                return false;
            });
        }
    }
}
