/*
 * Lists repeat tasks through greenDAO's RepeatTaskDao, which it gets from the app's shared
 * DaoSession.
 */
package com.brarara.qianji.data.bill;

import com.brarara.qianji.data.model.RepeatTask;
import com.brarara.qianji.data.model.RepeatTaskDao;
import com.brarara.qianji.data.model.RepeatTaskDao.Properties;
import com.brarara.qianji.db.AppDatabase;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

public class RepeatTaskManager extends BaseDaoCache<RepeatTaskDao, RepeatTask> {

    /**
     * Returns every task of the given user, ordered by update time in seconds, oldest first.
     */
    public List<RepeatTask> listAll(String userId) {
        QueryBuilder<RepeatTask> queryBuilder = dao.queryBuilder();
        queryBuilder.where(Properties.Userid.eq(userId), new WhereCondition[0]);
        queryBuilder.orderAsc(new Property[]{Properties.UpdateTimeInSec});
        return queryBuilder.list();
    }

    @Override
    public RepeatTaskDao getDao() {
        return AppDatabase.getDaoSession().getRepeatTaskDao();
    }
}
