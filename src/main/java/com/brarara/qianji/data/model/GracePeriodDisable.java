/*
 * The only state is the asset id, so a stored row stands for exactly one account.
 */
package com.brarara.qianji.data.model;

/**
 * Marks one asset whose credit grace period is switched off; kept in "grace_period_disable" by
 * GracePeriodDisableDao.
 */
public class GracePeriodDisable {
    private long assetId;

    public GracePeriodDisable(long assetId) {
        this.assetId = assetId;
    }

    public long getAssetId() {
        return assetId;
    }

    public void setAssetId(long assetId) {
        this.assetId = assetId;
    }
}
