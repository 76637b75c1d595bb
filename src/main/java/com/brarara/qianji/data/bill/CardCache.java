/*
 * Lists a user's cards, newest creation time first, using the card DAO that the base constructor
 * takes from the shared DAO session.
 */
package com.brarara.qianji.data.bill;

import com.brarara.qianji.data.model.Card;
import com.brarara.qianji.data.model.CardDao;
import com.brarara.qianji.db.AppDatabase;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

public class CardCache extends BaseDaoCache<CardDao, Card> {

    public List<Card> listByUser(String userid) {
        QueryBuilder<Card> queryBuilder = dao.queryBuilder();

        WhereCondition condition1 = CardDao.Properties.Userid.eq(userid);

        queryBuilder.where(condition1);
        queryBuilder.orderDesc(CardDao.Properties.CreateTimeInSec);

        return queryBuilder.list();
    }

    @Override
    public CardDao getDao() {
        return AppDatabase.getDaoSession().getCardDao();
    }
}
