/*
 * Reads stored error log entries through greenDAO's ErrorLogDao, taken from the app's shared
 * DaoSession. listAll returns every entry with no filter, ordered by Time ascending; other
 * operations come from BaseDaoCache.
 */
package com.brarara.qianji.data.bill;

import com.brarara.qianji.data.model.ErrorLog;
import com.brarara.qianji.data.model.ErrorLogDao;
import com.brarara.qianji.data.model.ErrorLogDao.Properties;
import com.brarara.qianji.db.AppDatabase;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class ErrorLogManager extends BaseDaoCache<ErrorLogDao, ErrorLog> {

    @Override
    public ErrorLogDao getDao() {
        return AppDatabase.getDaoSession().getErrorLogDao();
    }

    public List<ErrorLog> listAll() {
        QueryBuilder<ErrorLog> queryBuilder = dao.queryBuilder();
        queryBuilder.orderAsc(new Property[]{Properties.Time});
        return queryBuilder.list();
    }
}
