/*
 * Single digit slot of the code keypad, built on a mask image and a text view taken from its
 * inflated layout. A digit scales the text in and the mask out, and a clear swaps them back, with
 * or without animation. Both child views are bound in onFinishInflate, so the cell must come from
 * a layout with a text_view and a mask child before setText or clear is called.
 */
package com.brarara.qianji.ui.permit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarara.qianji.R;

public class PermitInputCell extends RelativeLayout {

    private ImageView maskView;
    private TextView valueText;

    public PermitInputCell(Context context) {
        super(context);
    }

    public PermitInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermitInputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PermitInputCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both animations last 150 ms and scale about the view's centre, from 0 to full size for the
     * view being shown and the reverse for the one being hidden. The visibility is set right after
     * each animation starts, so the final state holds even if the animation is cut off.
     */
    private void animateSwap(boolean show) {
        ScaleAnimation scaleAnimationShow = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationShow.setDuration(150);

        ScaleAnimation scaleAnimationHide = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationHide.setDuration(150);

        // clearAnimation first stops any swap still running, so quick typing or deleting restarts
        // cleanly instead of stacking animations.
        if (show) {
            valueText.clearAnimation();
            valueText.startAnimation(scaleAnimationShow);
            valueText.setVisibility(VISIBLE);

            maskView.clearAnimation();
            maskView.startAnimation(scaleAnimationHide);
            maskView.setVisibility(INVISIBLE);
        } else {
            valueText.clearAnimation();
            valueText.startAnimation(scaleAnimationHide);
            valueText.setVisibility(INVISIBLE);

            maskView.clearAnimation();
            maskView.startAnimation(scaleAnimationShow);
            maskView.setVisibility(VISIBLE);
        }
    }

    public void clear(boolean animation) {
        if (animation) animateSwap(false);
        // After the optional animation, the text and visibility are set directly, so the cell
        // always ends empty, with the mask showing.
        valueText.setText(null);
        valueText.setVisibility(INVISIBLE);
        maskView.setVisibility(VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        valueText = (TextView) findViewById(R.id.text_view);
        maskView = (ImageView) findViewById(R.id.mask);
    }

    public void setText(CharSequence text) {
        // The animation runs before the text is set, but both happen in the same frame, so the new
        // text is what scales in.
        animateSwap(true);
        valueText.setText(text);
    }
}
