/*
 * Keypad view that turns presses on its digit, dot, plus and minus buttons into a list of input
 * cells. It evaluates that list as a left-to-right sum that never goes below zero, and reports the
 * amount and the typed text to an OnCalculatorListener. onFinishInflate looks up the buttons and
 * wraps each key in a Cell whose clicks reach cellClickListener; Delete, Continue and Save get
 * their own handlers. The listener can veto edits through onBeforeActionClicked and veto saving
 * through onBeforeSaveClicked.
 */
package com.brarara.qianji.ui.calculator;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import app.device.vendor.ToastUtils;
import app.ui.dialog.ArithUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.helper.ClickFeedback;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CalculatorView extends GridLayout {

  /**
   * Largest digit count of the evaluated amount, as measured by ArithUtils.getLengthOfNumber;
   * Continue and Save stop above it.
   */
  public static final int MAX_FINAL_MONEY_LENGTH = 11;
  /**
   * Cap on digits and symbols together in inputCells; a press at the cap only shows a toast.
   */
  public static final int MAX_INPUT_COUNT = 21;
  private View btnZero;
  private View btnOne;
  private View btnTwo;
  private View btnThree;
  private View btnFour;
  private View btnFive;
  private View btnSix;
  private View btnSeven;
  private View btnEight;
  private View btnNine;
  private View btnDelete;
  private View btnContinue;
  private View btnPlus;
  private View btnMinus;
  private View btnDot;
  private View btnSave;
  private ArrayList<Cell> cells = null;
  /**
   * The typed expression in order: value cells hold one digit and action cells hold ".", "+" or
   * "-". The click rules allow at most two decimals and one dot per number, and never two symbols
   * in a row.
   */
  private ArrayList<Cell> inputCells = new ArrayList<>();
  /**
   * Plays feedback, lets the listener veto, enforces MAX_INPUT_COUNT, applies the digit or symbol
   * rules below, then notifies.
   */
  private final Cell.OnCellClickListener cellClickListener = new Cell.OnCellClickListener() {
    @Override
    public void onClicked(View v, Cell cell) {
      if (cell == null) {
        return;
      }
      ClickFeedback.INSTANCE.clickCalculator(v);

      if (calculatorListener != null) {
        if (calculatorListener.onBeforeActionClicked()) {
          return;
        }
      }

      if (inputCells.size() >= MAX_INPUT_COUNT) {
        ToastUtils.getInstance().showToast(R.string.max_input_count);
        return;
      }

      Cell lastCell = null;
      if (!inputCells.isEmpty()) {
        lastCell = inputCells.get(inputCells.size() - 1);
      }
      if (!cell.isAction()) {
        //检测在小数点后面，有几个数字
        //已有2位小数，不允许继续输入
        int j = inputCells.size() - 1;
        // Walks back over trailing digits to the nearest symbol; if it is a dot, j - i counts the
        // decimals. For cells 3 . 5 0, j=3 and the dot is at i=1, so dotCount=2 and a third
        // decimal is dropped.
        for (int i = j; i >= 0; i--) {
          Cell inputted = inputCells.get(i);
          if (!inputted.isAction()) {
            continue;
          }
          if (isDotAction(inputted)) {
            int dotCount = j - i;
            if (dotCount >= 2) {
              return;
            }
          } else {
            break;
          }
        }

        inputCells.add(cell);
      } else {
        // On empty input only a dot is accepted, stored as "0."; a leading plus or minus is
        // ignored.
        if (lastCell == null) {
          //开始就输入了点
          if (isDotAction(cell)) {
            inputCells.add(new Cell(0));
            inputCells.add(new Cell("."));
          } else {
            return;
          }
        } else {
          if (lastCell.isAction()) {
            return;
          }
          if (isDotAction(cell)) {
            //同一个数字中不能输入两个点
            int i = inputCells.size() - 1;
            while (i >= 0) {
              Cell x = inputCells.get(i);
              if (!x.isAction()) {
                i--;
                continue;
              }
              if (isDotAction(x)) {
                return;
              }
              break;
            }
            inputCells.add(cell);
          } else if (isPlusAction(cell) || isMinusAction(cell)) {
            if (lastCell.isValue()) {
              //检查是否已有 + - 符号
              //如果已有，则先算出结果
              boolean hasActionChar = false;
              // An earlier plus or minus means two terms already exist, so applyResult collapses
              // them first and only one operator is ever pending. For 5-3 followed by +, the cells
              // become the result 2 and + is appended. If the result is not above zero, the new
              // symbol is dropped.
              for (Cell x : inputCells) {
                if (x.isAction() && !isDotAction(x)) {
                  hasActionChar = true;
                  break;
                }
              }
              if (hasActionChar) {
                //结果大于0才能继续输入符号
                double result = applyResult();
                if (result > 0) {
                  inputCells.add(cell);
                }
              } else {
                inputCells.add(cell);
              }
            }
          } else {
            // Other symbols are appended only after a digit greater than zero.
            if (lastCell.isValue() && lastCell.value > 0) {
              inputCells.add(cell);
            }
          }
        }
      }

      notifyValueChanged();
    }
  };
  private OnCalculatorListener calculatorListener;

  public CalculatorView(Context context) {
    super(context);
  }

  public CalculatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CalculatorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public View getBtnSave() {
    return btnSave;
  }

  private boolean isPlusAction(Cell cell) {
    return TextUtils.equals(cell.getAction(), "+");
  }

  private boolean isMinusAction(Cell cell) {
    return TextUtils.equals(cell.getAction(), "-");
  }

  private boolean isDotAction(Cell cell) {
    return TextUtils.equals(cell.getAction(), ".");
  }

  private boolean isMoneyValid() {
    double money = getMoney();
    int len = ArithUtils.getLengthOfNumber(money);
    return len <= MAX_FINAL_MONEY_LENGTH;
  }

  /**
   * Replaces the cells with the money-formatted result and notifies. It returns the unformatted
   * double, which the plus/minus rule compares with zero.
   */
  private double applyResult() {
    double result = evaluate();
    String moneyText = ArithUtils.parseMoneyDouble(result);
    fillFromText(moneyText);
    notifyValueChanged();
    return result;
  }

  /**
   * Each digit becomes a value cell and each '.' a dot cell; other characters are skipped. "0" or
   * empty text leaves the list empty, which evaluates to 0.
   */
  private void fillFromText(String moneyText) {
    inputCells.clear();
    if (TextUtils.equals("0", moneyText) || TextUtils.isEmpty(moneyText)) {
      return;
    }

    for (int i = 0; i < moneyText.length(); i++) {
      char c = moneyText.charAt(i);
      if (c <= '9' && c >= '0') {
        inputCells.add(new Cell(Integer.parseInt(String.valueOf(c))));
      } else if (c == '.') {
        inputCells.add(new Cell("."));
      }
    }
  }

  public double getMoney() {
    return evaluate();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    bindViews();
  }

  /**
   * Valid only after onFinishInflate has bound btnContinue.
   */
  public void setContinueEnable(boolean enable) {
    this.btnContinue.setEnabled(enable);
  }

  /**
   * Replaces the input without calling the listener, so onValue does not fire.
   */
  public void setMoney(double money) {
    String moneyText = ArithUtils.parseMoneyDouble(money);
    fillFromText(moneyText);
  }

  public void setOnCalculatorListener(OnCalculatorListener listener) {
    this.calculatorListener = listener;
  }

  /**
   * Splits the cells into Terms, each number paired with the symbol typed after it, then folds
   * them left to right with BigDecimal. For 1 2 . 5 + 3 this gives Term(12.5,"+") and
   * Term(3,null), so the result is 12.5 + 3 = 15.5.
   */
  private Double evaluate() {
    if (inputCells.isEmpty()) {
      return 0d;
    }

    ArrayList<Term> terms = new ArrayList<>();
    double x = 0d;

    boolean isDotAction = false;
    int dotIndex = -1;
    for (int i = 0; i < inputCells.size(); i++) {
      Cell cell = inputCells.get(i);
      if (cell.isAction()) {
        if (isDotAction(cell)) {
          isDotAction = true;
          dotIndex = i;
          continue;
        }

        terms.add(new Term(x, cell.getAction()));
        x = 0d;
        isDotAction = false;
        dotIndex = -1;
        continue;
      }

      if (!isDotAction || dotIndex < 0) {
        x = ArithUtils.plus(ArithUtils.multiply(x, 10), cell.value);
      } else {
        // After a dot, a digit is divided by 10 to the power of its distance from the dot: in
        // ".05" the 5 has dotCount 2 and weight 100, adding 0.05.
        int dotCount = i - dotIndex;
        double weight = 10;
        for (int w = 1; w < dotCount; w++) {
          weight *= 10;
        }
        x = ArithUtils.plus(x, ArithUtils.div(cell.value, weight));
      }
    }

    // Only a positive trailing number becomes a term. With a dangling symbol, as in "12+", the
    // plus is never applied and the result is 12.
    if (x > 0) {
      terms.add(new Term(x, null));
    }

    //start calculate
    Term prevTerm = null;
    BigDecimal result = new BigDecimal(0d);
    for (int i = 0; i < terms.size(); i++) {
      Term term = terms.get(i);
      if (prevTerm == null) {
        // The first term seeds the result. Every term goes through Double.toString so the decimal
        // is read as displayed, e.g. 0.1 and not its binary expansion.
        result = new BigDecimal(Double.toString(term.value.doubleValue()));
      } else {
        // A term is applied with the previous term's symbol, since each Term's action sits after
        // its own value.
        if (TextUtils.equals(prevTerm.action, "+")) {
          result = result.add(new BigDecimal(Double.toString(term.value.doubleValue())));
        } else if (TextUtils.equals(prevTerm.action, "-")) {
          result = result.subtract(new BigDecimal(Double.toString(term.value.doubleValue())));
        }
      }
      prevTerm = term;
    }

    double r = result.doubleValue();

    // A negative result is reported as 0, so 3-5 gives 0.
    if (r < 0) {
      r = 0d;
    }
    return r;
  }

  /**
   * Every id below must exist in the inflated layout. Each Cell built with a view routes that
   * button's clicks to cellClickListener.
   */
  private void bindViews() {
    btnZero = findViewById(R.id.zeroView);
    btnOne = findViewById(R.id.oneView);
    btnTwo = findViewById(R.id.twoView);
    btnThree = findViewById(R.id.threeView);
    btnFour = findViewById(R.id.fourView);
    btnFive = findViewById(R.id.fiveView);
    btnSix = findViewById(R.id.sixView);
    btnSeven = findViewById(R.id.sevenView);
    btnEight = findViewById(R.id.eightView);
    btnNine = findViewById(R.id.nineView);
    btnDelete = findViewById(R.id.deleteView);
    btnContinue = findViewById(R.id.continueView);
    btnPlus = findViewById(R.id.plusView);
    btnMinus = findViewById(R.id.minusView);
    btnDot = findViewById(R.id.dotView);

    cells = new ArrayList<>();
    cells.add(new Cell(1, btnOne, cellClickListener));
    cells.add(new Cell(2, btnTwo, cellClickListener));
    cells.add(new Cell(3, btnThree, cellClickListener));
    cells.add(new Cell(4, btnFour, cellClickListener));
    cells.add(new Cell(5, btnFive, cellClickListener));
    cells.add(new Cell(6, btnSix, cellClickListener));

    cells.add(new Cell(".", btnDot, cellClickListener));
    cells.add(new Cell("-", btnMinus, cellClickListener));
    cells.add(new Cell("+", btnPlus, cellClickListener));

    cells.add(new Cell(7, btnSeven, cellClickListener));
    cells.add(new Cell(8, btnEight, cellClickListener));
    cells.add(new Cell(9, btnNine, cellClickListener));
    cells.add(new Cell(0, btnZero, cellClickListener));

    // Removes the last cell; on empty input it returns before any feedback plays.
    btnDelete.setOnClickListener(v -> {
      if (calculatorListener != null) {
        if (calculatorListener.onBeforeActionClicked()) {
          return;
        }
      }

      if (inputCells.isEmpty()) {
        return;
      }
      ClickFeedback.INSTANCE.clickCalculator(v);

      inputCells.remove(inputCells.size() - 1);
      notifyValueChanged();
    });

    // Clears all input; every path returns true, so the long press is consumed.
    btnDelete.setOnLongClickListener(v -> {
      if (calculatorListener != null) {
        if (calculatorListener.onBeforeActionClicked()) {
          return true;
        }
      }
      if (inputCells.isEmpty()) {
        return true;
      }

      ClickFeedback.INSTANCE.clickCalculator(v);
      inputCells.clear();
      notifyValueChanged();
      return true;
    });

    // Uses the same length check, but ignores the result of onBeforeActionClicked, so that call
    // cannot block onContinue.
    btnContinue.setOnClickListener(v -> {
      if (!isMoneyValid()) {
        ToastUtils.getInstance().showToast(R.string.max_input_count);
        return;
      }
      if (calculatorListener != null) {
        calculatorListener.onBeforeActionClicked();
      }
      ClickFeedback.INSTANCE.clickCalculator(v);
      if (calculatorListener != null) {
        calculatorListener.onContinue();
      }
    });

    btnSave = findViewById(R.id.saveView);
    btnSave.setOnClickListener(v -> {
      if (!isMoneyValid()) {
        ToastUtils.getInstance().showToast(R.string.max_input_count);
        return;
      }
      ClickFeedback.INSTANCE.clickCalculator(v);
      if (calculatorListener != null) {
        // Returning true from onBeforeSaveClicked cancels onSave, after feedback has already
        // played.
        if (calculatorListener.onBeforeSaveClicked()) {
          return;
        }
      }
      if (calculatorListener != null) {
        calculatorListener.onSave();
      }
    });
  }

  /**
   * The expression text joins each cell's symbol or digit, e.g. "12.5+3". Nothing is built when no
   * listener is set.
   */
  private void notifyValueChanged() {
    if (calculatorListener != null) {
      StringBuilder inputs = new StringBuilder();
      for (Cell cell : inputCells) {
        if (cell.isAction()) {
          inputs.append(cell.getAction());
        } else {
          inputs.append(cell.value);
        }
      }
      calculatorListener.onValue(inputCells.isEmpty() ? 0 : evaluate(), inputs.toString());
    }
  }

  public interface OnCalculatorListener {

    void onValue(double money, String expression);

    void onContinue();

    void onSave();

    boolean onBeforeSaveClicked();

    boolean onBeforeActionClicked();
  }

  /**
   * One parsed number and the symbol typed after it; action is null for the last number.
   */
  private class Term {

    public String action;
    public Double value;

    public Term(Double value, String action) {
      this.value = value;
      this.action = action;
    }
  }
}
