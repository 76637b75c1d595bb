/*
 * Stores GracePeriodDisable entries in the "grace_period_disable" table, which has a single NOT
 * NULL integer column holding an asset id and no primary key. Binding writes that id into slot 1,
 * and reading takes it from the cursor at offset. Every key method returns null or false, so this
 * DAO never identifies rows by key.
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
 * DAO for table "grace_period_disable".
 */
public class GracePeriodDisableDao extends AbstractDao<GracePeriodDisable, Void> {

    public static final String TABLENAME = "grace_period_disable";

    public GracePeriodDisableDao(DaoConfig config) {
        super(config);
    }

    public GracePeriodDisableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column is named _ID but maps to the Java property assetId, as Properties.AssetId
        // records.
        db.execSQL("CREATE TABLE " + constraint + "\"grace_period_disable\" (" + //
                "\"_ID\" INTEGER NOT NULL );"); // 0: assetId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"grace_period_disable\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(DatabaseStatement databaseStatement, GracePeriodDisable entity) {
        databaseStatement.clearBindings();
        // There is only one slot; the asset id is a primitive and is always bound.
        databaseStatement.bindLong(1, entity.getAssetId());
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, GracePeriodDisable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAssetId());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is no key to read.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public GracePeriodDisable readEntity(Cursor cursor, int offset) {
        GracePeriodDisable entity = new GracePeriodDisable( //
                cursor.getLong(offset + 0) // assetId
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, GracePeriodDisable entity, int offset) {
        // Sets the only field from column offset plus 0.
        entity.setAssetId(cursor.getLong(offset + 0));
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Void updateKeyAfterInsert(GracePeriodDisable entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(GracePeriodDisable entity) {
        // The key type is Void, so every entity reports null here and false from hasKey.
        return null;
    }

    @Override
    public boolean hasKey(GracePeriodDisable entity) {
        return false;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity GracePeriodDisable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Marked as not a primary key; the Java name assetId maps to the column _ID.
         */
        public final static Property AssetId = new Property(0, long.class, "assetId", false, "_ID");
    }

}
