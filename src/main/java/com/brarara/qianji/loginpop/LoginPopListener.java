/*
 * Reports the prompt's cancel and confirm presses to its owner.
 */
package com.brarara.qianji.loginpop;

public interface LoginPopListener {

  void onCancel();

  void onConfirm();

}
