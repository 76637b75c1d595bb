/*
 * Queries installment rows for one user through greenDAO's InstallmentDao, which it gets from the
 * app's shared DaoSession.
 */
package com.brarara.qianji.data.bill;

import com.brarara.qianji.data.model.Installment;
import com.brarara.qianji.data.model.InstallmentDao;
import com.brarara.qianji.data.model.InstallmentDao.Properties;
import com.brarara.qianji.db.AppDatabase;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

public class InstallmentManager extends BaseDaoCache<InstallmentDao, Installment> {

    /**
     * Counts every installment row whose Userid equals the given id.
     */
    public long getInstallCount(String userId) {
        QueryBuilder<Installment> queryBuilder = dao.queryBuilder();
        queryBuilder.where(Properties.Userid.eq(userId), new WhereCondition[0]);
        queryBuilder.orderAsc(new Property[]{Properties.UpdateTimeInSec});
        return queryBuilder.count();
    }

    /**
     * Conditions are ANDed. An assetId of 0 or less applies no asset filter, and onlyActive keeps
     * Status 1 rows. For example, (u, 5, true) returns user u's active installments on asset 5,
     * oldest update first.
     */
    public List<Installment> listAll(String userId, long assetId, boolean onlyActive) {
        QueryBuilder<Installment> queryBuilder = dao.queryBuilder();
        queryBuilder.where(Properties.Userid.eq(userId), new WhereCondition[0]);
        if (assetId > 0) {
            queryBuilder.where(Properties.AssetId.eq(Long.valueOf(assetId)), new WhereCondition[0]);
        }
        if (onlyActive) {
            queryBuilder.where(Properties.Status.eq(Integer.valueOf(1)), new WhereCondition[0]);
        }
        queryBuilder.orderAsc(new Property[]{Properties.UpdateTimeInSec});
        return queryBuilder.list();
    }

    @Override
    public InstallmentDao getDao() {
        return AppDatabase.getDaoSession().getInstallmentDao();
    }
}
