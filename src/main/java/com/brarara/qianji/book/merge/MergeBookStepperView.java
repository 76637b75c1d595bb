/*
 * Draws a four-step horizontal progress bar for the book-merge flow, made of numbered circles with
 * labels and joined by three connector lines. The constructor inflates the layout into itself,
 * collects the views into index-aligned arrays, and calls bindStep to start at the PrepareSync
 * step. bindStep maps a MergeStep's ordinal onto done, active or pending styling for each step,
 * and callers move the bar forward by calling it again. The three show methods change only text
 * and enabled/selected state, so the look of each state comes from the layout's views.
 */
package com.brarara.qianji.book.merge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarara.qianji.R;

import bookmerge.MergeStep;

public final class MergeBookStepperView extends LinearLayout {
    public final TextView[] stepLabels;
    public final View[] stepLines;
    public final TextView[] stepNumbers;

    /**
     * Active and done both enable the number and label. Here selected stays false and the step
     * number is shown instead of a check mark, which sets the current step apart.
     */
    public final void showActive(int index) {
        TextView textView = this.stepNumbers[index];
        textView.setText(String.valueOf(index + 1));
        textView.setEnabled(true);
        textView.setSelected(false);
        this.stepLabels[index].setEnabled(true);
    }

    public final void showDone(int index) {
        TextView textView = this.stepNumbers[index];
        textView.setText("✓");
        textView.setEnabled(true);
        textView.setSelected(true);
        this.stepLabels[index].setEnabled(true);
    }

    /**
     * Pending is the only state that disables both the number and the label.
     */
    public final void showPending(int index) {
        TextView textView = this.stepNumbers[index];
        textView.setText(String.valueOf(index + 1));
        textView.setEnabled(false);
        textView.setSelected(false);
        this.stepLabels[index].setEnabled(false);
    }

    public MergeBookStepperView(Context context) {
        this(context, null);
    }

    public MergeBookStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 0 is LinearLayout.HORIZONTAL and 16 is Gravity.CENTER_VERTICAL.
        setOrientation(0);
        setGravity(16);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.book_merge_stepper_padding);
        setPadding(0, dimensionPixelSize, 0, dimensionPixelSize);
        LayoutInflater.from(context).inflate(R.layout.view_merge_book_stepper, this, true);
        // Array index i must match step i+1 in the layout, since bindStep and the show methods
        // address steps only by index.
        this.stepNumbers = new TextView[]{(TextView) findViewById(R.id.book_merge_step1_number), (TextView) findViewById(R.id.book_merge_step2_number), (TextView) findViewById(R.id.book_merge_step3_number), (TextView) findViewById(R.id.book_merge_step4_number)};
        this.stepLabels = new TextView[]{(TextView) findViewById(R.id.book_merge_step1_label), (TextView) findViewById(R.id.book_merge_step2_label), (TextView) findViewById(R.id.book_merge_step3_label), (TextView) findViewById(R.id.book_merge_step4_label)};
        this.stepLines = new View[]{findViewById(R.id.book_merge_line1), findViewById(R.id.book_merge_line2), findViewById(R.id.book_merge_line3)};
        bindStep(MergeStep.PrepareSync);
    }

    public final void bindStep(MergeStep mergeStep) {
        int ordinal = mergeStep.ordinal();
        // steps before the current one are done, later ones are still pending
        for (int i = 0; i < 4; i++) {
            if (i < ordinal) {
                showDone(i);
            } else if (i == ordinal) {
                showActive(i);
            } else {
                showPending(i);
            }
        }
        // Line i joins step i and step i+1 and is enabled once step i is done. For ordinal 2 the
        // first two lines are enabled and the third is not; an ordinal of 4 or more marks every
        // step and every line done.
        for (int i2 = 0; i2 < 3; i2++) {
            this.stepLines[i2].setEnabled(i2 < ordinal);
        }
    }
}
