/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth:qqopensdk, served by no registry): see
 * Tencent. What a QQ sign-in reports back to.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
