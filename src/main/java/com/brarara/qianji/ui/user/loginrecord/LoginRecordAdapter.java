package com.brarara.qianji.ui.user.loginrecord;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.device.vendor.DateUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder;

import java.util.List;

import records.LoginRecord;

/**
 * One row per login device: its name, the last login time and a remove button; the device in use
 * is marked and can't be removed.
 */
public final class LoginRecordAdapter extends BaseListAdapter<BaseViewHolder> {

    public interface OnDeleteListener {
        void onDelete(int pos);
    }

    /**
     * Kept by reference: the screen removes rows from it and notifies.
     */
    private final List<LoginRecord> records;
    private final OnDeleteListener listener;

    public LoginRecordAdapter(List<LoginRecord> records, OnDeleteListener listener) {
        super(false);
        this.records = records;
        this.listener = listener;
    }

    @Override
    public int getDataCount() {
        return records.size();
    }

    @Override
    public int getOtherItemViewType(int position) {
        return R.layout.listitem_login_record;
    }

    @Override
    public void onBindOtherViewHolder(BaseViewHolder holder, int position) {
        LoginRecord record = records.get(position);
        View itemView = holder.itemView;
        ((TextView) itemView.findViewById(R.id.login_record_name)).setText(record.deviceName);
        ((TextView) itemView.findViewById(R.id.login_record_time)).setText(DateUtils.formatDateTime(record.timeInSec * 1000L));
        itemView.findViewById(R.id.login_record_current).setVisibility(record.isCurrent() ? View.VISIBLE : View.GONE);
        View deleteView = itemView.findViewById(R.id.login_record_delete);
        deleteView.setVisibility(record.isCurrent() ? View.GONE : View.VISIBLE);
        // The position is read at click time, as rows above may have been removed since binding.
        deleteView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public BaseViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
        return new SimpleViewHolder(ViewAnimUtils.inflateForHolder(parent, viewType));
    }
}
