/*
 * Base for header items whose view is inflated from the layout id a subclass returns. An optional
 * AssetProvider supplies the account to show.
 */
package com.brarara.qianji.assetlist;

import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.data.model.AssetAccount;
import com.gartedor.easyandroid.ui.pulltorefresh.header.HeaderView;

public abstract class BaseAssetItem implements HeaderView {

  private final AssetProvider assetProvider;

  public BaseAssetItem(AssetProvider assetProvider) {
    this.assetProvider = assetProvider;
  }

  /**
   * Leaves the provider null, so getAssetProvider() can return null.
   */
  public BaseAssetItem() {
    this(null);
  }

  /**
   * The viewType argument is ignored; getViewType() alone decides the layout.
   */
  @Override
  public final View getItemView(ViewGroup parent, int viewType) {
    return ViewAnimUtils.inflateForHolder(parent, getViewType());
  }

  public abstract int getViewType();

  protected final AssetProvider getAssetProvider() {
    return assetProvider;
  }

  public interface AssetProvider {
    AssetAccount getAsset();
  }
}
