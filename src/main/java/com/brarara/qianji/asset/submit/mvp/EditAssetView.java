/*
 * Declares the edit-asset view type, which inherits the AssetSubmitView2 operations with
 * EditAssetPresenter as its type argument.
 */
package com.brarara.qianji.asset.submit.mvp;

interface EditAssetView extends AssetSubmitView2<EditAssetPresenter> {
}
