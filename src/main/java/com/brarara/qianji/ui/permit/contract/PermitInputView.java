/*
 * Controls for a code keypad: reading and clearing input, showing or hiding it, signalling a wrong
 * entry and toggling the forgot link.
 */
package com.brarara.qianji.ui.permit.contract;

public interface PermitInputView {
    void clear();

    CharSequence getInput();

    void hide();

    void onWrong();

    void show();

    void showForget(boolean show);
}
