/*
 * Four-digit keypad used by the lock and set-code screens. Digit keys append their own label to an
 * input buffer of at most four characters, each filled cell shows a "*", and the fourth digit
 * hands the whole string to the OnPermitListener. The eleventh key switches between delete when
 * input exists and cancel when it is empty; cancel calls the listener's onCancel. Views are bound
 * in onFinishInflate, so the class works only when inflated from a layout with the expected ids.
 * Screens call show to reset it, and onWrong to shake and reset it.
 */
package com.brarara.qianji.ui.permit.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.helper.HapticFeedbackHelper;
import com.brarara.qianji.ui.permit.ForgetPermitActivity;
import com.brarara.qianji.ui.permit.contract.PermitInputView;

public class PermitView extends LinearLayout implements PermitInputView {

    public interface OnPermitListener {
        void onCancel();

        void onInputFinished(CharSequence input);
    }

    /**
     * Digits typed so far; the click handlers keep its length between 0 and 4, and that length is
     * also the index of the next cell to fill.
     */
    private StringBuilder input = new StringBuilder();
    private PermitInputCell[] inputCells;

    private TextView[] keyViews;

    private View shakeTarget;

    public PermitView(Context context) {
        super(context);
    }

    public PermitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PermitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void clear() {
        this.input = new StringBuilder();
        for (int i = 0; i < this.inputCells.length; i++) {
            // No animation here, so a reset after onWrong or a second entry empties every cell at
            // once.
            this.inputCells[i].clear(false);
        }

        // An empty input always turns the extra key into cancel.
        showCancelKey();
    }

    @Override
    public CharSequence getInput() {
        return this.input.toString();
    }

    @Override
    public void hide() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private OnPermitListener listener;

    @Override
    public void onWrong() {
        // The shake starts before the input is cleared, so the user sees the wrong digits move
        // before they vanish.
        ViewAnimUtils.shakeView(shakeTarget);
        clear();
    }

    public void setOnPermitListener(OnPermitListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        clear();
    }

    @Override
    public void showForget(boolean show) {
        View forget = findViewById(R.id.btn_forget);

        if (show) {
            forget.setVisibility(VISIBLE);
            forget.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HapticFeedbackHelper.INSTANCE.start(view);
                    // Started from the view's own context, which here is the hosting activity.
                    getContext().startActivity(new Intent(getContext(), ForgetPermitActivity.class));
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the link's space in the layout, and removing the
            // listener stops taps on it.
            forget.setVisibility(INVISIBLE);
            forget.setOnClickListener(null);
        }
    }

    /**
     * private methods:
     */

    private void bindViews() {
        shakeTarget = findViewById(R.id.shake_view);

        // Index 0 to 9 holds the key with that digit, and index 10 holds the key that switches
        // between delete and cancel.
        keyViews = new TextView[11];
        keyViews[0] = (TextView) findViewById(R.id.key_0);
        keyViews[1] = (TextView) findViewById(R.id.key_1);
        keyViews[2] = (TextView) findViewById(R.id.key_2);
        keyViews[3] = (TextView) findViewById(R.id.key_3);
        keyViews[4] = (TextView) findViewById(R.id.key_4);
        keyViews[5] = (TextView) findViewById(R.id.key_5);
        keyViews[6] = (TextView) findViewById(R.id.key_6);
        keyViews[7] = (TextView) findViewById(R.id.key_7);
        keyViews[8] = (TextView) findViewById(R.id.key_8);
        keyViews[9] = (TextView) findViewById(R.id.key_9);
        keyViews[10] = (TextView) findViewById(R.id.btn_back);

        for (int i = 0; i < 10; i++) keyViews[i].setOnClickListener(digitClickListener);
        // This starts as delete, but show calls clear, which turns it into cancel for the empty
        // input.
        keyViews[10].setOnClickListener(deleteClickListener);

        inputCells = new PermitInputCell[4];
        inputCells[0] = (PermitInputCell) findViewById(R.id.cell_1);
        inputCells[1] = (PermitInputCell) findViewById(R.id.cell_2);
        inputCells[2] = (PermitInputCell) findViewById(R.id.cell_3);
        inputCells[3] = (PermitInputCell) findViewById(R.id.cell_4);
    }

    private void showCancelKey() {
        keyViews[10].setText(R.string.dialog_cancel);
        keyViews[10].setOnClickListener(cancelClickListener);
    }

    private void showDeleteKey() {
        keyViews[10].setText(R.string.action_delete_short);
        keyViews[10].setOnClickListener(deleteClickListener);
    }

    /**
     * Each key listener is a field initializer, which runs during construction, before
     * onFinishInflate calls bindViews, so these fields are already set when bindViews attaches
     * them.
     */
    private OnClickListener digitClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Once four digits are in, more taps are ignored until the listener's response clears
            // the input.
            if (input.length() >= 4) return;

            HapticFeedbackHelper.INSTANCE.start(view);

            TextView deleteText = (TextView) view;
            CharSequence text = deleteText.getText();

            // The digit is taken from the key's label; for example, with "127" typed, a tap on 5
            // makes "1275", puts "*" in cell index 3, and, at length 4, calls onInputFinished with
            // "1275".
            input.append(text);
            inputCells[input.length() - 1].setText("*");
            showDeleteKey();

            // Without a listener, a full input simply stays in place, because further digits are
            // ignored.
            if (input.length() >= 4 && listener != null) {
                listener.onInputFinished(input.toString());
            }
        }
    };

    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (input.length() <= 0) return;

            HapticFeedbackHelper.INSTANCE.start(view);

            // The last digit is removed and its cell is animated back to the mask; for example,
            // "127" becomes "12" and cell index 2 is cleared.
            int position = input.length() - 1;
            input.deleteCharAt(position);
            inputCells[position].clear(true);

            // Deleting the last digit turns the key back into cancel; otherwise it stays as
            // delete.
            if (input.length() == 0) {
                showCancelKey();
            }
        }
    };

    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancel does nothing until setOnPermitListener has been called; the screen decides
            // whether cancelling finishes it or reports a result.
            if (listener != null) {
                listener.onCancel();
            }
        }
    };
}
