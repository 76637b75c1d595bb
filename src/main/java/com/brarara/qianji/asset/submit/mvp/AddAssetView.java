/*
 * Declares the add-asset view type, which inherits onEdit, showAssetType and submitAsset from
 * AssetSubmitView2 with AddAssetPresenter as its type argument.
 */
package com.brarara.qianji.asset.submit.mvp;

interface AddAssetView extends AssetSubmitView2<AddAssetPresenter> {
}
