/*
 * A bottom-sheet layout that displays one card's number, bank, owner, type and remark, and passes
 * edit and delete taps plus sheet state changes to a Callback. The text views are looked up once
 * inflation finishes, so show must be called after that. The first show with a non-null card
 * attaches the BottomSheetBehavior and wires the buttons; each show then fills the views and
 * expands the sheet. Once the sheet reaches the hidden state, the held card is cleared, so button
 * taps do nothing until the next show.
 */
package com.brarara.qianji.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Card;

public class CardPreviewSheet extends LinearLayout {

    /**
     * Stays null until the first show with a non-null card, so hide and isShowing do nothing or
     * return false before then.
     */
    private BottomSheetBehavior behavior;
    private TextView cardNoView;
    private TextView bankView;
    private TextView ownerView;
    private TextView remarkView;
    private TextView typeView;
    /**
     * The card currently displayed; the button handlers pass it to the callback and ignore taps
     * while it is null.
     */
    private Card card;
    private Callback callback = null;

    public CardPreviewSheet(Context context) {
        super(context);
    }

    public CardPreviewSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardPreviewSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardPreviewSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initBehavior() {
        // BottomSheetBehavior.from throws unless this view's layout params belong to a
        // CoordinatorLayout and carry a BottomSheetBehavior.
        behavior = BottomSheetBehavior.from(this);
        behavior.setHideable(true);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Dropping the card here means a swipe-away or hide also disables the edit and
                // delete buttons.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    card = null;
                }
                if (callback != null) {
                    callback.onStateChanged(bottomSheet, newState);
                }

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        findViewById(R.id.bottom_sheet_barname_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips taps arriving after the sheet was hidden and the card cleared.
                if (card == null) return;

                if (callback != null) {
                    callback.onEditClicked(card);
                }
            }
        });
        findViewById(R.id.bottom_sheet_barname_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (card == null) return;

                if (callback != null) {
                    callback.onDeleteClicked(card);
                }
            }
        });
    }

    public void hide() {
        if (behavior == null) return;

        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public boolean isShowing() {
        // Only the collapsed and expanded states count as showing, so a sheet that is dragging or
        // settling reports false.
        return behavior != null && (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED || behavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        cardNoView = (TextView) findViewById(R.id.bottomsheet_num);
        bankView = (TextView) findViewById(R.id.bottomsheet_bank);
        ownerView = (TextView) findViewById(R.id.bottomsheet_owner);
        remarkView = (TextView) findViewById(R.id.bottomsheet_remark);
        typeView = (TextView) findViewById(R.id.bottomsheet_type);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show(Card c) {
        // Assigning before the null check means show(null) also clears the stored card before
        // hiding.
        this.card = c;
        if (card == null) {
            hide();
            return;
        }

        if (behavior == null) {
            initBehavior();
        }

        cardNoView.setText(card.getCardno());
        bankView.setText(card.getBank());
        // The owner line is hidden when the owner is null or empty.
        ownerView.setVisibility(TextUtils.isEmpty(card.getOwner()) ? GONE : VISIBLE);
        ownerView.setText(card.getOwner());
        // Type 1 shows the credit card label; every other value falls to the debit card label.
        typeView.setText(card.getType() == 1 ? "信用卡" : "储蓄卡");

        String remark = card.getRemark();
        if (TextUtils.isEmpty(remark)) {
            remarkView.setVisibility(GONE);
        } else {
            remarkView.setVisibility(VISIBLE);
            remarkView.setText("备注：" + remark);
        }

        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    /**
     * Extending BottomSheetCallback lets the sheet forward onStateChanged, but onSlide is never
     * forwarded.
     */
    public static abstract class Callback extends BottomSheetBehavior.BottomSheetCallback {
        public abstract void onEditClicked(Card c);
        public abstract void onDeleteClicked(Card c);
    }

}
