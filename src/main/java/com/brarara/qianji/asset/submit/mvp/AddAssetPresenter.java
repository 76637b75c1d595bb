/*
 * Declares the add-asset presenter type as an AssetSubmitView parameterized by AddAssetView.
 */
package com.brarara.qianji.asset.submit.mvp;

interface AddAssetPresenter extends AssetSubmitView<AddAssetView> {
}
