/*
 * Maps Installment entities to rows of the user_installment SQLite table for greenDAO. The
 * Properties ordinals, the column order in createTable, the bind indexes and the cursor offsets
 * all follow one sequence. A property with ordinal n is bound at index n+1 and read at offset+n.
 * Writes go through either bindValues overload, and reads go through readKey and the two
 * readEntity methods. After an insert, updateKeyAfterInsert copies the new row id into the entity.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.brarara.qianji.data.bill.InstallmentDataConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class InstallmentDao extends AbstractDao<Installment, Long> {

    /**
     * The SQL in createTable and dropTable repeats this name as a literal, so renaming the table
     * means changing those copies too.
     */
    public static final String TABLENAME = "user_installment";
    /**
     * One converter per DAO, used both when binding the data property and when reading the DATA
     * column back, so both directions share the same text form.
     */
    private final InstallmentDataConverter dataConverter = new InstallmentDataConverter();

    /**
     * Property metadata in column order: the first argument is the ordinal, the boolean marks the
     * primary key and the last argument is the column name. The three time properties map to
     * lowercase columns (starttime, createtime, updatetime) instead of upper-case names like the
     * rest, so hand-written queries must use those names.
     */
    public static class Properties {
        public final static Property DataId = new Property(0, Long.class,
                "dataId", true, "_id");
        public final static Property Name = new Property(1, String.class,
                "name", false, "NAME");
        public final static Property Userid = new Property(2, String.class,
                "userid", false, "USERID");
        public final static Property AssetId = new Property(3, long.class,
                "assetId", false, "ASSET_ID");

        public final static Property Type = new Property(4, int.class,
                "type", false, "TYPE");
        public final static Property StartTimeInSec = new Property(5, long.class,
                "startTimeInSec", false, "starttime");
        public final static Property CreatetimeInSec = new Property(6, long.class,
                "createtimeInSec", false, "createtime");
        public final static Property UpdateTimeInSec = new Property(7, long.class,
                "updateTimeInSec", false, "updatetime");

        public final static Property TotalCount = new Property(8, int.class,
                "totalCount", false, "TOTAL_COUNT");
        public final static Property Count = new Property(9, int.class,
                "count", false, "COUNT");
        public final static Property TotalMoney = new Property(10, double.class,
                "totalMoney", false, "TOTAL_MONEY");
        public final static Property TotalFee = new Property(11, double.class,
                "totalFee", false, "TOTAL_FEE");
        public final static Property Money = new Property(12, double.class,
                "money", false, "MONEY");
        public final static Property Fee = new Property(13, double.class,
                "fee", false, "FEE");

        public final static Property Status = new Property(14, int.class,
                "status", false, "STATUS");
        public final static Property PackId = new Property(15, long.class,
                "packId", false, "PACK_ID");
        public final static Property Data = new Property(16, String.class,
                "data", false, "DATA");
        public final static Property InCount = new Property(17, int.class,
                "inCount", false, "IN_COUNT");
    }

    public InstallmentDao(DaoConfig config) {
        super(config);
    }

    public InstallmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates one column per property in ordinal order. Only _id, NAME, USERID and DATA may hold
     * NULL, and every other column is NOT NULL, which is why readEntity reads those columns
     * without isNull checks. With ifNotExists true, running this against an existing table does
     * nothing instead of failing.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"user_installment\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: dataId
                "\"NAME\" TEXT," + // 1: name
                "\"USERID\" TEXT," + // 2: userid
                "\"ASSET_ID\" INTEGER NOT NULL ," + // 3: assetId
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"starttime\" INTEGER NOT NULL ," + // 5: startTimeInSec
                "\"createtime\" INTEGER NOT NULL ," + // 6: createtimeInSec
                "\"updatetime\" INTEGER NOT NULL ," + // 7: updateTimeInSec
                "\"TOTAL_COUNT\" INTEGER NOT NULL ," + // 8: totalCount
                "\"COUNT\" INTEGER NOT NULL ," + // 9: count
                "\"TOTAL_MONEY\" REAL NOT NULL ," + // 10: totalMoney
                "\"TOTAL_FEE\" REAL NOT NULL ," + // 11: totalFee
                "\"MONEY\" REAL NOT NULL ," + // 12: money
                "\"FEE\" REAL NOT NULL ," + // 13: fee
                "\"STATUS\" INTEGER NOT NULL ," + // 14: status
                "\"PACK_ID\" INTEGER NOT NULL ," + // 15: packId
                "\"DATA\" TEXT," + // 16: data
                "\"IN_COUNT\" INTEGER NOT NULL );"); // 17: inCount
    }

    /**
     * With ifExists false, dropping a table that is not there makes execSQL throw; with true it
     * does nothing.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_installment\"";
        db.execSQL(sql);
    }

    /**
     * Binds an entity for insert or update through greenDAO's statement wrapper. It must stay
     * identical to the SQLiteStatement overload below, since greenDAO can call either one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Installment entity) {
        // Clears earlier bindings first, so a field skipped below because it is null goes in as
        // NULL. Otherwise it would carry a value left over from an entity bound to this statement
        // before.
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        // A null key is left unbound and so is NULL, which lets SQLite assign the next row id to
        // the INTEGER PRIMARY KEY column on insert.
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(3, userid);
        }
        // Primitive fields are always bound and match NOT NULL columns; int values are widened to
        // long for SQLite's integer type.
        stmt.bindLong(4, entity.getAssetId());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getStartTimeInSec());
        stmt.bindLong(7, entity.getCreatetimeInSec());
        stmt.bindLong(8, entity.getUpdateTimeInSec());
        stmt.bindLong(9, entity.getTotalCount());
        stmt.bindLong(10, entity.getCount());
        stmt.bindDouble(11, entity.getTotalMoney());
        stmt.bindDouble(12, entity.getTotalFee());
        stmt.bindDouble(13, entity.getMoney());
        stmt.bindDouble(14, entity.getFee());
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getPackId());

        // The converter turns data into text for DATA at index 17 (ordinal 16); null data leaves
        // the column NULL.
        InstallmentData data = entity.getData();
        if (data != null) {
            stmt.bindString(17, this.dataConverter.convertToDatabaseValue(data));
        }
        stmt.bindLong(18, entity.getInCount());
    }

    /**
     * Does the same binding as the overload above, against Android's raw SQLiteStatement, so any
     * column change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Installment entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(3, userid);
        }
        stmt.bindLong(4, entity.getAssetId());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getStartTimeInSec());
        stmt.bindLong(7, entity.getCreatetimeInSec());
        stmt.bindLong(8, entity.getUpdateTimeInSec());
        stmt.bindLong(9, entity.getTotalCount());
        stmt.bindLong(10, entity.getCount());
        stmt.bindDouble(11, entity.getTotalMoney());
        stmt.bindDouble(12, entity.getTotalFee());
        stmt.bindDouble(13, entity.getMoney());
        stmt.bindDouble(14, entity.getFee());
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getPackId());

        InstallmentData data = entity.getData();
        if (data != null) {
            stmt.bindString(17, this.dataConverter.convertToDatabaseValue(data));
        }
        stmt.bindLong(18, entity.getInCount());
    }

    /**
     * Reads only the _id column at offset, checking isNull first so that a missing key comes back
     * as null and not as a number.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from the row that starts at offset, passing constructor arguments in
     * ordinal order; for example, totalMoney comes from offset+10.
     */
    @Override
    public Installment readEntity(Cursor cursor, int offset) {
        // Only the nullable columns (key, name, userid, data) are checked with isNull. A NULL DATA
        // column gives null data without calling the converter.
        Installment entity = new Installment( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dataId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userid
                cursor.getLong(offset + 3), // assetId
                cursor.getInt(offset + 4), // type
                cursor.getLong(offset + 5), // startTimeInSec
                cursor.getLong(offset + 6), // createtimeInSec
                cursor.getLong(offset + 7), // updateTimeInSec
                cursor.getInt(offset + 8), // totalCount
                cursor.getInt(offset + 9), // count
                cursor.getDouble(offset + 10), // totalMoney
                cursor.getDouble(offset + 11), // totalFee
                cursor.getDouble(offset + 12), // money
                cursor.getDouble(offset + 13), // fee
                cursor.getInt(offset + 14), // status
                cursor.getLong(offset + 15), // packId
                cursor.isNull(offset + 16) ? null : this.dataConverter.convertToEntityProperty(cursor.getString(offset + 16)), // data
                cursor.getInt(offset + 17) // inCount
        );
        return entity;
    }

    /**
     * Refills an existing instance in place, using the same offsets and null rules as the
     * constructor-based readEntity, so the two must change together. A NULL DATA column clears any
     * data the instance held before.
     */
    @Override
    public void readEntity(Cursor cursor, Installment entity, int offset) {
        entity.setDataId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAssetId(cursor.getLong(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setStartTimeInSec(cursor.getLong(offset + 5));
        entity.setCreatetimeInSec(cursor.getLong(offset + 6));
        entity.setUpdateTimeInSec(cursor.getLong(offset + 7));
        entity.setTotalCount(cursor.getInt(offset + 8));
        entity.setCount(cursor.getInt(offset + 9));
        entity.setTotalMoney(cursor.getDouble(offset + 10));
        entity.setTotalFee(cursor.getDouble(offset + 11));
        entity.setMoney(cursor.getDouble(offset + 12));
        entity.setFee(cursor.getDouble(offset + 13));
        entity.setStatus(cursor.getInt(offset + 14));
        entity.setPackId(cursor.getLong(offset + 15));
        entity.setData(cursor.isNull(offset + 16) ? null : this.dataConverter.convertToEntityProperty(cursor.getString(offset + 16)));
        entity.setInCount(cursor.getInt(offset + 17));
    }

    /**
     * Gets the SQLite row id of the insert, which for this INTEGER PRIMARY KEY table is the _id
     * value. Storing it in the entity lets a later update or delete of the same object find its
     * row.
     */
    @Override
    protected final Long updateKeyAfterInsert(Installment entity, long rowId) {
        entity.setDataId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one whose key was never set.
     */
    @Override
    public Long getKey(Installment entity) {
        if (entity != null) {
            return entity.getDataId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Installment entity) {
        return entity.getDataId() != null;
    }

    /**
     * Returning true lets greenDAO run update and refresh through the binding and reading methods
     * above.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
