package com.brarara.qianji.data.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import g.a.a.b_2;
import g.a.a.j.f_2;
import g.a.a.k.d_2;

/**
 * Central schema definition: registers every DAO and creates or drops all tables at schema version
 * 88.
 */
public class DaoMaster extends b_2 {
   /**
    * Must equal the version passed to the super constructors below; raising it makes an OpenHelper
    * run onUpgrade on existing databases.
    */
   public static final int SCHEMA_VERSION = 88;

   public DaoMaster(SQLiteDatabase database) {
      this(new f_2(database));
   }

   public DaoMaster(g.a.a.j.a_2 db) {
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
      // A DAO class registered here also needs its table created in createAllTables and its config
      // taken in DaoSession, otherwise the session lookup fails.
      this.registerDaoClass(BillDao.class);
   }

   public static void createAllTables(g.a.a.j.a_2 db, boolean ifNotExists) {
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
   }

   public static void dropAllTables(g.a.a.j.a_2 db, boolean ifExists) {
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
   }

   public static DaoSession newDevSession(Context context, String name) {
      return (new DaoMaster((new DaoMaster.DevOpenHelper(context, name)).getWritableDb())).newSession();
   }

   @Override
   public DaoSession newSession() {
      return new DaoSession(this.db, d_2.Session, this.daoConfigMap);
   }

   @Override
   public DaoSession newSession(d_2 type) {
      return new DaoSession(this.db, type, this.daoConfigMap);
   }

   public static class DevOpenHelper extends DaoMaster.OpenHelper {
      public DevOpenHelper(Context context, String name) {
         super(context, name);
      }

      public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
         super(context, name, factory);
      }

      @Override
      public void onUpgrade(g.a.a.j.a_2 db, int oldVersion, int newVersion) {
         String message = "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables";
         DaoMaster.dropAllTables(db, true);
         this.onCreate(db);
      }
   }

   public abstract static class OpenHelper extends g.a.a.j.b_2 {
      public OpenHelper(Context context, String name) {
         super(context, name, 88);
      }

      public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
         super(context, name, factory, 88);
      }

      @Override
      public void onCreate(g.a.a.j.a_2 db) {
         // Passes false, so creating a table that already exists fails instead of being skipped
         // silently.
         DaoMaster.createAllTables(db, false);
      }
   }
}
