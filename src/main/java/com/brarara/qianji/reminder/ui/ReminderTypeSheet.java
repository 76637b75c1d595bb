/*
 * A LinearLayout whose inflated children act as a two-choice repeat picker, daily or monthly.
 * onFinishInflate looks up both buttons and their check marks. Each click sets repeatType, marks
 * only the matching check view as selected and passes the type to the listener when one is set.
 */
package com.brarara.qianji.reminder.ui;

import android.content.Context;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brarara.qianji.R;
import com.brarara.qianji.reminder.model.RepeatRule;

public class ReminderTypeSheet extends LinearLayout {
    private View dailyCheckView;
    private View monthlyCheckView;

    /**
     * Holds a RepeatRule type code, starting at DAILY; only DAILY or MONTHLY is ever assigned.
     */
    private int repeatType = RepeatRule.DAILY;

    private RepeatSelectedListener listener;

    public ReminderTypeSheet(Context context) {
        super(context);
    }

    public ReminderTypeSheet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReminderTypeSheet(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ReminderTypeSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void updateCheckedState() {
        dailyCheckView.setSelected(repeatType == RepeatRule.DAILY);
        monthlyCheckView.setSelected(repeatType == RepeatRule.MONTHLY);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain these four ids; a missing one leaves a null that fails on
        // setOnClickListener or in updateCheckedState.
        View dailyBtn = findViewById(R.id.reminder_repeat_daily);
        View monthlyBtn = findViewById(R.id.reminder_repeat_monthly);
        dailyCheckView = findViewById(R.id.reminder_repeat_daily_check);
        monthlyCheckView = findViewById(R.id.reminder_repeat_monthly_check);

        dailyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatType = RepeatRule.DAILY;
                updateCheckedState();
                if (listener != null) {
                    listener.onRepeatSelected(repeatType);
                }
            }
        });

        monthlyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatType = RepeatRule.MONTHLY;
                updateCheckedState();
                if (listener != null) {
                    listener.onRepeatSelected(repeatType);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications, while clicks still update
     * the check marks.
     */
    public void setOnItemClickedListener(RepeatSelectedListener listener) {
        this.listener = listener;
    }

    public interface RepeatSelectedListener {
        void onRepeatSelected(int repeatType);
    }
}
