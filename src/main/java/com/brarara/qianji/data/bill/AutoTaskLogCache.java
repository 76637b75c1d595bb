/*
 * Reads a user's automatic-task log rows from the greenDAO session, newest time first, one
 * fixed-size page per call.
 */
package com.brarara.qianji.data.bill;

import com.brarara.qianji.data.model.AutoTaskLog;
import com.brarara.qianji.data.model.AutoTaskLogDao;
import com.brarara.qianji.db.AppDatabase;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 自动任务日志的数据库操作
 */
public class AutoTaskLogCache extends BaseDaoCache<AutoTaskLogDao, AutoTaskLog> {

    /**
     * Rows per page: listAll skips page * PAGE_SIZE rows, so page 0 returns rows 0 to 99 and page
     * 2 returns rows 200 to 299.
     */
    public static final int PAGE_SIZE = 100;

    @Override
    public AutoTaskLogDao getDao() {
        return AppDatabase.getDaoSession().getAutoTaskLogDao();
    }

    public List<AutoTaskLog> listAll(String userId, int page) {
        QueryBuilder<AutoTaskLog> queryBuilder = getDao().queryBuilder();

        queryBuilder.where(AutoTaskLogDao.Properties.Userid.eq(userId));
        queryBuilder.orderDesc(AutoTaskLogDao.Properties.Time);
        queryBuilder.offset(page * PAGE_SIZE);
        queryBuilder.limit(PAGE_SIZE);

        return queryBuilder.list();
    }
}
