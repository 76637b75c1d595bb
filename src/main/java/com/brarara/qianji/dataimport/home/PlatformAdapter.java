/*
 * Binds a list of pay channels to rows of the platform sheet and forwards row taps to an
 * OnPlatformChooseListener. Every row uses the same layout id, which also serves as the view type
 * passed to inflation.
 */
package com.brarara.qianji.dataimport.home;

import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.channel.model.PayChannel;
import com.brarara.qianji.ui.adapter.BaseListAdapter;

import java.util.List;

public final class PlatformAdapter extends BaseListAdapter<PlatformViewHolder> {

    private final List<PayChannel> platforms;
    private PlatformAdapter.OnPlatformChooseListener listener;

    @Override
    public int getDataCount() {
        return this.platforms.size();
    }

    @Override
    public PlatformViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
        View view = ViewAnimUtils.inflateForHolder(parent, viewType);
        return new PlatformViewHolder(view);
    }

    @Override
    public int getOtherItemViewType(int position) {
        return R.layout.import_platform_item_view;
    }

    @Override
    public void onBindOtherViewHolder(PlatformViewHolder holder, int position) {
        // The adapter position is mapped through getPosOfList before it indexes platforms.
        final PayChannel platform = platforms.get(getPosOfList(position));

        holder.bind(platform);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // With a null listener, taps do nothing.
                PlatformAdapter.OnPlatformChooseListener callback = PlatformAdapter.this.listener;
                if (callback != null) {
                    callback.onChoosePlatform(platform);
                }

            }
        });
    }

    public PlatformAdapter(List<? extends PayChannel> platforms, PlatformAdapter.OnPlatformChooseListener listener) {
        super(false);
        // The cast keeps the caller's list instead of copying it, so PlatformChooseSheet can
        // refill that list and call notifyDataSetChanged.
        this.platforms = (List<PayChannel>) platforms;
        this.listener = listener;
    }

    public interface OnPlatformChooseListener {
        void onChoosePlatform(PayChannel platform);
    }

}
