/*
 * Holds one DAO per entity for a single unit of work. The constructor takes the master's shared
 * DaoConfig for each DAO class, clones it, and gives the clone its own identity scope of the
 * requested type. It then builds each DAO on its clone and registers the DAO under its entity
 * class, so the generic session methods can route an entity to the right DAO. clear empties every
 * identity scope at once. The getters return the same DAO instances for the session's lifetime.
 */
package com.brarara.qianji.data.model;

import com.brarara.qianji.savingplan.data.SavingPlan;
import com.brarara.qianji.savingplan.data.SavingPlanDao;
import com.brarara.qianji.savingplan.data.SavingTransaction;
import com.brarara.qianji.savingplan.data.SavingTransactionDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Each config is a private clone, so caches and statement state are not shared with other sessions
 * built from the same map.
 */
public class DaoSession extends AbstractDaoSession {
   private final DaoConfig assetAccountDaoConfig;
   private final DaoConfig autoTaskLogDaoConfig;
   private final DaoConfig bankDaoConfig;
   private final DaoConfig billDaoConfig;
   private final DaoConfig bookDaoConfig;
   private final DaoConfig budgetDaoConfig;
   private final DaoConfig cardDaoConfig;
   private final DaoConfig categoryDaoConfig;
   private final DaoConfig errorLogDaoConfig;
   private final DaoConfig installmentDaoConfig;
   private final DaoConfig repeatTaskDaoConfig;
   private final DaoConfig assetGroupDaoConfig;
   private final DaoConfig assetSnapshotDaoConfig;
   private final DaoConfig bookMemberDaoConfig;
   private final DaoConfig crashLogDaoConfig;
   private final DaoConfig currencyDaoConfig;
   private final DaoConfig gracePeriodDisableDaoConfig;
   private final DaoConfig savingPlanDaoConfig;
   private final DaoConfig savingTransactionDaoConfig;

   /**
    * Configs are cloned and scoped before any DAO is constructed, because each DAO is handed its
    * config. daoConfigMap is expected to hold an entry for every class listed here. A missing
    * entry makes get return null, and the clone call then fails.
    */
   public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
      super(db);
      // Cloning keeps initIdentityScope and clear from touching the master's template config or
      // other sessions' configs.
      this.installmentDaoConfig = daoConfigMap.get(InstallmentDao.class).clone();
      // Session keeps one cached object per key for this session; None turns caching off.
      this.installmentDaoConfig.initIdentityScope(type);
      this.repeatTaskDaoConfig = daoConfigMap.get(RepeatTaskDao.class).clone();
      this.repeatTaskDaoConfig.initIdentityScope(type);
      this.autoTaskLogDaoConfig = daoConfigMap.get(AutoTaskLogDao.class).clone();
      this.autoTaskLogDaoConfig.initIdentityScope(type);
      this.categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
      this.categoryDaoConfig.initIdentityScope(type);
      this.budgetDaoConfig = daoConfigMap.get(BudgetDao.class).clone();
      this.budgetDaoConfig.initIdentityScope(type);
      this.cardDaoConfig = daoConfigMap.get(CardDao.class).clone();
      this.cardDaoConfig.initIdentityScope(type);
      this.assetAccountDaoConfig = daoConfigMap.get(AssetAccountDao.class).clone();
      this.assetAccountDaoConfig.initIdentityScope(type);
      this.bookDaoConfig = daoConfigMap.get(BookDao.class).clone();
      this.bookDaoConfig.initIdentityScope(type);
      this.bankDaoConfig = daoConfigMap.get(BankDao.class).clone();
      this.bankDaoConfig.initIdentityScope(type);
      this.errorLogDaoConfig = daoConfigMap.get(ErrorLogDao.class).clone();
      this.errorLogDaoConfig.initIdentityScope(type);
      this.billDaoConfig = daoConfigMap.get(BillDao.class).clone();
      this.billDaoConfig.initIdentityScope(type);
      this.assetGroupDaoConfig = daoConfigMap.get(AssetGroupDao.class).clone();
      this.assetGroupDaoConfig.initIdentityScope(type);
      this.assetSnapshotDaoConfig = daoConfigMap.get(AssetSnapshotDao.class).clone();
      this.assetSnapshotDaoConfig.initIdentityScope(type);
      this.bookMemberDaoConfig = daoConfigMap.get(BookMemberDao.class).clone();
      this.bookMemberDaoConfig.initIdentityScope(type);
      this.crashLogDaoConfig = daoConfigMap.get(CrashLogDao.class).clone();
      this.crashLogDaoConfig.initIdentityScope(type);
      this.currencyDaoConfig = daoConfigMap.get(CurrencyDao.class).clone();
      this.currencyDaoConfig.initIdentityScope(type);
      this.gracePeriodDisableDaoConfig = daoConfigMap.get(GracePeriodDisableDao.class).clone();
      this.gracePeriodDisableDaoConfig.initIdentityScope(type);
      this.savingPlanDaoConfig = daoConfigMap.get(SavingPlanDao.class).clone();
      this.savingPlanDaoConfig.initIdentityScope(type);
      this.savingTransactionDaoConfig = daoConfigMap.get(SavingTransactionDao.class).clone();
      this.savingTransactionDaoConfig.initIdentityScope(type);
      // The session is passed to each DAO, giving every DAO a reference back to this session.
      this.installmentDao = new InstallmentDao(this.installmentDaoConfig, this);
      this.repeatTaskDao = new RepeatTaskDao(this.repeatTaskDaoConfig, this);
      this.autoTaskLogDao = new AutoTaskLogDao(this.autoTaskLogDaoConfig, this);
      this.categoryDao = new CategoryDao(this.categoryDaoConfig, this);
      this.budgetDao = new BudgetDao(this.budgetDaoConfig, this);
      this.cardDao = new CardDao(this.cardDaoConfig, this);
      this.assetAccountDao = new AssetAccountDao(this.assetAccountDaoConfig, this);
      this.bookDao = new BookDao(this.bookDaoConfig, this);
      this.bankDao = new BankDao(this.bankDaoConfig, this);
      this.errorLogDao = new ErrorLogDao(this.errorLogDaoConfig, this);
      this.billDao = new BillDao(this.billDaoConfig, this);
      this.assetGroupDao = new AssetGroupDao(this.assetGroupDaoConfig, this);
      this.assetSnapshotDao = new AssetSnapshotDao(this.assetSnapshotDaoConfig, this);
      this.bookMemberDao = new BookMemberDao(this.bookMemberDaoConfig, this);
      this.crashLogDao = new CrashLogDao(this.crashLogDaoConfig, this);
      this.currencyDao = new CurrencyDao(this.currencyDaoConfig, this);
      this.gracePeriodDisableDao = new GracePeriodDisableDao(this.gracePeriodDisableDaoConfig, this);
      this.savingPlanDao = new SavingPlanDao(this.savingPlanDaoConfig, this);
      this.savingTransactionDao = new SavingTransactionDao(this.savingTransactionDaoConfig, this);
      // Registration is keyed by entity class, which is how session-level calls such as insert or
      // load on a plain entity find the DAO that handles it.
      this.registerDao(Installment.class, this.installmentDao);
      this.registerDao(RepeatTask.class, this.repeatTaskDao);
      this.registerDao(AutoTaskLog.class, this.autoTaskLogDao);
      this.registerDao(Category.class, this.categoryDao);
      this.registerDao(Budget.class, this.budgetDao);
      this.registerDao(Card.class, this.cardDao);
      this.registerDao(AssetAccount.class, this.assetAccountDao);
      this.registerDao(Book.class, this.bookDao);
      this.registerDao(Bank.class, this.bankDao);
      this.registerDao(ErrorLog.class, this.errorLogDao);
      this.registerDao(Bill.class, this.billDao);
      this.registerDao(AssetGroup.class, this.assetGroupDao);
      this.registerDao(AssetSnapshot.class, this.assetSnapshotDao);
      this.registerDao(BookMember.class, this.bookMemberDao);
      this.registerDao(CrashLog.class, this.crashLogDao);
      this.registerDao(Currency.class, this.currencyDao);
      this.registerDao(GracePeriodDisable.class, this.gracePeriodDisableDao);
      this.registerDao(SavingPlan.class, this.savingPlanDao);
      this.registerDao(SavingTransaction.class, this.savingTransactionDao);
   }

   /**
    * Declared after the constructor but still assigned exactly once in it, as final fields
    * require.
    */
   private final AssetAccountDao assetAccountDao;
   private final AutoTaskLogDao autoTaskLogDao;
   private final BankDao bankDao;
   private final BillDao billDao;
   private final BookDao bookDao;
   private final BudgetDao budgetDao;
   private final CardDao cardDao;
   private final CategoryDao categoryDao;
   private final ErrorLogDao errorLogDao;
   private final InstallmentDao installmentDao;
   private final RepeatTaskDao repeatTaskDao;
   private final AssetGroupDao assetGroupDao;
   private final AssetSnapshotDao assetSnapshotDao;
   private final BookMemberDao bookMemberDao;
   private final CrashLogDao crashLogDao;
   private final CurrencyDao currencyDao;
   private final GracePeriodDisableDao gracePeriodDisableDao;
   private final SavingPlanDao savingPlanDao;
   private final SavingTransactionDao savingTransactionDao;

   /**
    * Drops every cached entity in all identity scopes. Later loads read fresh rows and return new
    * objects, and objects held from earlier are no longer the ones the session hands out.
    */
   public void clear() {
      this.installmentDaoConfig.clearIdentityScope();
      this.repeatTaskDaoConfig.clearIdentityScope();
      this.autoTaskLogDaoConfig.clearIdentityScope();
      this.categoryDaoConfig.clearIdentityScope();
      this.budgetDaoConfig.clearIdentityScope();
      this.cardDaoConfig.clearIdentityScope();
      this.assetAccountDaoConfig.clearIdentityScope();
      this.bookDaoConfig.clearIdentityScope();
      this.bankDaoConfig.clearIdentityScope();
      this.errorLogDaoConfig.clearIdentityScope();
      this.billDaoConfig.clearIdentityScope();
      this.assetGroupDaoConfig.clearIdentityScope();
      this.assetSnapshotDaoConfig.clearIdentityScope();
      this.bookMemberDaoConfig.clearIdentityScope();
      this.crashLogDaoConfig.clearIdentityScope();
      this.currencyDaoConfig.clearIdentityScope();
      this.gracePeriodDisableDaoConfig.clearIdentityScope();
      this.savingPlanDaoConfig.clearIdentityScope();
      this.savingTransactionDaoConfig.clearIdentityScope();
   }

   /**
    * Each getter returns the instance built in the constructor, never a new DAO.
    */
   public AssetAccountDao getAssetAccountDao() {
      return this.assetAccountDao;
   }

   public AutoTaskLogDao getAutoTaskLogDao() {
      return this.autoTaskLogDao;
   }

   public BankDao getBankDao() {
      return this.bankDao;
   }

   public BillDao getBillDao() {
      return this.billDao;
   }

   public BookDao getBookDao() {
      return this.bookDao;
   }

   public BudgetDao getBudgetDao() {
      return this.budgetDao;
   }

   public CardDao getCardDao() {
      return this.cardDao;
   }

   public CategoryDao getCategoryDao() {
      return this.categoryDao;
   }

   public ErrorLogDao getErrorLogDao() {
      return this.errorLogDao;
   }

   public InstallmentDao getInstallmentDao() {
      return this.installmentDao;
   }

   public RepeatTaskDao getRepeatTaskDao() {
      return this.repeatTaskDao;
   }

   public AssetGroupDao getAssetGroupDao() {
      return this.assetGroupDao;
   }

   public AssetSnapshotDao getAssetSnapshotDao() {
      return this.assetSnapshotDao;
   }

   public BookMemberDao getBookMemberDao() {
      return this.bookMemberDao;
   }

   public CrashLogDao getCrashLogDao() {
      return this.crashLogDao;
   }

   public CurrencyDao getCurrencyDao() {
      return this.currencyDao;
   }

   public GracePeriodDisableDao getGracePeriodDisableDao() {
      return this.gracePeriodDisableDao;
   }

   public SavingPlanDao getSavingPlanDao() {
      return this.savingPlanDao;
   }

   public SavingTransactionDao getSavingTransactionDao() {
      return this.savingTransactionDao;
   }
}
