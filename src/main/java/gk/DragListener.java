/*
 * Callback a list row uses to ask its owner to start dragging it, returning whether dragging
 * began.
 */
package gk;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row's drag handle is touched; returns whether a drag began.
 */
public interface DragListener {
    boolean onStartDrag(RecyclerView.ViewHolder vh);
}
