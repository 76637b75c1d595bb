/*
 * Maps AssetAccount objects to rows of the user_asset SQLite table for greenDAO. Properties fixes
 * each field's ordinal, which is also its column position in createTable and its cursor offset in
 * readEntity; the ordinal plus one is its bind index in bindValues, so all four must change
 * together. LoanInfo, CreditInfo and AssetExtra are stored as text through the three converters:
 * bindValues writes them, and both readEntity overloads read them back. The id column is the
 * primary key, and after an insert updateKeyAfterInsert copies the new row id into the entity.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.brarara.qianji.asset.model.CreditInfo;
import com.brarara.qianji.asset.model.LoanInfo;
import com.brarara.qianji.db.dao.AssetExtraConverter;
import com.brarara.qianji.db.dao.CreditInfoConverter;
import com.brarara.qianji.db.dao.LoanInfoConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AssetAccountDao extends AbstractDao<AssetAccount, Long> {

    /**
     * createTable and dropTable spell this name out in their own SQL, so renaming the table means
     * changing all three places.
     */
    public static final String TABLENAME = "user_asset";

    /**
     * Properties of entity AssetAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 19 in column order. The boolean marks Id as the primary key, and
         * the last string is the column name used in SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_ID");
        public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property Color = new Property(4, String.class, "color", false, "COLOR");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
        public final static Property Money = new Property(6, double.class, "money", false, "MONEY");
        public final static Property Incount = new Property(7, int.class, "incount", false, "INCOUNT");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
        public final static Property Stype = new Property(9, int.class, "stype", false, "STYPE");
        /**
         * Typed as String because the object is stored as converter text, not as a LoanInfo.
         */
        public final static Property LoanInfo = new Property(10, String.class, "loanInfo", false, "LOAN_INFO");
        public final static Property CreditInfo = new Property(11, String.class, "creditInfo", false, "CREDIT_INFO");
        public final static Property Createtime = new Property(12, long.class, "createtime", false, "CREATETIME");
        public final static Property Usecount = new Property(13, int.class, "usecount", false, "USECOUNT");
        public final static Property Status = new Property(14, int.class, "status", false, "STATUS");
        public final static Property Sort = new Property(15, int.class, "sort", false, "SORT");
        public final static Property Extra = new Property(16, String.class, "extra", false, "EXTRA");
        public final static Property LastPayTime = new Property(17, long.class, "lastPayTime", false, "LAST_PAY_TIME");
        public final static Property GroupId = new Property(18, String.class, "groupId", false, "GROUP_ID");
        public final static Property Currency = new Property(19, String.class, "currency", false, "CURRENCY");
    }

    /**
     * One converter instance per DAO, shared by the binding and reading methods.
     */
    private final LoanInfoConverter loanInfoConverter = new LoanInfoConverter();
    private final CreditInfoConverter creditInfoConverter = new CreditInfoConverter();
    private final AssetExtraConverter extraConverter = new AssetExtraConverter();


    public AssetAccountDao(DaoConfig config) {
        super(config);
    }

    public AssetAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns backed by Java primitives are NOT NULL because bindValues always binds them,
        // while object columns may be NULL. _ID declared as INTEGER PRIMARY KEY is SQLite's row
        // id, so an insert with no id bound gets a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"user_asset\" (" +
                "\"_ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USERID\" TEXT," + // 1: userid
                "\"NAME\" TEXT," + // 2: name
                "\"ICON\" TEXT," + // 3: icon
                "\"COLOR\" TEXT," + // 4: color
                "\"REMARK\" TEXT," + // 5: remark
                "\"MONEY\" REAL NOT NULL ," + // 6: money
                "\"INCOUNT\" INTEGER NOT NULL ," + // 7: incount
                "\"TYPE\" INTEGER NOT NULL ," + // 8: type
                "\"STYPE\" INTEGER NOT NULL ," + // 9: stype
                "\"LOAN_INFO\" TEXT," + // 10: loanInfo
                "\"CREDIT_INFO\" TEXT," + // 11: creditInfo
                "\"CREATETIME\" INTEGER NOT NULL ," + // 12: createtime
                "\"USECOUNT\" INTEGER NOT NULL ," + // 13: usecount
                "\"STATUS\" INTEGER NOT NULL ," + // 14: status
                "\"SORT\" INTEGER NOT NULL ," + // 15: sort
                "\"EXTRA\" TEXT," + // 16: extra
                "\"LAST_PAY_TIME\" INTEGER NOT NULL ," + // 17: lastPayTime
                "\"GROUP_ID\" TEXT," + // 18: groupId
                "\"CURRENCY\" TEXT);"); // 19: currency
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_asset\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AssetAccount entity) {
        // Clearing first matters because the statement is reused. A null field is simply left
        // unbound, and clearBindings makes it NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so each one is the Properties ordinal plus one.
            stmt.bindLong(1, id);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(5, color);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        // Primitive fields are bound every time, which matches their NOT NULL columns.
        stmt.bindDouble(7, entity.getMoney());
        stmt.bindLong(8, entity.getIncount());
        stmt.bindLong(9, entity.getType());
        stmt.bindLong(10, entity.getStype());

        LoanInfo loanInfo = entity.getLoanInfo();
        if (loanInfo != null) {
            // The converter turns the object into text for the LOAN_INFO column.
            stmt.bindString(11, loanInfoConverter.convertToDatabaseValue(loanInfo));
        }

        CreditInfo creditInfo = entity.getCreditInfo();
        if (creditInfo != null) {
            stmt.bindString(12, creditInfoConverter.convertToDatabaseValue(creditInfo));
        }
        stmt.bindLong(13, entity.getCreatetime());
        stmt.bindLong(14, entity.getUsecount());
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getSort());

        AssetExtra extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(17, extraConverter.convertToDatabaseValue(extra));
        }
        stmt.bindLong(18, entity.getLastPayTime());

        // groupId is read straight from the public field because it has no getter.
        if (entity.groupId != null) {
            stmt.bindString(19, entity.groupId);
        }
        if (entity.getCurrency() != null) {
            stmt.bindString(20, entity.getCurrency());
        }
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, but for the raw Android statement. The
     * two overloads must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AssetAccount entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(5, color);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        stmt.bindDouble(7, entity.getMoney());
        stmt.bindLong(8, entity.getIncount());
        stmt.bindLong(9, entity.getType());
        stmt.bindLong(10, entity.getStype());

        LoanInfo loanInfo = entity.getLoanInfo();
        if (loanInfo != null) {
            stmt.bindString(11, loanInfoConverter.convertToDatabaseValue(loanInfo));
        }

        CreditInfo creditInfo = entity.getCreditInfo();
        if (creditInfo != null) {
            stmt.bindString(12, creditInfoConverter.convertToDatabaseValue(creditInfo));
        }
        stmt.bindLong(13, entity.getCreatetime());
        stmt.bindLong(14, entity.getUsecount());
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getSort());

        AssetExtra extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(17, extraConverter.convertToDatabaseValue(extra));
        }
        stmt.bindLong(18, entity.getLastPayTime());

        if (entity.groupId != null) {
            stmt.bindString(19, entity.groupId);
        }
        if (entity.getCurrency() != null) {
            stmt.bindString(20, entity.getCurrency());
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO update calls on this entity.
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's columns, and a NULL id reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public AssetAccount readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so each field reads at
        // offset plus its ordinal. NULL text columns become null rather than being passed to the
        // converters.
        AssetAccount entity = new AssetAccount( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // color
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remark
                cursor.getDouble(offset + 6), // money
                cursor.getInt(offset + 7), // incount
                cursor.getInt(offset + 8), // type
                cursor.getInt(offset + 9), // stype
                cursor.isNull(offset + 10) ? null : loanInfoConverter.convertToEntityProperty(cursor.getString(offset + 10)), // loanInfo
                cursor.isNull(offset + 11) ? null : creditInfoConverter.convertToEntityProperty(cursor.getString(offset + 11)), // creditInfo
                cursor.getLong(offset + 12), // createtime
                cursor.getInt(offset + 13), // usecount
                cursor.getInt(offset + 14), // status
                cursor.getInt(offset + 15), // sort
                cursor.isNull(offset + 16) ? null : extraConverter.convertToEntityProperty(cursor.getString(offset + 16)), // extra
                cursor.getLong(offset + 17) // lastPayTime
        );
        // groupId and currency are not constructor parameters, so they are set after construction.
        entity.groupId = cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18);
        entity.setCurrency(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, AssetAccount entity, int offset) {
        // Refreshes an existing instance in place by overwriting all 20 persisted fields.
        // installList, which has no column, keeps its current value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMoney(cursor.getDouble(offset + 6));
        entity.setIncount(cursor.getInt(offset + 7));
        entity.setType(cursor.getInt(offset + 8));
        entity.setStype(cursor.getInt(offset + 9));
        entity.setLoanInfo(cursor.isNull(offset + 10) ? null : loanInfoConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setCreditInfo(cursor.isNull(offset + 11) ? null : creditInfoConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setCreatetime(cursor.getLong(offset + 12));
        entity.setUsecount(cursor.getInt(offset + 13));
        entity.setStatus(cursor.getInt(offset + 14));
        entity.setSort(cursor.getInt(offset + 15));
        entity.setExtra(cursor.isNull(offset + 16) ? null : extraConverter.convertToEntityProperty(cursor.getString(offset + 16)));
        entity.setLastPayTime(cursor.getLong(offset + 17));
        entity.groupId = cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18);
        entity.setCurrency(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    @Override
    protected final Long updateKeyAfterInsert(AssetAccount entity, long rowId) {
        // Copies the SQLite row id into the entity so that later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AssetAccount entity) {
        // A null entity has no key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AssetAccount entity) {
        // An AssetAccount built with the no-argument constructor starts with id -1, not null, so
        // it already reports a key here.
        return entity.getId() != null;
    }

}
