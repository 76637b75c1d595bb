/*
 * Maps SavingTransaction objects to rows of the saving_transaction SQLite table through greenDAO,
 * with transId as the text primary key. Column order is fixed in three places that must agree: the
 * Properties ordinals, the CREATE TABLE statement and the 1-based bind positions (position =
 * ordinal + 1), while readEntity reads each column at offset + ordinal. On top of the generated
 * mapping there are two plan-level helpers: listByPlan loads one user's deposits for one plan, and
 * deleteByPlan reuses that list to remove the deposits and, if asked, the bills bound to them.
 */
package com.brarara.qianji.savingplan.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.brarara.qianji.data.db.dbhelper.BillDbHelper;
import com.brarara.qianji.data.model.DaoSession;
import com.brarara.qianji.db.AppDatabase;

import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

public class SavingTransactionDao extends org.greenrobot.greendao.AbstractDao<SavingTransaction, String> {

    public static final String TABLENAME = "saving_transaction";

    /**
     * Column descriptors for query conditions; the first argument is the column index, and only
     * TransId is flagged as the primary key.
     */
    public static class Properties {
        public final static Property TransId = new Property(0, String.class, "transId", true, "TRANS_ID");
        public final static Property PlanId = new Property(1, String.class, "planId", false, "PLAN_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Amount = new Property(3, double.class, "amount", false, "AMOUNT");
        public final static Property TimeInSec = new Property(4, long.class, "timeInSec", false, "TIME_IN_SEC");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
        public final static Property BillId = new Property(6, long.class, "billId", false, "BILL_ID");
    }

    /**
     * The session's DAO configuration, for the screens that use this class as the transaction store.
     */
    public SavingTransactionDao() {
        // Both arguments come from AppDatabase.getDaoSession(), so the database session has to
        // exist before this constructor runs.
        this(AppDatabase.getDaoSession().getSavingTransactionDao().config, AppDatabase.getDaoSession());
    }

    public SavingTransactionDao(DaoConfig config) {
        super(config);
    }

    /**
     * The user's deposits into one plan, newest first.
     */
    public List<SavingTransaction> listByPlan(String userId, String planId) {
        // Both conditions must hold. Sorting descending on TIME_IN_SEC puts the latest deposit at
        // index 0; deposits with equal times come back in no defined order.
        return queryBuilder().where(Properties.UserId.eq(userId), Properties.PlanId.eq(planId))
                .orderDesc(Properties.TimeInSec).list();
    }

    /**
     * Deletes the plan's transactions and, when delBills is set, the bills made for them.
     */
    public void deleteByPlan(String userId, String planId, boolean delBills) {
        // The list is loaded first because it drives both the bill deletion and deleteInTx.
        List<SavingTransaction> list = listByPlan(userId, planId);
        if (delBills) {
            List<Long> billIds = new ArrayList<>();
            for (SavingTransaction t : list) {
                // Only positive ids count as bound bills, so the default -1 and 0 are skipped;
                // e.g. billIds 42, -1 and 7 collect [42, 7].
                if (t.getBillId() > 0) {
                    billIds.add(t.getBillId());
                }
            }
            // Bills are deleted before the transactions, so if this call throws, the transactions
            // stay in place. An empty id list is still passed on.
            new BillDbHelper().deleteListByPK(billIds);
        }
        // Deletes all loaded rows inside one database transaction.
        deleteInTx(list);
    }

    public SavingTransactionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running it on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TRANS_ID is NOT NULL, so an entity whose transId is null leaves that parameter unbound,
        // it becomes NULL, and the insert fails at the database.
        db.execSQL("CREATE TABLE " + constraint + "\"saving_transaction\" (" +
                        "\"TRANS_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: transId
                        "\"PLAN_ID\" TEXT," + // 1: planId
                        "\"USER_ID\" TEXT," + // 2: userId
                        "\"AMOUNT\" REAL NOT NULL ," + // 3: amount
                        "\"TIME_IN_SEC\" INTEGER NOT NULL ," + // 4: timeInSec
                        "\"REMARK\" TEXT," + // 5: remark
                        "\"BILL_ID\" INTEGER NOT NULL );"); // 6: billId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"saving_transaction\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, SavingTransaction entity) {
        // Clearing first matters because the statement is reused: a null string field is simply
        // not bound, and after clearBindings that parameter is NULL rather than the previous
        // entity's value.
        stmt.clearBindings();

        String transId = entity.getTransId();
        if (transId != null) {
            stmt.bindString(1, transId);
        }

        String planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindString(2, planId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        // amount, timeInSec and billId are primitives, so they are always bound, matching their
        // NOT NULL columns.
        stmt.bindDouble(4, entity.getAmount());
        stmt.bindLong(5, entity.getTimeInSec());

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        stmt.bindLong(7, entity.getBillId());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, SavingTransaction entity) {
        // Same binding as the DatabaseStatement overload but for a raw SQLiteStatement; the two
        // must change together.
        stmt.clearBindings();

        String transId = entity.getTransId();
        if (transId != null) {
            stmt.bindString(1, transId);
        }

        String planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindString(2, planId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        stmt.bindDouble(4, entity.getAmount());
        stmt.bindLong(5, entity.getTimeInSec());

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        stmt.bindLong(7, entity.getBillId());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, which lets greenDAO read the entity from a
        // cursor that has other columns before it.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public SavingTransaction readEntity(Cursor cursor, int offset) {
        // Text columns are checked with isNull so that SQL NULL becomes Java null; the numeric
        // columns are NOT NULL and are read directly.
        SavingTransaction entity = new SavingTransaction( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // transId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // planId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
                cursor.getDouble(offset + 3), // amount
                cursor.getLong(offset + 4), // timeInSec
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remark
                cursor.getLong(offset + 6) // billId
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, SavingTransaction entity, int offset) {
        // Refills an existing instance in place; bindBill and totalAmount are not touched, so they
        // keep whatever the instance already held.
        entity.setTransId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPlanId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAmount(cursor.getDouble(offset + 3));
        entity.setTimeInSec(cursor.getLong(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBillId(cursor.getLong(offset + 6));
    }

    /** @inheritdoc */
    @Override
    public final String updateKeyAfterInsert(SavingTransaction entity, long rowId) {
        // The key is the caller-assigned text transId, so the SQLite rowId returned by the insert
        // is not used.
        return entity.getTransId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(SavingTransaction entity) {
        if (entity != null) {
            return entity.getTransId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(SavingTransaction entity) {
        // Any non-null transId counts as a key, including the empty string that
        // SavingTransaction.hasRecord rejects.
        return entity.getTransId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Lets greenDAO issue update statements for this entity.
        return true;
    }

}
