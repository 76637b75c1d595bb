/*
 * Maps RepeatTask entities to rows of the user_repeattask SQLite table through greenDAO's
 * AbstractDao, keyed by a nullable Long task id. createTable and dropTable manage the schema, the
 * two bindValues overloads turn an entity into statement parameters, and readKey and both
 * readEntity variants rebuild entities from cursor columns. The nested RepeatTaskData is stored as
 * one TEXT column through RepeatTaskDataConverter, and after an insert the generated row id is
 * written back into the entity. Column order is shared by Properties, createTable, the binding
 * code and the cursor reads, so all four must change together.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.brarara.qianji.data.bill.RepeatTaskDataConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "user_repeattask".
 */
public class RepeatTaskDao extends AbstractDao<RepeatTask, Long> {

    public static final String TABLENAME = "user_repeattask";
    /**
     * Properties of entity RepeatTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal used by readEntity (offset + ordinal)
         * and, plus one, by bindValues; the last is the SQL column name, which is why createtime
         * and updatetime differ from their Java names.
         */
        public final static Property TaskId = new Property(0, Long.class, "taskId", true, "_id");
        public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
        public final static Property CreatetimeInSec = new Property(2, long.class, "createtimeInSec", false, "createtime");
        public final static Property UpdateTimeInSec = new Property(3, long.class, "updateTimeInSec", false, "updatetime");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Count = new Property(5, int.class, "count", false, "COUNT");
        public final static Property Data = new Property(6, String.class, "data", false, "DATA");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property PackId = new Property(8, long.class, "packId", false, "PACK_ID");
    }

    /**
     * Converts RepeatTaskData to the string kept in DATA and back; both directions call it only
     * for non-null values.
     */
    private final RepeatTaskDataConverter dataConverter = new RepeatTaskDataConverter();


    public RepeatTaskDao(DaoConfig config) {
        super(config);
    }
    
    public RepeatTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so in SQLite it aliases the rowid and a NULL bound for it on
        // insert lets SQLite assign the next id; USERID and DATA are the only nullable columns.
        db.execSQL("CREATE TABLE " + constraint + "\"user_repeattask\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: taskId
                "\"USERID\" TEXT," + // 1: userid
                "\"createtime\" INTEGER NOT NULL ," + // 2: createtimeInSec
                "\"updatetime\" INTEGER NOT NULL ," + // 3: updateTimeInSec
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"COUNT\" INTEGER NOT NULL ," + // 5: count
                "\"DATA\" TEXT," + // 6: data
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"PACK_ID\" INTEGER NOT NULL );"); // 8: packId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_repeattask\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RepeatTask entity) {
        // Clearing sets every parameter to NULL, so a field skipped below for being null is stored
        // as NULL rather than keeping the previous entity's value on this reused statement.
        stmt.clearBindings();

        Long taskId = entity.getTaskId();
        if (taskId != null) {
            // Parameters are 1-based, index = Property ordinal + 1: taskId (ordinal 0) binds at 1,
            // packId (ordinal 8) at 9.
            stmt.bindLong(1, taskId);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }

        stmt.bindLong(3, entity.getCreatetimeInSec());
        stmt.bindLong(4, entity.getUpdateTimeInSec());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getCount());
 
        RepeatTaskData data = entity.getData();
        if (data != null) {
            // A null data object leaves DATA NULL, which readEntity maps back to null without
            // calling the converter.
            stmt.bindString(7, dataConverter.convertToDatabaseValue(data));
        }

        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getPackId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RepeatTask entity) {
        stmt.clearBindings();

        Long taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindLong(1, taskId);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }

        stmt.bindLong(3, entity.getCreatetimeInSec());
        stmt.bindLong(4, entity.getUpdateTimeInSec());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getCount());
 
        RepeatTaskData data = entity.getData();
        if (data != null) {
            stmt.bindString(7, dataConverter.convertToDatabaseValue(data));
        }

        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getPackId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Columns start at offset because a query may select this entity's columns after others; a
        // NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RepeatTask readEntity(Cursor cursor, int offset) {
        // Values are read by ordinals 0 to 8 and passed positionally, so their order must stay in
        // step with the RepeatTask constructor parameters.
        RepeatTask entity = new RepeatTask( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // taskId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
            cursor.getLong(offset + 2), // createtimeInSec
            cursor.getLong(offset + 3), // updateTimeInSec
            cursor.getInt(offset + 4), // type
            cursor.getInt(offset + 5), // count
            cursor.isNull(offset + 6) ? null : dataConverter.convertToEntityProperty(cursor.getString(offset + 6)), // data
            cursor.getInt(offset + 7), // status
            cursor.getLong(offset + 8) // packId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RepeatTask entity, int offset) {
        // Refills an existing entity in place with the same null handling as the constructing
        // variant.
        entity.setTaskId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatetimeInSec(cursor.getLong(offset + 2));
        entity.setUpdateTimeInSec(cursor.getLong(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setCount(cursor.getInt(offset + 5));
        entity.setData(cursor.isNull(offset + 6) ? null : dataConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setPackId(cursor.getLong(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RepeatTask entity, long rowId) {
        // greenDAO passes the new SQLite row id here; an entity inserted with a null taskId comes
        // back with taskId set to that id, so hasKey then returns true.
        entity.setTaskId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RepeatTask entity) {
        if(entity != null) {
            return entity.getTaskId();
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean hasKey(RepeatTask entity) {
        // A null taskId means the entity has no row id yet, so greenDAO treats it as not yet
        // inserted.
        return entity.getTaskId() != null;
    }
}
