package com.brarara.qianji.data.bill;

import com.brarara.qianji.data.model.Card;
import com.brarara.qianji.data.model.CardDao;
import com.brarara.qianji.db.AppDatabase;

import g.a.a.m.h;
import g.a.a.m.j;

import java.util.List;

public class CardCache extends BaseDaoCache<CardDao, Card> {

    /**
     * Returns the user's cards, newest created first.
     */
    public List<Card> listByUser(String userid) {
        h<Card> queryBuilder = dao.queryBuilder();

        j condition1 = CardDao.Properties.Userid.a(userid);

        queryBuilder.a(condition1);
        queryBuilder.b(CardDao.Properties.CreateTimeInSec);

        return queryBuilder.e();
    }

    @Override
    public CardDao getDao() {
        return AppDatabase.getDaoSession().getCardDao();
    }
}
