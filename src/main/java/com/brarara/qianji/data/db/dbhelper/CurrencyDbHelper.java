/*
 * Queries the stored currency list by type, by keyword, by the common flag and by symbol. Common
 * currencies come before the others, then the list is ordered by symbol.
 */
package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.data.bill.BaseDaoCache;
import com.brarara.qianji.data.model.Currency;
import com.brarara.qianji.data.model.CurrencyDao;
import com.brarara.qianji.data.model.CurrencyDao.Properties;
import com.brarara.qianji.db.AppDatabase;

import java.util.List;

/**
 * The currencies the server lists (table currency7), keyed by symbol.
 */
public class CurrencyDbHelper extends BaseDaoCache<CurrencyDao, Currency> {

    @Override
    public CurrencyDao getDao() {
        return AppDatabase.getDaoSession().getCurrencyDao();
    }

    /**
     * Currencies of one type (Currency.TYPE_Fiat or TYPE_Crypto), common ones first.
     */
    public List<Currency> listAll(int type) {
        return dao.queryBuilder().where(Properties.Type.eq(type))
                .orderDesc(Properties.IsCommon).orderAsc(Properties.Symbol).list();
    }

    /**
     * Currencies whose symbol or name contains the keyword.
     */
    public List<Currency> search(String keyword) {
        // The keyword goes between SQL LIKE wildcards, so a % or _ in it acts as a wildcard, and
        // an empty keyword matches every row with a non-null symbol or name.
        String like = "%" + keyword + "%";
        return dao.queryBuilder().whereOr(Properties.Symbol.like(like), Properties.Name.like(like))
                .orderDesc(Properties.IsCommon).orderAsc(Properties.Symbol).list();
    }

    /**
     * The currencies the user keeps in the list to choose from (Currency.isSelected).
     */
    public List<Currency> listAllSelected() {
        // Selection is read from IsCommon equal to 1.
        return dao.queryBuilder().where(Properties.IsCommon.eq(1)).orderAsc(Properties.Symbol).list();
    }

    public Currency findBySymbol(String symbol) {
        // unique() gives null when no row has the symbol and throws if more than one does.
        return dao.queryBuilder().where(Properties.Symbol.eq(symbol)).unique();
    }
}
