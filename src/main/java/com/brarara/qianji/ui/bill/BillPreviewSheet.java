/*
 * Bottom view that previews one bill. show fills in the amount colour and sign icon, the category
 * or title, an optional remark and the date. The edit, delete and arrow buttons pass the current
 * bill to a Callback set by the host. Before show is first called, or while no callback is set,
 * the buttons do nothing.
 */
package com.brarara.qianji.ui.bill;

import android.content.Context;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.view.CategoryIconView;
import app.ui.dialog.ViewAnimUtils;
import app.device.vendor.ToastUtils;

import java.util.Calendar;

/**
 * 底部的视图.
 */

public class BillPreviewSheet extends LinearLayout {

    private ImageView arrowView;
    private CategoryIconView cateIconView;
    private TextView moneyView;
    private TextView cateNameView;
    private TextView remarkView;
    private TextView timeView;
    private View remarkLayout;

    /**
     * Bill passed to the last show call; stays null until then, and the edit and delete clicks
     * check for that.
     */
    private Bill bill;

    /**
     * Until setCallback is called, clicks are swallowed by the null checks.
     */
    private Callback callback = null;

    public BillPreviewSheet(Context context) {
        super(context);
    }

    public BillPreviewSheet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BillPreviewSheet(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BillPreviewSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Bill getBill() {
        return bill;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        arrowView = findViewById(R.id.preview_sheet_arrow);
        cateIconView = findViewById(R.id.preview_sheet_cate_icon);
        moneyView = findViewById(R.id.preview_sheet_money);
        cateNameView = findViewById(R.id.preview_sheet_cate_name);
        remarkLayout = findViewById(R.id.preview_sheet_remark_layout);
        remarkView = findViewById(R.id.preview_sheet_remark);
        timeView = findViewById(R.id.preview_sheet_time);

        // The arrow does not hide the sheet itself; hiding is left to the callback's onHide.
        arrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onHide();
                }

            }
        });

        findViewById(R.id.preview_sheet_btn_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bill != null) {
                    // Bills for which isZhaiWuHuanKuan, isZhaiWuShouKuan or isTransfer holds get
                    // an error toast. Other types failing Bill.isBillType are ignored silently.
                    // Only regular bill types reach onEditClicked.
                    if (bill.isZhaiWuHuanKuan()) {
                        ToastUtils.getInstance().showError(R.string.error_huankuan_can_not_edit);
                    } else if (bill.isZhaiWuShouKuan()) {
                        ToastUtils.getInstance().showError(R.string.error_shoukuankuan_can_not_edit);
                    } else if (bill.isTransfer()) {
                        ToastUtils.getInstance().showError(R.string.error_transfer_can_not_edit);
                    } else if (!Bill.isBillType(bill.getType())) {
                        return;
                    } else {
                        if (callback != null) {
                            callback.onEditClicked(bill);
                        }
                    }
                }
            }
        });
        findViewById(R.id.preview_sheet_btn_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike edit, delete applies no type check and forwards any bill.
                if (bill != null && callback != null) {
                    callback.onDeleteClicked(bill);
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show(Bill bill) {
        this.bill = bill;
        // A bill that is neither income nor spend keeps the colour and icon set by the previous
        // show call.
        if (bill.isIncome()) {
            moneyView.setTextColor(0xff36c37e);
            moneyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plus, 0, 0, 0);
        } else if (bill.isSpend()) {
            moneyView.setTextColor(0xffff524f);
            moneyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reduce, 0, 0, 0);
        }
        ViewAnimUtils.showMoney(moneyView, bill.getMoney());
        // Regular bill types show their category icon and name; other types show the bill title
        // with the icon gone.
        if (Bill.isBillType(bill.getType())) {
            Category category = bill.getCategory();
            cateIconView.showCategory(category, false);
            // A bill with no category is labelled "其它".
            cateNameView.setText(category != null ? category.getName() : "其它");
        } else {
            cateIconView.setVisibility(GONE);
            cateNameView.setText(bill.getTitle());
        }
        // Covers both null and empty remarks, hiding the whole remark row.
        if (TextUtils.isEmpty(bill.getRemark())) {
            remarkLayout.setVisibility(GONE);
        } else {
            remarkLayout.setVisibility(VISIBLE);
            remarkView.setText(bill.getRemark());
        }

        Calendar calendar = Calendar.getInstance();
        // The seconds value is widened to long before multiplying by 1000; an int above about 2.1
        // million seconds would overflow in int arithmetic.
        calendar.setTimeInMillis(((long) bill.getTimeInSec()) * 1000);
        StringBuilder sBuilder = new StringBuilder();
        // Calendar.MONTH is zero-based, hence the +1, and no zero padding is added: MONTH 2 with
        // day 5 prints as "<year>.3.5".
        sBuilder.append(calendar.get(Calendar.YEAR)).append(".").append(calendar.get(Calendar.MONTH) + 1).append(".").append(calendar.get(Calendar.DAY_OF_MONTH));
        timeView.setText(sBuilder.toString());
    }

    /**
     * Host hooks for the sheet's buttons; a subclass must implement all three.
     */
    public static abstract class Callback {

        public abstract void onDeleteClicked(Bill bill);

        public abstract void onEditClicked(Bill bill);

        public abstract void onHide();

    }
}
