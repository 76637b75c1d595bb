package com.brarara.qianji.db.dao.asset;

import com.brarara.qianji.db.dao.AssetAccountManager;

/**
 * The asset account store under the name the calendar uses.
 */
public class AssetDaoHelper extends AssetAccountManager {
}
