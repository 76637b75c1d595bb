/*
 * Reads one user's asset groups in sort order and rewrites their sort values from a list's order,
 * through the DAO the base cache holds.
 */
package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.data.bill.BaseDaoCache;
import com.brarara.qianji.data.model.AssetGroup;
import com.brarara.qianji.data.model.AssetGroupDao;
import com.brarara.qianji.data.model.AssetGroupDao.Properties;
import com.brarara.qianji.db.AppDatabase;

import java.util.List;

/**
 * The user's asset groups (table user_asset_group), in their sort order.
 */
public class AssetGroupDbHelper extends BaseDaoCache<AssetGroupDao, AssetGroup> {

    @Override
    public AssetGroupDao getDao() {
        return AppDatabase.getDaoSession().getAssetGroupDao();
    }

    @SuppressWarnings("unchecked")
    public List<AssetGroup> listAll(String userId) {
        return dao.queryBuilder().where(Properties.UserId.eq(userId)).orderAsc(Properties.Sort).list();
    }

    /**
     * Stores the list's order as each group's sort.
     */
    public void updateSort(List<AssetGroup> groups) {
        // Positions become sorts: [g1, g2, g3] get 0, 1, 2, whatever they held before; updateList
        // then writes them.
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setSort(i);
        }
        updateList(groups);
    }
}
