/*
 * Renders a single bill row. The five-argument bind fills the row in fixed steps: background
 * shape, select mode, title, source icon, image icon, remark line, money and color bar, then asset
 * text. Each step sets the visibility or content of the views it controls because a recycled
 * holder still carries the previous bill's state. The shorter bind overloads fill the missing
 * flags with false and end in the five-argument version.
 */
package com.brarara.qianji.ui.bill.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.vendor.DateUtils;
import app.device.vendor.DimenUtils;
import app.ui.dialog.CollectionUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.AppConfig;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.repeat.preview.RepeatCalculator;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.textview.MiddleLineTextView;

import java.util.Calendar;

public class BillItemViewHolder extends BaseViewHolder {

    View colorBar;
    public CheckBox checkBox;
    MiddleLineTextView titleView;
    TextView moneyView;
    TextView remarkView;
    TextView assetView;

    /**
     * Passed to Bill.getTitle to decide whether the title includes the date; the one-argument
     * constructor sets it to true.
     */
    private boolean withDate;
    private View assetLayout;
    private View imagesIcon;
    private ImageView repeatIcon;
    /**
     * Kept from construction so that updateAsset can change the asset layout's weight and width on
     * every bind.
     */
    private LinearLayout.LayoutParams assetParams;

    public BillItemViewHolder(View itemView) {
        this(itemView, true);
    }

    public BillItemViewHolder(View itemView, boolean showDate) {
        super(itemView);
        this.withDate = showDate;
        this.colorBar = fview(R.id.bill_item_color_bar);
        this.checkBox = fview(R.id.bill_item_multi_choose);
        this.titleView = fview(R.id.bill_item_title);
        this.repeatIcon = fview(R.id.bill_item_repeat_icon);
        this.remarkView = fview(R.id.bill_item_remark);
        this.imagesIcon = fview(R.id.bill_item_images_icon);
        this.assetLayout = fview(R.id.bill_item_asset_layout);
        this.assetParams = (LinearLayout.LayoutParams) this.assetLayout.getLayoutParams();
        this.moneyView = fview(R.id.bill_item_money);
        this.assetView = fview(R.id.bill_item_asset);
    }

    /**
     * The check box and the color bar never show together; select mode swaps one for the other.
     */
    private void setSelectMode(boolean isSelectMode) {
        if (isSelectMode) {
            this.checkBox.setVisibility(View.VISIBLE);
            this.colorBar.setVisibility(View.GONE);
        } else {
            this.checkBox.setVisibility(View.GONE);
            this.colorBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateImageIcon(Bill bill) {
        this.imagesIcon.setVisibility(CollectionUtils.notEmpty(bill.getImages()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Repeat-task bills win and return early. Otherwise a platform value of 121 gets the road
     * icon, and any other value hides the icon so a recycled row does not keep it.
     */
    private void updateRepeatIcon(Bill bill) {
        if (bill.isFromRepeatTask()) {
            repeatIcon.setVisibility(View.VISIBLE);
            repeatIcon.setImageResource(R.drawable.ic_repeat_red);
            return;
        }
        if (bill.getPlatform() == 121) {
            repeatIcon.setVisibility(View.VISIBLE);
            repeatIcon.setImageResource(R.drawable.ic_platform_road);
        } else {
            repeatIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Reimbursement is checked first, so a bill that is both reimbursement and income gets the
     * reimbursement bar. Income and spending swap the two income drawables when the red color mode
     * is on. Debt and loan bills both follow the income mapping, and any other bill gets the
     * expense drawable.
     */
    private void updateMoney(Bill bill) {
        int textColor = Bill.getMoneyColor(itemView.getContext(), bill);
        moneyView.setTextColor(textColor);

        if (bill.isBaoXiao()) {
            this.colorBar.setBackgroundResource(R.drawable.bill_item_baoxiao_color);
        } else if(bill.isAllIncome()){
            if(ThemeColors.isColorModeRed()) {
                colorBar.setBackgroundResource(R.drawable.bill_item_income_color_reverse);
            }else{
                colorBar.setBackgroundResource(R.drawable.bill_item_income_color);
            }
        }else if(bill.isAllSpend()){
            if(ThemeColors.isColorModeRed()) {
                colorBar.setBackgroundResource(R.drawable.bill_item_income_color);
            }else{
                colorBar.setBackgroundResource(R.drawable.bill_item_income_color_reverse);
            }
        }else if(bill.isZhaiwuDebt()){
            if(ThemeColors.isColorModeRed()) {
                colorBar.setBackgroundResource(R.drawable.bill_item_income_color_reverse);
            }else{
                colorBar.setBackgroundResource(R.drawable.bill_item_income_color);
            }
        }else if(bill.isZhaiwuLoan()){
            if(ThemeColors.isColorModeRed()) {
                colorBar.setBackgroundResource(R.drawable.bill_item_income_color_reverse);
            }else{
                colorBar.setBackgroundResource(R.drawable.bill_item_income_color);
            }
        }else {
            this.colorBar.setBackgroundResource(R.drawable.bill_item_expense_color);
        }
        moneyView.setText(bill.getMoneyStr());
    }

    /**
     * When a reimbursement bill has already been reimbursed, the title's middle line is set up
     * with the small text size and the title color. Otherwise line drawing is switched off, which
     * a recycled row needs.
     */
    private void updateTitle(Bill bill) {
        if (bill.isBaoXiao() && bill.hasBaoXiaoed()) {
            titleView.setParams(true, true, DimenUtils.getDimen(R.dimen.text_size_small), ThemeColors.getColorTextTitle(itemView.getContext()));
        } else {
            titleView.setDrawLine(false);
        }
        titleView.setText(bill.getTitle(withDate));
    }

    public void bind(Bill bill, boolean isSelectMode, boolean isLast, boolean showRemarkWhenHasDate) {
        bind(bill, isSelectMode, isLast, showRemarkWhenHasDate, false);
    }

    /**
     * Returns early on a null bill, then passes showRemarkWhenHasDate as false.
     */
    public void bind(Bill bill, boolean isSelectMode, boolean isLast) {
        if (bill == null) return;
        bind(bill, isSelectMode, isLast, false);
    }

    /**
     * Shortest form: isLast becomes false, so the remark line shows only the bill's remark and the
     * username.
     */
    public void bind(Bill bill, boolean isSelectMode) {
        bind(bill, isSelectMode, false);
    }

    /**
     * An empty description gives the asset layout no weight and a width that wraps its content. A
     * non-empty one sets width 0 and weight 1, so the layout takes the row's leftover width in the
     * LinearLayout.
     */
    private void updateAsset(Bill bill) {
        if (!AppConfig.showBillAsset()) {
            assetView.setVisibility(View.GONE);
            return;
        }

        String assetText = bill.getDescinfo();
        if (TextUtils.isEmpty(assetText)) {
            this.assetParams.weight = 0;
            this.assetParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            assetView.setVisibility(View.GONE);
        } else {
            this.assetParams.weight = 1;
            this.assetParams.width = 0;
            assetView.setVisibility(View.VISIBLE);
            assetView.setText(assetText);
        }
    }

    /**
     * Text is built in sb and then prefixed by the username. For a last row with
     * showRemarkWhenHasDate, sb gets the formatted date, a short weekday in parentheses when
     * isShrink is set, then a space and the remark. For example, date D, weekday W and remark
     * "lunch" give "D(W) lunch". Rows that are not last get only the remark.
     */
    private void updateRemark(Bill bill, boolean isLast, boolean showRemarkWhenHasDate, boolean isShrink) {
        StringBuilder sb = new StringBuilder();
        if (isLast) {
            if (showRemarkWhenHasDate) {
                // Multiplying by 1000L makes the product a long, so seconds become milliseconds
                // without int overflow.
                sb.append(DateUtils.formatDate(bill.timeInSec * 1000L));

                if (isShrink) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(bill.timeInSec * 1000L);
                    int weekday = calendar.get(Calendar.DAY_OF_WEEK);

                    sb.append("(");
                    sb.append(RepeatCalculator.INSTANCE.getShortWeeName(weekday));
                    sb.append(")");
                }

                String remark = bill.getRemark();
                if (!TextUtils.isEmpty(remark)) {
                    if (!TextUtils.isEmpty(sb)) sb.append(" ");
                    sb.append(remark);
                }

            } else {
                // Without showRemarkWhenHasDate, the bill supplies its remark and date as one
                // string.
                sb.append(bill.getRemarkWithDate());
            }
        } else {
            String remark = bill.getRemark();
            if (!TextUtils.isEmpty(remark)) {
                if (!TextUtils.isEmpty(sb)) sb.append(" ");
                sb.append(remark);
            }
        }
        String username = bill.getUsername();

        // The line is hidden only when both the built text and the username are empty; a username
        // alone is shown with the split-bill icon.
        if (TextUtils.isEmpty(sb)) {
            if (TextUtils.isEmpty(username)) {
                remarkView.setVisibility(View.GONE);
            } else {
                remarkView.setVisibility(View.VISIBLE);
                remarkView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_split_bill_splice,
                        0,
                        0,
                        0);
                remarkView.setText(username);
            }
        } else {
            remarkView.setVisibility(View.VISIBLE);
            // The left drawable is cleared explicitly because a recycled view may still hold the
            // icon from a bill that had a username. With a username the text becomes "username
            // text", for example "u lunch".
            if (TextUtils.isEmpty(username)) {
                remarkView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                remarkView.setText(sb);
            } else {
                remarkView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_split_bill_splice,
                        0,
                        0,
                        0);
                remarkView.setText(username + " " + sb);
            }
        }
    }

    public void bind(Bill bill, boolean isSelectMode, boolean isLast, boolean showRemarkWhenHasDate, boolean isShrink) {
        if (bill == null) return;

        // The rounded bottom comes from the bill's own isLastInGroup flag, not from the isLast
        // argument, which only affects the remark line.
        itemView.setBackgroundResource(bill.isLastInGroup ? R.drawable.white_bottom_round_bg : R.drawable.white_square_bg);

        setSelectMode(isSelectMode);
        updateTitle(bill);
        updateRepeatIcon(bill);
        updateImageIcon(bill);
        updateRemark(bill, isLast, showRemarkWhenHasDate, isShrink);
        updateMoney(bill);
        updateAsset(bill);
    }
}
