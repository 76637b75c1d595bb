/*
 * Ties every entity DAO to one database at a fixed schema version. The constructor registers each
 * DAO class, which builds the daoConfigMap that newSession hands to DaoSession. The static
 * createAllTables and dropAllTables call each DAO's own table method. The nested OpenHelper
 * creates all tables on a fresh database, and DevOpenHelper handles any version change by dropping
 * and recreating everything.
 */
package com.brarara.qianji.data.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brarara.qianji.savingplan.data.SavingPlanDao;
import com.brarara.qianji.savingplan.data.SavingTransactionDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
   /**
    * The constructor and both OpenHelper constructors pass the literal 88 rather than this
    * constant, so all of them must be kept equal. When the value stored in an existing database
    * differs from it, the open helper's onUpgrade runs.
    */
   public static final int SCHEMA_VERSION = 88;

   /**
    * Wraps the platform SQLiteDatabase in StandardDatabase so the same constructor path serves
    * both kinds of handle.
    */
   public DaoMaster(SQLiteDatabase database) {
      this(new StandardDatabase(database));
   }

   /**
    * Each registered class gets a DaoConfig entry in daoConfigMap. DaoSession looks up and clones
    * these entries by class, so a DAO the session builds but that is missing here would fail there
    * with a null lookup.
    */
   public DaoMaster(Database db) {
      super(db, 88);
      this.registerDaoClass(InstallmentDao.class);
      this.registerDaoClass(RepeatTaskDao.class);
      this.registerDaoClass(AutoTaskLogDao.class);
      this.registerDaoClass(CategoryDao.class);
      this.registerDaoClass(BudgetDao.class);
      this.registerDaoClass(CardDao.class);
      this.registerDaoClass(AssetAccountDao.class);
      this.registerDaoClass(BookDao.class);
      this.registerDaoClass(BankDao.class);
      this.registerDaoClass(ErrorLogDao.class);
      this.registerDaoClass(BillDao.class);
      this.registerDaoClass((Class) AssetGroupDao.class);
      this.registerDaoClass((Class) AssetSnapshotDao.class);
      this.registerDaoClass(BookMemberDao.class);
      this.registerDaoClass(CrashLogDao.class);
      this.registerDaoClass(CurrencyDao.class);
      this.registerDaoClass(GracePeriodDisableDao.class);
      this.registerDaoClass(SavingPlanDao.class);
      this.registerDaoClass(SavingTransactionDao.class);
   }

   /**
    * The same ifNotExists flag is passed to every table, so a true value adds only tables that are
    * missing.
    */
   public static void createAllTables(Database db, boolean ifNotExists) {
      InstallmentDao.createTable(db, ifNotExists);
      RepeatTaskDao.createTable(db, ifNotExists);
      AutoTaskLogDao.createTable(db, ifNotExists);
      CategoryDao.createTable(db, ifNotExists);
      BudgetDao.createTable(db, ifNotExists);
      CardDao.createTable(db, ifNotExists);
      AssetAccountDao.createTable(db, ifNotExists);
      BookDao.createTable(db, ifNotExists);
      BankDao.createTable(db, ifNotExists);
      ErrorLogDao.createTable(db, ifNotExists);
      BillDao.createTable(db, ifNotExists);
      AssetGroupDao.createTable(db, ifNotExists);
      AssetSnapshotDao.createTable(db, ifNotExists);
      BookMemberDao.createTable(db, ifNotExists);
      CrashLogDao.createTable(db, ifNotExists);
      CurrencyDao.createTable(db, ifNotExists);
      GracePeriodDisableDao.createTable(db, ifNotExists);
      SavingPlanDao.createTable(db, ifNotExists);
      SavingTransactionDao.createTable(db, ifNotExists);
   }

   /**
    * With ifExists true, tables that are absent are skipped instead of raising an SQLite error.
    */
   public static void dropAllTables(Database db, boolean ifExists) {
      InstallmentDao.dropTable(db, ifExists);
      RepeatTaskDao.dropTable(db, ifExists);
      AutoTaskLogDao.dropTable(db, ifExists);
      CategoryDao.dropTable(db, ifExists);
      BudgetDao.dropTable(db, ifExists);
      CardDao.dropTable(db, ifExists);
      AssetAccountDao.dropTable(db, ifExists);
      BookDao.dropTable(db, ifExists);
      BankDao.dropTable(db, ifExists);
      ErrorLogDao.dropTable(db, ifExists);
      BillDao.dropTable(db, ifExists);
      AssetGroupDao.dropTable(db, ifExists);
      AssetSnapshotDao.dropTable(db, ifExists);
      BookMemberDao.dropTable(db, ifExists);
      CrashLogDao.dropTable(db, ifExists);
      CurrencyDao.dropTable(db, ifExists);
      GracePeriodDisableDao.dropTable(db, ifExists);
      SavingPlanDao.dropTable(db, ifExists);
      SavingTransactionDao.dropTable(db, ifExists);
   }

   /**
    * Opens a writable database through DevOpenHelper. Any schema version change on that database
    * therefore erases all stored rows.
    */
   public static DaoSession newDevSession(Context context, String name) {
      return (new DaoMaster((new DaoMaster.DevOpenHelper(context, name)).getWritableDb())).newSession();
   }

   /**
    * The Session identity scope makes repeated loads of one key within a session return the same
    * cached object.
    */
   @Override
   public DaoSession newSession() {
      return new DaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
   }

   @Override
   public DaoSession newSession(IdentityScopeType type) {
      return new DaoSession(this.db, type, this.daoConfigMap);
   }

   /**
    * Upgrades by dropping every table and recreating it, so all existing data is lost on any
    * version change.
    */
   public static class DevOpenHelper extends DaoMaster.OpenHelper {
      public DevOpenHelper(Context context, String name) {
         super(context, name);
      }

      public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
         super(context, name, factory);
      }

      @Override
      public void onUpgrade(Database db, int oldVersion, int newVersion) {
         String message = "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables";
         // ifExists is true so that tables absent from the older schema do not abort the upgrade.
         DaoMaster.dropAllTables(db, true);
         // Safe to create without IF NOT EXISTS because every table was just dropped.
         this.onCreate(db);
      }
   }

   /**
    * Left abstract so that each subclass decides how onUpgrade treats existing data. onCreate runs
    * only for a database that has no tables yet.
    */
   public abstract static class OpenHelper extends DatabaseOpenHelper {
      public OpenHelper(Context context, String name) {
         super(context, name, 88);
      }

      public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
         super(context, name, factory, 88);
      }

      @Override
      public void onCreate(Database db) {
         // ifNotExists is false because onCreate runs only on a fresh database.
         DaoMaster.createAllTables(db, false);
      }
   }
}
