package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.data.bill.BaseDaoCache;

import org.greenrobot.greendao.AbstractDao;

/**
 * The DAO cache base under the name the saving plan screens use.
 */
public abstract class BaseDbHelper<T extends AbstractDao, D> extends BaseDaoCache<T, D> {
}
