/*
 * Recycler adapter that shows cards, binding bank name, number and a description line to each row,
 * and playing an enter animation the first time each position is bound. Rows are inflated from
 * card_item, whose layout id also serves as the view type passed to the inflater.
 */
package com.brarara.qianji.ui.card.adapter;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Card;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseRecyclerAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.List;

import app.ui.dialog.ViewAnimUtils;

public final class CardListAdapter extends BaseRecyclerAdapter<CardListAdapter.CardViewHolder> {

    private final List<Card> cards;
    /**
     * Positions already animated; entries are never removed, so a position animates once for the
     * adapter's lifetime even if its card changes.
     */
    private final SparseBooleanArray animatedPositions;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes appear after a notify
     * call.
     */
    public CardListAdapter(List<? extends Card> list) {
        super();
        this.cards = (List<Card>) list;
        animatedPositions = new SparseBooleanArray();
    }

    @Override
    public int getDataCount() {
        return cards.size();
    }

    @Override
    public void onBindOtherViewHolder(CardViewHolder cardViewHolder, int position) {
        cardViewHolder.bind(cards.get(position));

        // play the enter animation only the first time a position is shown
        if (!animatedPositions.get(position)) {
            View itemView = cardViewHolder.itemView;
            itemView.startAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.anim_enter_card_item));
            animatedPositions.put(position, true);
        }
    }

    @Override
    public CardViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
        // viewType here is the layout id returned by getOtherItemViewType.
        View inflateForHolder = ViewAnimUtils.inflateForHolder(parent, viewType);
        return new CardViewHolder(inflateForHolder);
    }

    @Override
    public int getOtherItemViewType(int position) {
        return R.layout.card_item;
    }

    public static final class CardViewHolder extends BaseViewHolder {
        private final TextView bankNameText;
        private final TextView cardNoText;
        private final TextView descText;

        public CardViewHolder(View view) {
            super(view);
            View fview = fview(R.id.card_bank_name);
            this.bankNameText = (TextView) fview;
            View fview2 = fview(R.id.card_cardno);
            this.cardNoText = (TextView) fview2;
            View fview3 = fview(R.id.card_desc);
            this.descText = (TextView) fview3;
        }

        /**
         * The description is the type name, followed by owner and remark, each added with a
         * leading space only when non-empty; type T, empty owner and remark R gives "T R".
         */
        public final void bind(Card card) {
            this.bankNameText.setText(card.getBank());
            this.cardNoText.setText(card.getCardno());

            CharSequence typeName = Card.getTypeName(card.getType());
            StringBuilder builder = new StringBuilder(typeName);
            if (!TextUtils.isEmpty(card.getOwner())) {
                builder.append(" ");
                builder.append(card.getOwner());
            }
            if (!TextUtils.isEmpty(card.getRemark())) {
                builder.append(" ");
                builder.append(card.getRemark());
            }
            this.descText.setText(builder);
        }
    }
}
