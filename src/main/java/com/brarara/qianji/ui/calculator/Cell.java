/*
 * Keypad cell that is either a digit or a symbol. When built with a button, it forwards that
 * button's clicks and itself to an OnCellClickListener. CalculatorView stores bare cells as input
 * and button-bound cells as its keys.
 */
package com.brarara.qianji.ui.calculator;

import android.view.View;

public class Cell {

  public interface OnCellClickListener {

    void onClicked(View v, Cell cell);
  }

  /**
   * type decides whether value or action is meaningful; action stays null for digits and value
   * stays 0 for symbols.
   */
  private static int TYPE_VALUE = 1;
  private static int TYPE_ACTION = 2;
  private String action;
  public int value;
  public int type = TYPE_VALUE;
  /**
   * Field initializers run before the constructor body, so this listener already exists when the
   * view-taking constructors install it on the button.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (cellListener != null) {
        cellListener.onClicked(v, Cell.this);
      }
    }
  };
  private View view;
  private OnCellClickListener cellListener;

  public static Cell newInstance(String s) {
    return new Cell(s);
  }

  public String getAction() {
    return action;
  }

  public int getValue() {
    return value;
  }

  public boolean isAction() {
    return type == TYPE_ACTION;
  }

  public boolean isValue() {
    return type == TYPE_VALUE;
  }

  @Override
  public String toString() {
    return "Cell{" + "value=" + value + ", action='" + action + '\'' + ", type=" + type + '}';
  }

  public Cell(int value) {
    this.value = value;
    this.type = TYPE_VALUE;
  }

  public Cell(String action) {
    this.type = TYPE_ACTION;
    this.action = action;
  }

  public Cell(int x, View view, OnCellClickListener l) {
    this.type = TYPE_VALUE;
    this.value = x;
    this.view = view;
    this.cellListener = l;
    if (this.view != null) {
      this.view.setOnClickListener(clickListener);
    }
  }

  public Cell(String action, View view, OnCellClickListener l) {
    this.type = TYPE_ACTION;
    this.action = action;
    this.view = view;
    this.cellListener = l;
    if (this.view != null) {
      this.view.setOnClickListener(clickListener);
    }
  }
}
