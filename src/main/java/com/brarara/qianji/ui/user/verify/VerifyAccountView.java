/*
 * Uses BaseVerifyView unchanged, adding no behavior of its own.
 */
package com.brarara.qianji.ui.user.verify;

public class VerifyAccountView extends BaseVerifyView {

}
