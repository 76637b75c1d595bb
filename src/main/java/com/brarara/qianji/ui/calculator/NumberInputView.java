/*
 * An amount keypad. Digit, dot and minus buttons feed one shared keyClickListener, which checks
 * each press and appends CalculatorKey entries to the expression list. Clear, delete and OK are
 * wired separately in bindViews. After each accepted change, notifyValueChanged rebuilds the
 * display text from expression, computes the value with calculateValue and passes both to the
 * OnCalculatorListener. Minus is kept as a sign entry at the head of the expression rather than as
 * an operator, and getMoney and notifyValueChanged apply it by negating the unsigned sum. Buttons
 * exist only after onFinishInflate runs bindViews, and when a listener is set every press first
 * goes to onBeforeActionClicked, which can consume it.
 */
package com.brarara.qianji.ui.calculator;

import androidx.constraintlayout.widget.ConstraintLayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import b.i.a.h.g;
import b.k.b.c.d_2;

import com.brarara.qianji.R;
import com.brarara.qianji.helper.ClickFeedback;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 数字输入框
 */
public class NumberInputView extends ConstraintLayout {

    /**
     * 计算器事件
     */
    private OnCalculatorListener listener;

    /**
     * 是否允许“负数”
     */
    private boolean fuHaoEnabled = true;

    /**
     * None of the constructors binds the buttons; that happens in onFinishInflate, so a view built
     * in code without inflated children keeps every button field null.
     */
    public NumberInputView(Context context) {
        super(context);
    }

    public NumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * onBeforeActionClicked can swallow any key, including the synthetic C, DEL and OK keys;
     * onValue receives the signed value and the text; onSave fires from the OK button.
     */
    public interface OnCalculatorListener {
        /**
         * 事件点击前的回调
         *
         * @return true 表示自行处理，不继续执行事件
         */
        boolean onBeforeActionClicked(CalculatorKey key);

        /**
         * 事件点击后的回调：执行完所有的计算/运算符事件后，输出真实数字和表达式文本
         */
        void onValue(double value, String expression);

        /**
         * “OK”按钮点击后的回调
         */
        void onSave();
    }

    public void setOnCalculatorListener(OnCalculatorListener o) {
        this.listener = o;
    }

    /**
     * 添加负号
     */
    public void addFuhao() {
        // Simulates a tap, so the sign goes through the button's click handling and its checks
        // rather than editing expression directly; minusButton is set only in bindViews, so the
        // view must be inflated first.
        minusButton.performClick();
    }

    /**
     * Only blocks the minus key; setMoney with a negative value still puts a sign entry into the
     * expression.
     */
    public void setEnableFuHao(boolean enable) {
        this.fuHaoEnabled = enable;
    }

    /**
     * “OK”按钮
     */
    public View getBtnSave() {
        return saveButton;
    }

    /**
     * 获取/设置最后的输入
     */
    public double getMoney() {
        // calculateValue returns the unsigned sum, and a minus entry anywhere flips it, e.g. [—,
        // 5] gives -5.0.
        double value = calculateValue();
        for (CalculatorKey item : expression) {
            if (item.isAction() && isMinusKey(item)) {
                return 0 - value;
            }
        }
        return value;
    }

    public void setMoney(double value) {
        // Rebuilds the expression but does not call notifyValueChanged, so the listener hears
        // nothing until the next key.
        setValueFromDouble(value);
    }

    private View zeroButton;
    private View oneButton;
    private View twoButton;
    private View threeButton;
    private View fourButton;
    private View fiveButton;
    private View sixButton;
    private View sevenButton;
    private View eightButton;
    private View nineButton;
    private View deleteButton;
    private View clearButton;
    private View dotButton;
    private View saveButton;
    private View minusButton;

    /**
     * Key objects built in bindViews for the digit, dot and minus buttons.
     */
    private ArrayList<CalculatorKey> keys = null;
    /**
     * Entered keys in order: digits, '.', '+' and a minus sign that keyClickListener keeps at
     * index 0; keyClickListener caps it at 14 entries.
     */
    private ArrayList<CalculatorKey> expression = new ArrayList<>();

    private final CalculatorKey.OnKeyClickListener keyClickListener = new CalculatorKey.OnKeyClickListener() {
        @Override
        public void onClicked(View v, CalculatorKey key) {
            if (key == null) {
                return;
            }

            // A listener returning true takes over the key, which skips the click feedback and any
            // change to the expression.
            if (listener != null && listener.onBeforeActionClicked(key)) {
                //listener处理本次事件。。。
                return;
            }

            ClickFeedback.INSTANCE.clickCalculator(v);

            //表达式最多14个按键
            if (expression.size() >= 14) {
                // With 14 entries stored, any further key, minus and dot included, is dropped
                // after the g.a().b call with the money_too_big string.
                g.a().b(R.string.money_too_big);
                return;
            }


            // Non-minus operators return at the next check when tail is null, so the tail.isValue
            // call further down never sees null.
            CalculatorKey tail = expression.isEmpty() ? null : expression.get(expression.size() - 1);

            //输入运算符
            if (key.isAction()) {
                //第一个一定是数字（除非是负号“-”）
                if (!isMinusKey(key) &&
                        (tail == null || tail.isAction())) {
                    // Dot and '+' need a digit right before them, so '.', '5+.' or '5++' are
                    // rejected; only minus may start the expression.
                    return;
                }

                boolean addAction = true;
                //合法的运算符
                if (isMinusKey(key)) {
                    //表达式中不允许出现“负号”
                    if (!fuHaoEnabled) {
                        return;
                    } else if (expression.contains(key)) {
                        // If this key is already in the expression, nothing changes, but
                        // notifyValueChanged still runs.
                        addAction = false;
                    } else {
                        //负号放在表达式开头
                        expression.add(0, key);
                        // The sign goes in front whenever it is pressed, so '12' then minus gives
                        // [—, 1, 2].
                        addAction = false;
                    }
                } else if (isDotKey(key)) {
                    //检查本个数字里是否已经有“.”了
                    int pos = expression.size() - 1;
                    // Walks back over the current number's digits until the first action. A '.'
                    // means this number already has a decimal point; any other action ends the
                    // number.
                    while (pos >= 0) {
                        CalculatorKey item = expression.get(pos);
                        if (item.isAction()) {
                            if (isDotKey(item)) {
                                //本个数字已有“.”
                                return;
                            }
                            break;
                        }
                        --pos;
                    }
                } else if (isPlusKey(key) && tail.isValue()) {
                    //判断表达式中是否有运算符了
                    boolean hasAction = false;
                    for (CalculatorKey item : expression) {
                        if (item.isAction() && !isDotKey(item)) {
                            hasAction = true;
                            break;
                        }
                    }
                    // A '+' after an existing operator first folds the expression into its sum, so
                    // 1+2 then '+' becomes [3, ., 0] before the new '+' is appended. The listener
                    // is then notified twice.
                    if (hasAction) {
                        //执行此次运算
                        calculateAndApply();
                    }
                }
                if (addAction) {
                    expression.add(key);
                }
            } else {
                //数字键，最多允许2位小数
                int pos = expression.size() - 1;
                // Limits decimals to two. maxPos is the last index, and a dot at least two places
                // before it means two decimal digits exist: in [1, ., 2, 5] the dot is at 1 and
                // maxPos is 3, so 3-1=2 and the next digit is refused.
                int maxPos = pos;
                while (pos >= 0) {
                    CalculatorKey item = expression.get(pos);
                    if (item.isAction()) {
                        if (isDotKey(item)) {
                            if (maxPos - pos >= 2) {
                                return;
                            }
                        } else {
                            // A non-dot action ends the current number, so digits before a '+'
                            // never count toward the limit.
                            break;
                        }
                    }
                    --pos;
                }
                expression.add(key);
            }
            // Reached for every accepted digit or operator, and also for a repeated minus that
            // changed nothing.
            notifyValueChanged();
        }
    };

    /**
     * 是负号
     */
    private boolean isMinusKey(CalculatorKey key) {
        // The minus action text is the '—' character, not ASCII '-'; setValueFromDouble maps '-'
        // to it.
        return TextUtils.equals(key.getAction(), "—");
    }

    /**
     * 是dot
     */
    private boolean isDotKey(CalculatorKey key) {
        return TextUtils.equals(key.getAction(), ".");
    }

    /**
     * 是+
     */
    private boolean isPlusKey(CalculatorKey key) {
        return TextUtils.equals(key.getAction(), "+");
    }

    /**
     * 根据表达式计算结果
     */
    private double calculateValue() {
        if (expression.isEmpty()) {
            return 0.0D;
        }


        //记录各个数字(因为可能有“.”的小数,所以每个数是用各个数字拼接来计算出来的,计算后再记录到数字列表)
        ArrayList<Double> values = new ArrayList<>();

        //记录数字是否是小数
        boolean isDotNumber = false;
        //记录dot出现的位置
        int dotIndex = -1;
        //记录数字总值
        double number = 0D;


        // Splits the expression into numbers at every action other than '.'. A leading '—' only
        // pushes a 0 and '+' separates the addends, so the result is the unsigned sum.
        for (int i = 0; i < expression.size(); i++) {
            CalculatorKey key = expression.get(i);
            if (!key.isAction()) {
                if (isDotNumber && dotIndex >= 0) {
                    //小数位：除以10的(距dot的位数)次方
                    int size = i - dotIndex;
                    // x is 10 raised to the digit's distance from the dot: the first decimal digit
                    // is divided by 10, the second by 100.
                    double x = 10;
                    for (int j = 1; j < size; j++) {
                        x *= 10;
                    }
                    number = d_2.plus(number, d_2.div(key.value, x));
                } else {
                    number = d_2.plus(d_2.multiply(number, 10), key.value);
                }
            } else {
                if (isDotKey(key)) {
                    //如果是对应的“.”，应该记录下来此时匹配到的“小数”的位数
                    isDotNumber = true;
                    dotIndex = i;
                } else {
                    values.add(number);
                    number = 0D;
                    isDotNumber = false;
                    dotIndex = -1;
                }
            }
        }
        // Only a positive trailing number is kept; a trailing 0, or an expression ending in an
        // operator, adds nothing and leaves the sum unchanged.
        if (number > 0) {
            values.add(number);
        }

        BigDecimal sum = new BigDecimal(0D);
        for (int i = 0; i < values.size(); i++) {
            // Each part goes through Double.toString into BigDecimal, so the addition works on the
            // decimal text: 0.1 and 0.2 sum to 0.3.
            BigDecimal item = new BigDecimal(Double.toString(values.get(i)));
            sum = sum.add(item);
        }
        return sum.doubleValue();
    }

    /**
     * 通过小数重置表达式
     */
    private void setValueFromDouble(double value) {
        expression.clear();
        // String.valueOf gives forms such as '-12.5' or '3.0', so whole numbers come back with a
        // '.' and '0'. Characters other than '-', digits and '.' are skipped.
        String str = String.valueOf(value);
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c == '-') {
                    expression.add(new CalculatorKey("—"));
                } else if (c >= '0' && c <= '9') {
                    expression.add(new CalculatorKey(Integer.parseInt(String.valueOf(c))));
                } else if (c == '.') {
                    expression.add(new CalculatorKey("."));
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation finishes, so all button fields and handlers are
        // set here.
        bindViews();
    }

    private void bindViews() {
        zeroButton = findViewById(R.id.tv_cal_num_0);
        oneButton = findViewById(R.id.tv_cal_num_1);
        twoButton = findViewById(R.id.tv_cal_num_2);
        threeButton = findViewById(R.id.tv_cal_num_3);
        fourButton = findViewById(R.id.tv_cal_num_4);
        fiveButton = findViewById(R.id.tv_cal_num_5);
        sixButton = findViewById(R.id.tv_cal_num_6);
        sevenButton = findViewById(R.id.tv_cal_num_7);
        eightButton = findViewById(R.id.tv_cal_num_8);
        nineButton = findViewById(R.id.tv_cal_num_9);
        deleteButton = findViewById(R.id.iv_cal_delete);
        clearButton = findViewById(R.id.tv_cal_clear);
        minusButton = findViewById(R.id.tv_cal_minus);
        dotButton = findViewById(R.id.tv_cal_dot);

        // Each CalculatorKey receives keyClickListener, so all these buttons share that one
        // handler.
        keys = new ArrayList<>();
        keys.add(new CalculatorKey(1, oneButton, keyClickListener));
        keys.add(new CalculatorKey(2, twoButton, keyClickListener));
        keys.add(new CalculatorKey(3, threeButton, keyClickListener));
        keys.add(new CalculatorKey(4, fourButton, keyClickListener));
        keys.add(new CalculatorKey(5, fiveButton, keyClickListener));
        keys.add(new CalculatorKey(6, sixButton, keyClickListener));
        keys.add(new CalculatorKey(".", dotButton, keyClickListener));
        keys.add(new CalculatorKey("—", minusButton, keyClickListener));

        keys.add(new CalculatorKey(7, sevenButton, keyClickListener));
        keys.add(new CalculatorKey(8, eightButton, keyClickListener));
        keys.add(new CalculatorKey(9, nineButton, keyClickListener));
        keys.add(new CalculatorKey(0, zeroButton, keyClickListener));

        clearButton.setOnClickListener(view -> {
            if (listener != null && listener.onBeforeActionClicked(CalculatorKey.newInstance("C"))) {
                return;
            }
            // Clearing an already empty expression gives no feedback and no callback.
            if (expression.isEmpty()) {
                return;
            }
            ClickFeedback.INSTANCE.clickCalculator(view);
            expression.clear();
            notifyValueChanged();
        });

        deleteButton.setOnClickListener(view -> {
            if (listener != null && listener.onBeforeActionClicked(CalculatorKey.newInstance("DEL"))) {
                return;
            }

            if (expression.isEmpty()) {
                return;
            }
            ClickFeedback.INSTANCE.clickCalculator(view);

            // Removes only the last entry, so the leading minus sign goes only when it is the sole
            // entry left.
            expression.remove(expression.size() - 1);
            notifyValueChanged();
        });

        saveButton = findViewById(R.id.tv_cal_execute);
        // OK does not look at the expression, so onSave can fire with nothing entered.
        saveButton.setOnClickListener(view -> {
            if (listener != null && listener.onBeforeActionClicked(CalculatorKey.newInstance("OK"))) {
                return;
            }

            ClickFeedback.INSTANCE.clickCalculator(view);
            if (listener != null) {
                listener.onSave();
            }
        });
    }

    /**
     * 计算表达式结果并通知外部 & 刷新
     */
    private void calculateAndApply() {
        // Replaces the whole expression with the computed value's digits, e.g. [1, +, 2] becomes
        // [3, ., 0], then tells the listener.
        double v = calculateValue();
        setValueFromDouble(v);
        notifyValueChanged();
    }

    /**
     * 触发监听器，输出计算的值和表达式文本
     */
    private void notifyValueChanged() {
        // Without a listener nothing is built; the expression itself has already been updated by
        // the caller.
        if (listener == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        //是否包含负号
        boolean onlyHasMinus = false;
        if (!expression.isEmpty()) {
            for (CalculatorKey item : expression) {
                if (item.isAction()) {
                    if (isMinusKey(item)) {
                        onlyHasMinus = true;
                    }
                    sb.append(item.getAction());
                } else {
                    sb.append(item.value);
                }
            }
        } else {
            // An empty expression shows '0.0' as its text.
            sb.append("0.0");
        }

        double value = calculateValue();
        // With a minus entry and a zero value, as for '—' alone or '—0', the text becomes just
        // '—'. Otherwise the value is negated, e.g. [—, 5] reports -5.0.
        if (onlyHasMinus) {
            if (value == 0D) {
                //表达式确实只有一个负号，不用计算
                sb = new StringBuilder("—");
            } else {
                //表达式有数字和负号
                value = 0 - value;
            }
        }

        listener.onValue(expression.isEmpty() ? 0D : value, sb.toString());
    }

}
