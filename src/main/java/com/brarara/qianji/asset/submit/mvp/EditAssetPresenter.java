/*
 * Declares the edit-asset presenter type as an AssetSubmitView parameterized by EditAssetView.
 */
package com.brarara.qianji.asset.submit.mvp;

interface EditAssetPresenter extends AssetSubmitView<EditAssetView> {
}
