/*
 * Shows a panel that slides up from the bottom with the money, category and time of an existing
 * bill that may duplicate the new one, and passes the user's continue or skip choice to
 * caller-supplied callbacks. The constructor inflates the layout and wires both buttons. The
 * caller then fills the text with setDuplicateBill and calls showWithAnimation, which takes focus
 * so the back key reaches dispatchKeyEvent and counts as skip. hideWithAnimation slides the panel
 * out, sets it to GONE and only then runs its end callback.
 */
package com.brarara.qianji.auto.floatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import callback.ActionCallback;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Category;

import java.text.DecimalFormat;

import app.device.vendor.DateUtils;

/**
 * 重复账单提示面板，从屏幕底部弹出。
 */
public final class DuplicateBillPromptView extends FrameLayout {

    /**
     * Shared by every instance; always prints two decimals, e.g. 12.5 becomes "12.50" and 3
     * becomes "3.00".
     */
    public static final DecimalFormat moneyFormat = new DecimalFormat("0.00");

    public ActionCallback onContinueListener;
    public ActionCallback onSkipListener;

    public DuplicateBillPromptView(Context context) {
        this(context, null);
    }

    public DuplicateBillPromptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuplicateBillPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.float_duplicate_prompt, this, true);
        // Without focus in touch mode, requestFocus in showWithAnimation could fail and the back
        // key would not reach dispatchKeyEvent.
        setFocusableInTouchMode(true);

        // Listeners are read at click time, so they may be set after construction; while a
        // listener is null, its button does nothing.
        findViewById(R.id.continue_button).setOnClickListener(v -> {
            if (onContinueListener != null) {
                onContinueListener.invoke();
            }
        });
        findViewById(R.id.skip_button).setOnClickListener(v -> {
            if (onSkipListener != null) {
                onSkipListener.invoke();
            }
        });
    }

    public void setDuplicateBill(@NonNull Bill existingBill) {
        TextView textView = findViewById(R.id.duplicate_text);
        String money = moneyFormat.format(existingBill.getMoney());
        Category category = existingBill.getCategory();
        String categoryName = category != null && category.getName() != null ?
                category.getName() : "";
        // timeInSec holds seconds; the L suffix keeps the millisecond product in long arithmetic.
        String date = DateUtils.formatTime(
                existingBill.timeInSec * 1000L, "MM-dd HH:mm");
        // Example result: the prompt string followed by "12.50 · 餐饮 · 03-05 14:30"; with no
        // category name the middle part and its separator are dropped.
        StringBuilder sb = new StringBuilder();
        sb.append(getContext().getString(R.string.toast_possible_duplicate));
        sb.append(money);
        if (!categoryName.isEmpty()) sb.append(" · ").append(categoryName);
        sb.append(" · ").append(date);
        textView.setText(sb.toString());
    }

    public void setOnContinueListener(@NonNull ActionCallback listener) {
        onContinueListener = listener;
    }

    public void setOnSkipListener(@NonNull ActionCallback listener) {
        onSkipListener = listener;
    }

    /**
     * 返回键视为跳过，并吞掉该按键事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of back are consumed, but skip fires only on ACTION_UP, so
        // one press invokes it once even when no skip listener is set.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && onSkipListener != null) {
                onSkipListener.invoke();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 展示动画：从屏幕底部弹出
     */
    public void showWithAnimation() {
        // Starts one full height below its resting place; if the view has not been laid out yet,
        // getHeight is 0 and the panel appears without sliding.
        setTranslationY(getHeight());
        setVisibility(VISIBLE);
        requestFocus();

        animate()
                .translationY(0)
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * 隐藏动画：向底部滑出，动画结束后执行回调
     */
    public void hideWithAnimation(@NonNull ActionCallback onEnd) {
        // The end action runs only when the animation finishes, so onEnd is not called if this
        // animation is cancelled by another animate() call.
        animate()
                .translationY(getHeight())
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> {
                    setVisibility(GONE);
                    onEnd.invoke();
                })
                .start();
    }
}
