/*
 * Account row holder that adds nothing to AssetAccountHolder; the list adapter creates it for
 * plain account layouts.
 */
package com.brarara.qianji.asset.holder;

import android.view.View;

public  final class AssetAccountSimpleHolder extends AssetAccountHolder {

    public AssetAccountSimpleHolder(View view, DragCallback dragCallback) {
        super(view, dragCallback);
    }
}
