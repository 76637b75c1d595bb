/*
 * Returns every stored bank row, unfiltered and in the database's default order, through the DAO
 * that the base constructor fetched.
 */
package com.brarara.qianji.data.bill;

import com.brarara.qianji.data.model.Bank;
import com.brarara.qianji.data.model.BankDao;
import com.brarara.qianji.db.AppDatabase;

import java.util.List;

public class BankCache extends BaseDaoCache<BankDao, Bank> {

    public List<Bank> listAll() {
        return dao.queryBuilder().list();
    }

    @Override
    public BankDao getDao() {
        return AppDatabase.getDaoSession().getBankDao();
    }
}
