/*
 * Maps Currency objects to the "currency7" SQLite table for greenDAO, keyed by the text symbol
 * rather than by a row id. createTable defines eight columns plus a unique index on SYMBOL. The
 * bindValues overloads write an entity into statement slots 1 to 8 in column order, and the
 * readEntity pair reads columns offset plus 0 to 7 back, so Properties, createTable, binding and
 * reading must all change together. Because the key comes from the entity itself, an insert leaves
 * it unchanged, and an entity without a symbol has no key.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "currency7".
 */
public class CurrencyDao extends AbstractDao<Currency, String> {

    public static final String TABLENAME = "currency7";

    public CurrencyDao(DaoConfig config) {
        super(config);
    }

    public CurrencyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index statement, so with ifNotExists true both
        // statements tolerate an existing table and index.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SYMBOL is both the PRIMARY KEY and NOT NULL, so a Currency must carry a symbol before
        // insert; the numeric fields are primitives in Currency, so their columns are NOT NULL
        // too.
        db.execSQL("CREATE TABLE " + constraint + "\"currency7\" (" + //
                "\"SYMBOL\" TEXT PRIMARY KEY NOT NULL ," + // 0: symbol
                "\"NAME\" TEXT," + // 1: name
                "\"SIGN\" TEXT," + // 2: sign
                "\"IS_COMMON\" INTEGER NOT NULL ," + // 3: isCommon
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"BASE_PRICE\" REAL NOT NULL ," + // 5: basePrice
                "\"PRICE_TIME_IN_SEC\" INTEGER NOT NULL ," + // 6: priceTimeInSec
                "\"LOGO\" TEXT);"); // 7: logo
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_currency7_SYMBOL ON \"currency7\"" +
                " (\"SYMBOL\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"currency7\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(DatabaseStatement databaseStatement, Currency entity) {
        // Clearing is needed because nullable fields are bound only when non-null; an unbound slot
        // then goes in as NULL instead of the previous entity's value.
        databaseStatement.clearBindings();

        String symbol = entity.getSymbol();
        if (symbol != null) {
            databaseStatement.bindString(1, symbol);
        }

        String name = entity.getName();
        if (name != null) {
            databaseStatement.bindString(2, name);
        }

        String sign = entity.getSign();
        if (sign != null) {
            databaseStatement.bindString(3, sign);
        }
        // Primitive fields are always bound, so a default Currency writes 0 for isCommon, type,
        // basePrice and priceTimeInSec.
        databaseStatement.bindLong(4, entity.getIsCommon());
        databaseStatement.bindLong(5, entity.getType());
        databaseStatement.bindDouble(6, entity.getBasePrice());
        databaseStatement.bindLong(7, entity.getPriceTimeInSec());

        String logo = entity.getLogo();
        if (logo != null) {
            databaseStatement.bindString(8, logo);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Currency entity) {
        // Mirrors the DatabaseStatement overload for the Android SQLiteStatement path; the slot
        // numbers must stay identical.
        stmt.clearBindings();

        String symbol = entity.getSymbol();
        if (symbol != null) {
            stmt.bindString(1, symbol);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(3, sign);
        }
        stmt.bindLong(4, entity.getIsCommon());
        stmt.bindLong(5, entity.getType());
        stmt.bindDouble(6, entity.getBasePrice());
        stmt.bindLong(7, entity.getPriceTimeInSec());

        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(8, logo);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the SYMBOL text at offset plus 0, read as a String to match the DAO's String
        // key type.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Currency readEntity(Cursor cursor, int offset) {
        // Column values go to the Currency constructor by position, so its parameter order must
        // match columns 0 to 7.
        Currency entity = new Currency( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // symbol
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sign
                cursor.getInt(offset + 3), // isCommon
                cursor.getInt(offset + 4), // type
                cursor.getDouble(offset + 5), // basePrice
                cursor.getLong(offset + 6), // priceTimeInSec
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // logo
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Currency entity, int offset) {
        // Overwrites every field of an existing instance from the row at offset, the key included.
        entity.setSymbol(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSign(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsCommon(cursor.getInt(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setBasePrice(cursor.getDouble(offset + 5));
        entity.setPriceTimeInSec(cursor.getLong(offset + 6));
        entity.setLogo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    public final String updateKeyAfterInsert(Currency entity, long rowId) {
        // The SQLite row id is ignored because the key is the symbol the entity already holds, and
        // nothing is written back.
        return entity.getSymbol();
    }

    @Override
    public String getKey(Currency entity) {
        if (entity != null) {
            return entity.getSymbol();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Currency entity) {
        // A Currency without a symbol counts as having no key; unlike getKey, a null entity is not
        // checked.
        return entity.getSymbol() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity Currency.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 follow the CREATE TABLE order and the cursor offsets in readEntity; only
         * Symbol is marked as the primary key.
         */
        public final static Property Symbol = new Property(0, String.class, "symbol", true,
                "SYMBOL");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Sign = new Property(2, String.class, "sign", false, "SIGN");
        public final static Property IsCommon = new Property(3, int.class, "isCommon", false,
                "IS_COMMON");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property BasePrice = new Property(5, double.class, "basePrice", false,
                "BASE_PRICE");
        public final static Property PriceTimeInSec = new Property(6, long.class,
                "priceTimeInSec", false, "PRICE_TIME_IN_SEC");
        public final static Property Logo = new Property(7, String.class, "logo", false, "LOGO");
    }

}
