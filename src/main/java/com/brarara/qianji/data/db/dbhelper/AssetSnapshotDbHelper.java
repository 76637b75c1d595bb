/*
 * Keeps server-sent balance snapshots. The replace methods delete a user's rows (all of them, or
 * one account's time range) and then insert the new list in one transaction. Reads return one
 * account's range, oldest first.
 */
package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.data.bill.BaseDaoCache;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetSnapshot;
import com.brarara.qianji.data.model.AssetSnapshotDao;
import com.brarara.qianji.data.model.AssetSnapshotDao.Properties;
import com.brarara.qianji.db.AppDatabase;

import java.util.Collection;
import java.util.List;

/**
 * The balance snapshots of the asset record screens, as the server last sent them.
 */
public class AssetSnapshotDbHelper extends BaseDaoCache<AssetSnapshotDao, AssetSnapshot> {

    @Override
    public AssetSnapshotDao getDao() {
        return AppDatabase.getDaoSession().getAssetSnapshotDao();
    }

    /**
     * Replaces every snapshot of the user.
     */
    public void replaceAllForUser(String userId, List<AssetSnapshot> list) {
        // The delete leaves cached entities attached, so detachAll follows; without it, later
        // loads could return deleted snapshots from the cache.
        dao.queryBuilder().where(Properties.Userid.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
        // A null or empty list just clears the user's snapshots.
        if (list != null && !list.isEmpty()) {
            dao.insertOrReplaceInTx(list);
        }
    }

    /**
     * Replaces the account's snapshots from startInSec to endInSec.
     */
    public void saveSnapList(String userId, AssetAccount asset, long startInSec, long endInSec, List<AssetSnapshot> list) {
        // between includes both ends, and snapshots outside the range stay. The new rows are
        // inserted as given, without checking that they fall inside the range.
        dao.queryBuilder().where(Properties.Userid.eq(userId), Properties.AssetId.eq(asset.getId()),
                Properties.TimeInSec.between(startInSec, endInSec)).buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
        if (list != null && !list.isEmpty()) {
            dao.insertOrReplaceInTx(list);
        }
    }

    /**
     * The account's snapshots from startInSec to endInSec, oldest first.
     */
    public List<AssetSnapshot> listOfAsset(String userId, long assetId, long startInSec, long endInSec) {
        return dao.queryBuilder().where(Properties.Userid.eq(userId), Properties.AssetId.eq(assetId),
                Properties.TimeInSec.between(startInSec, endInSec)).orderAsc(Properties.TimeInSec).list();
    }

    public void deleteListByPK(Collection<String> dataIds) {
        // Keys are the snapshot primary keys, which are strings here.
        dao.deleteByKeyInTx(dataIds);
    }
}
