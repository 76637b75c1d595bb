/*
 * Recycler adapter for the bank picker, showing each bank's round logo and name and reporting taps
 * to a listener. Adapter positions are mapped to list indexes through getPosOfList. The selected
 * adapter position is tracked here, and the old and new rows are redrawn when it moves.
 * BankPickerDialog owns the list and sets the callback.
 */
package com.brarara.qianji.ui.card.picker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Bank;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseRecyclerAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.ArrayList;

import app.ui.dialog.ViewAnimUtils;

public class BankListAdapter extends BaseRecyclerAdapter<BankListAdapter.BankViewHolder> {

    /**
     * Shared with BankPickerDialog, which refills it in place.
     */
    private ArrayList<Bank> banks;
    /**
     * Adapter position of the chosen row; starts from the index given by the dialog.
     */
    private int selectedPosition;
    private BankPickerDialog.Companion.OnBankSelectedListener callback;

    public BankListAdapter(ArrayList<Bank> banks, int selectedIndex) {
        this.banks = banks;
        this.selectedPosition = selectedIndex;
    }

    @Override
    public int getDataCount() {
        return banks.size();
    }

    public void setCallback(BankPickerDialog.Companion.OnBankSelectedListener callback) {
        this.callback = callback;
    }

    @Override
    public void onBindOtherViewHolder(BankViewHolder holder, int position) {
        Bank bank = banks.get(getPosOfList(position));

        // The logo is cached on disk for all variants and cropped to a circle.
        Glide.with(holder.logoView.getContext())
                .load(bank.icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .circleCrop()
                .into(holder.logoView);
        holder.nameView.setText(bank.name);

        // The bank is stored as a tag so the click handler reads whichever bank the recycled row
        // shows at click time.
        holder.itemView.setTag(R.id.root_tag, bank);
        holder.itemView.setOnClickListener(v -> {
            Object tag = v.getTag(R.id.root_tag);
            if (tag == null) {
                return;
            }
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is detached
            // or awaiting layout.
            selectBank((Bank) tag, holder.getAdapterPosition());
        });
    }

    @Override
    public BankViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
        View itemView = ViewAnimUtils.inflateForHolder(parent, viewType);
        return new BankViewHolder(itemView);
    }

    /**
     * Redraws the old and new rows when the selection moves, then reports the bank with its list
     * index; a tap with no valid position (-1) is not reported.
     */
    private void selectBank(Bank bank, int pos) {
        if (selectedPosition != pos) {
            int oldSelected = selectedPosition;
            selectedPosition = pos;
            notifyItemChanged(oldSelected);
            notifyItemChanged(selectedPosition);
        }

        if (callback != null && selectedPosition >= 0) {
            callback.onBankSelected(bank, getPosOfList(selectedPosition));
        }
    }

    @Override
    public int getOtherItemViewType(int p1) {
        return R.layout.card_bank_item;
    }

    class BankViewHolder extends BaseViewHolder {

        private ImageView logoView;
        private TextView nameView;

        BankViewHolder(View itemView) {
            super(itemView);

            logoView = fview(R.id.bank_logo);
            nameView = fview(R.id.bank_name);
        }
    }
}
