/*
 * Wraps a greenDAO DAO with delete, update, insert and bulk-save helpers that subclasses share.
 * The constructor calls the subclass's getDao() once and keeps the result in dao, so getDao runs
 * before any subclass field initializers. Subclasses here take the DAO from the global DAO
 * session. Most helpers return false without touching the database when dao is null or the input
 * is null or empty.
 */
package com.brarara.qianji.data.bill;

import app.log.Logger;
import app.ui.dialog.CollectionUtils;

import org.greenrobot.greendao.AbstractDao;

import java.util.Collection;
import java.util.List;

/**
 * 用于Cache实体与数据库操作
 */
public abstract class BaseDaoCache<T extends AbstractDao, D> {

    static final String TAG = "c";
    protected T dao;

    public abstract T getDao();

    public BaseDaoCache() {
        this.dao = getDao();
    }

    public boolean deleteAll() {
        if (dao == null) return false;

        dao.deleteAll();
        return true;
    }

    public void delete(D d) {
        if (dao != null) {
            dao.delete(d);
        }
    }

    public boolean deleteList(List<D> list) {
        if (dao == null || CollectionUtils.isEmpty(list)) return false;

        dao.deleteInTx(list);
        return true;
    }

    public boolean updateList(Collection<D> dataList) {
        if (dao == null || CollectionUtils.isEmpty(dataList)) return false;

        dao.updateInTx(dataList);

        return true;
    }

    public boolean update(D d) {
        if (dao == null || d == null) return false;

        long ss = System.currentTimeMillis();
        dao.update(d);
        Logger.d(TAG, "mika-----update 耗时 " + (System.currentTimeMillis() - ss));

        return true;
    }

    public boolean insertOrReplace(D d) {
        // Succeeds when insertOrReplace returns a non-negative row id. Null input or a null dao
        // short-circuits to false before any database call.
        return d != null && dao != null && dao.insertOrReplace(d) >= 0;
    }

    public boolean saveList(Collection<D> dataList, boolean clearBeforeSave) {
        if (clearBeforeSave) {
            dao.deleteAll();
        }

        if (dao == null || dataList == null || dataList.isEmpty()) {
            return false;
        }

        // With clearBeforeSave the table was just emptied, so a plain transactional insert is
        // used. Otherwise rows with matching keys are replaced.
        if (clearBeforeSave) {
            dao.insertInTx(dataList);
        } else {
            dao.insertOrReplaceInTx(dataList);
        }
        return true;
    }

}
