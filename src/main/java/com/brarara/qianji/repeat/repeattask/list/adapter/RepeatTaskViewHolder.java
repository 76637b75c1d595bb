/*
 * Fills one repeat-task row: bind reads a RepeatTask and its RepeatTaskData to set the title,
 * icon, remark, status badge, amount, run count and repeat description, and adds a click listener
 * that opens the task's detail screen. For a running task it asks RepeatCalculator for the next
 * run after the current time and shows its date and weekday, hiding that line when there is none.
 * Each view is set on both sides of every branch, since a recycled holder still shows whatever the
 * previous task left in it.
 */
package com.brarara.qianji.repeat.repeattask.list.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.vendor.DateUtils;
import app.ui.dialog.ViewAnimUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.data.model.RepeatConfig;
import com.brarara.qianji.data.model.RepeatTask;
import com.brarara.qianji.data.model.RepeatTaskData;
import com.brarara.qianji.repeat.preview.RepeatCalculator;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.Calendar;

/**
 * {@link BaseViewHolder} for showing a {@link RepeatTask}.
 */
public final class RepeatTaskViewHolder extends BaseViewHolder {
    /**
     * Field initializers run after super(itemView), so fview can already search the row's view
     * tree when these lookups happen.
     */
    private final ImageView icon = (ImageView) fview(R.id.repeat_task_icon);
    private final TextView title = (TextView) fview(R.id.repeat_task_title);
    private final TextView remark = (TextView) fview(R.id.repeat_task_remark);
    private final TextView statusButton = (TextView) fview(R.id.repeat_task_status_btn);
    private final TextView money = (TextView) fview(R.id.repeat_task_money);
    private final TextView count = (TextView) fview(R.id.repeat_count);
    private final TextView repeat = (TextView) fview(R.id.repeat_task_repeat);
    private final TextView next = (TextView) fview(R.id.repeat_task_next);
    private final View detailContainer = fview(R.id.repeat_task_detail_container);

    /**
     * 显示下次执行的时间，没有则隐藏
     */
    private void showNextRepeatTime(RepeatConfig config) {
        RepeatCalculator calculator = RepeatCalculator.INSTANCE;
        // The next run is computed from the moment of binding, so the same task can show a
        // different date when it is bound again later.
        Calendar calendar = Calendar.getInstance();

        // 是否有下一次执行时间
        Calendar nextRepeatTime = calculator.getNextRepeatTime(calendar, config);
        if (nextRepeatTime != null) {
            next.setVisibility(View.VISIBLE);

            // 下次执行时间是星期几
            int dayOfWeek = nextRepeatTime.get(Calendar.DAY_OF_WEEK);
            TextView textView = next;
            Context context = itemView.getContext();
            // The string resource receives the formatted date and the short weekday name as its
            // two arguments.
            textView.setText(context.getString(R.string.view_repeat_task_next,
                DateUtils.formatDate(nextRepeatTime),
                RepeatCalculator.INSTANCE.getShortWeeName(dayOfWeek))
            );
        } else {
            // hide.
            next.setVisibility(View.GONE);
        }
    }

    /**
     * bind data with {@link RepeatTask}
     */
    public final void bind(RepeatTask task) {
        RepeatTaskData data = task.getData();

        // 标题和图标
        String icons = null;
        Category category = data.getCategory();
        if (category != null) {
            // With a category the title joins the type name and the category name with a hyphen
            // and uses the category's icon; without one only the type name shows, and types 2 and
            // 3 fall back to fixed remote icons.
            title.setText(Bill.getTypeString(task.getType()) + "-" + category.getName());
            icons = category.getIcon();
        } else {
            title.setText(Bill.getTypeString(task.getType()));
            if (task.getType() == 2) {
                icons = "http://res.icons.example/ic_transfer.png";
            } else if (task.getType() == 3) {
                icons = "http://res.icons.example/ic_credit_huankuan.png";
            }
        }

        // 是否有图标
        if (!TextUtils.isEmpty(icons)) {
            RequestManager requestManager = Glide.with(itemView.getContext());
            requestManager.load(icons).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).circleCrop().into(icon);
        } else {
            // Clearing the bitmap stops a recycled row from keeping the previous task's icon when
            // this task has none.
            icon.setImageBitmap(null);
        }

        if (TextUtils.isEmpty(data.getRemark())) {
            remark.setVisibility(View.GONE);
        } else {
            remark.setVisibility(View.VISIBLE);
            remark.setText(data.getRemark());
        }

        // 显示状态栏
        switch (task.getStatus()) {
            // Paused, complete and failed tasks hide the next-run line; any status not listed here
            // is treated as running.
            case -1:
                statusButton.setText(R.string.repeat_task_status_paused);
                statusButton.setBackgroundResource(R.drawable.bg_repeat_status_paused);
                statusButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.repeat_start, 0, 0, 0);
                next.setVisibility(View.GONE);
                break;
            case -2:
                statusButton.setText(R.string.repeat_task_status_complete);
                statusButton.setBackgroundResource(R.drawable.tag_loss);
                statusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                next.setVisibility(View.GONE);
                break;
            case -3:
                statusButton.setText(R.string.repeat_task_status_failed);
                statusButton.setBackgroundResource(R.drawable.tag_loss);
                statusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                next.setVisibility(View.GONE);
                break;
            default:
                statusButton.setText(R.string.repeat_task_status_ing);
                statusButton.setBackgroundResource(R.drawable.bg_repeat_status_running);
                statusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                RepeatConfig repeatConfig = data.getRepeat();
                // A running task must carry a repeat config; a missing one fails here with a
                // NullPointerException rather than inside the calculator.
                if (repeatConfig == null) throw new NullPointerException();
                showNextRepeatTime(repeatConfig);
                break;
        }
        /**
         * 只有转账并且有手续费时：显示总金额，并在括号中以不同颜色、较小字号显示手续费
         */
        if (Bill.isAllTransfer(task.getType()) && data.getFee() > 0) {
            // The spans start right after the total, so only the bracketed fee part is recoloured
            // and shrunk to 60 percent; for example, a total string of six characters keeps
            // characters 0 to 5 in the row colour and styles everything from index 6 to the end.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The amount shown is money plus fee, so a transfer of 100 with a fee of 2 shows 102
            // before the fee bracket.
            String money = ViewAnimUtils.getMoneyStr(data.getMoney() + data.getFee());
            String fee = itemView.getContext().getString(R.string.msg_transfer_fee) + ViewAnimUtils.getMoneyStr(data.getFee());
            ssb.append(money).append("(" + fee + ")");
            int color = Bill.getMoneyColorByType(itemView.getContext(), task.getType());
            // The fee uses the colour for type 0, while the base colour of the whole text comes
            // from the task's own type.
            int feeColor = Bill.getMoneyColorByType(itemView.getContext(), 0);
            ssb.setSpan(new ForegroundColorSpan(feeColor), money.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.6f), money.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.money.setTextColor(color);
            this.money.setText(ssb);
        } else {
            int color = Bill.getMoneyColorByType(itemView.getContext(), task.getType());
            this.money.setTextColor(color);
            ViewAnimUtils.showMoney(this.money, data.getMoney());
        }

        count.setText(String.valueOf(task.getCount()));

        String config = RepeatCalculator.INSTANCE.buildRepeatTaskConfigStr(data.getRepeat());

        RepeatCalculator calculator = RepeatCalculator.INSTANCE;
        Context context = itemView.getContext();
        String end = calculator.getRepeatEndStr(context, data.getEnd());
        repeat.setText(config + " " + end);
        // A new listener is made on each bind and captures the current task, so a recycled row
        // opens the task it now shows.
        detailContainer.setOnClickListener(new RepeatTaskClickListener(task));
    }

    static final class RepeatTaskClickListener implements View.OnClickListener {
        final RepeatTask task;

        @Override
        public final void onClick(View it) {
            Bundle bundle = new Bundle();
            // The detail screen receives the task's pack id, not the task itself, under the key
            // data.
            bundle.putLong("data", task.getPackId());
            CommonFragActivity.start(it.getContext(), R.string.action_repeat_task_detail, bundle);
        }

        RepeatTaskClickListener(RepeatTask task) {
            this.task = task;
        }
    }

    /**
     * Constructor.
     */
    public RepeatTaskViewHolder(View itemView) {
        super(itemView);
    }
}
