/*
 * Maps SavingPlan to the SAVING_PLAN table for greenDAO. Properties gives each field its column
 * position, and createTable and dropTable manage the schema. bindValues writes an entity into an
 * insert or update statement, and readEntity builds or refreshes an entity from a cursor row. The
 * text column PLAN_ID is the primary key, so an entity's key is its own plan id, not a row id. The
 * deposit rule travels as JSON text through the shared ruleConverter in both directions.
 */
package com.brarara.qianji.savingplan.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.brarara.qianji.data.model.DaoSession;
import com.brarara.qianji.savingplan.deposit.rules.DepositRule;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SAVING_PLAN".
*/
public class SavingPlanDao extends AbstractDao<SavingPlan, String> {

    public static final String TABLENAME = "SAVING_PLAN";
    /**
     * One converter instance serves every bind and read on this DAO; the converter class holds no
     * fields of its own.
     */
    public final SavingPlan.DepositRuleConverter ruleConverter = new SavingPlan.DepositRuleConverter();
    

    /**
     * Properties of entity SavingPlan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position. bindValues binds at position plus 1 and
         * readEntity reads at offset plus position, so this order, the CREATE TABLE column order
         * and those indices must all agree.
         */
        public final static Property PlanId = new Property(0, String.class, "planId", true, "PLAN_ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Color = new Property(4, String.class, "color", false, "COLOR");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
        public final static Property CreateTime = new Property(6, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Sort = new Property(8, int.class, "sort", false, "SORT");
        public final static Property Currency = new Property(9, String.class, "currency", false, "CURRENCY");
        /**
         * Declared as String because the rule is stored as converted JSON text, not as the
         * DepositRule type.
         */
        public final static Property Rule = new Property(10, String.class, "rule", false, "RULE");
        public final static Property Status = new Property(11, int.class, "status", false, "STATUS");
    }


    public SavingPlanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-aware variant, used when the DAO is created inside a DaoSession.
     */
    public SavingPlanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SAVING_PLAN\" (" + //
                "\"PLAN_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: planId
                "\"USER_ID\" TEXT," + // 1: userId
                "\"ICON\" TEXT," + // 2: icon
                "\"NAME\" TEXT," + // 3: name
                "\"COLOR\" TEXT," + // 4: color
                "\"REMARK\" TEXT," + // 5: remark
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 6: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 7: updateTime
                "\"SORT\" INTEGER NOT NULL ," + // 8: sort
                "\"CURRENCY\" TEXT," + // 9: currency
                "\"RULE\" TEXT," + // 10: rule
                "\"STATUS\" INTEGER NOT NULL );"); // 11: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table does nothing instead of raising an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SAVING_PLAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, SavingPlan entity) {
        // Clearing first matters because null fields are skipped below; without it, a value bound
        // for a previous entity would stay in that slot instead of NULL.
        stmt.clearBindings();
 
        String planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindString(1, planId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        // getIcon substitutes the default image URL for an empty icon, so that replacement is what
        // gets stored.
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(5, color);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getUpdateTime());
        // Primitive fields are always bound, matching the NOT NULL columns.
        stmt.bindLong(9, entity.getSort());
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(10, currency);
        }
 
        DepositRule rule = entity.getRule();
        if (rule != null) {
            // A null rule is skipped, which leaves the RULE column NULL; readEntity maps NULL back
            // to a null rule.
            stmt.bindString(11, ruleConverter.convertToDatabaseValue(rule));
        }
        stmt.bindLong(12, entity.getStatus());
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, SavingPlan entity) {
        // Same bindings as the SQLiteStatement version, through greenDAO's database-agnostic
        // statement type; the two versions must be changed together.
        stmt.clearBindings();
 
        String planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindString(1, planId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(5, color);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getUpdateTime());
        stmt.bindLong(9, entity.getSort());
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(10, currency);
        }
 
        DepositRule rule = entity.getRule();
        if (rule != null) {
            stmt.bindString(11, ruleConverter.convertToDatabaseValue(rule));
        }
        stmt.bindLong(12, entity.getStatus());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits in the row's first column, at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SavingPlan readEntity(Cursor cursor, int offset) {
        // Arguments follow the full constructor's parameter order, which matches the column
        // positions. A NULL text column becomes null, while the NOT NULL numeric columns are read
        // directly.
        SavingPlan entity = new SavingPlan( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // planId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // color
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remark
            cursor.getLong(offset + 6), // createTime
            cursor.getLong(offset + 7), // updateTime
            cursor.getInt(offset + 8), // sort
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // currency
            cursor.isNull(offset + 10) ? null : ruleConverter.convertToEntityProperty(cursor.getString(offset + 10)), // rule
            cursor.getInt(offset + 11) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SavingPlan entity, int offset) {
        entity.setPlanId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // setColor also clears planColorCache, so a refreshed entity re-derives its color.
        entity.setColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateTime(cursor.getLong(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
        entity.setSort(cursor.getInt(offset + 8));
        entity.setCurrency(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRule(cursor.isNull(offset + 10) ? null : ruleConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setStatus(cursor.getInt(offset + 11));
    }
    
    /** @inheritdoc */
    @Override
    public final String updateKeyAfterInsert(SavingPlan entity, long rowId) {
        // The key is the text plan id supplied by the caller, so the SQLite row id is ignored.
        return entity.getPlanId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SavingPlan entity) {
        if(entity != null) {
            return entity.getPlanId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SavingPlan entity) {
        // A plan without an id counts as having no key yet.
        return entity.getPlanId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
