/*
 * Reads and writes asset accounts through the greenDAO session from AppDatabase, on top of the
 * caching base class BaseDaoCache. Lookups filter by user, type, stype and status, and the preview
 * and hidden lists add installment lists to credit accounts. The save paths delete the matching
 * stored rows before writing the new set. Where asked, local data is first copied from the stored
 * copy into the incoming object.
 */
package com.brarara.qianji.db.dao;

import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetAccountDao;
import com.brarara.qianji.db.AppDatabase;
import com.brarara.qianji.data.bill.BaseDaoCache;
import com.brarara.qianji.data.bill.InstallmentManager;

import app.ui.dialog.CollectionUtils;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AssetAccountManager extends BaseDaoCache<AssetAccountDao, AssetAccount> {

  /**
   * Looks the DAO up on each call, so the shared session must already be set up.
   */
  @Override
  public AssetAccountDao getDao() {
    return AppDatabase.getDaoSession().getAssetAccountDao();
  }

  /**
   * Always asks for the local-data copy; use the two-argument form to skip it.
   */
  @Override
  public boolean insertOrReplace(AssetAccount obj) {
    return insertOrReplace(obj, true);
  }

  public boolean insertOrReplace(AssetAccount obj, boolean needCopy) {
    // Debt-loan accounts skip the copy, so nothing is read from the stored row for them.
    if (needCopy && !obj.isDebtLoan()) {
      // If no stored row has this id, lc is null and is passed to copyLoacalData as null.
      AssetAccount lc = findById(obj.getId());
      obj.copyLoacalData(lc);
    }
    return super.insertOrReplace(obj);
  }

  public AssetAccount findById(long id) {
    if (dao == null) return null;
    org.greenrobot.greendao.query.QueryBuilder<AssetAccount> qb = dao.queryBuilder();
    qb.where(AssetAccountDao.Properties.Id.eq(id));
    // limit(1) makes the query return at most the first match.
    qb.limit(1);
    List<AssetAccount> list = qb.list();
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  public AssetAccount findByName(String userid, String name) {
    if (dao == null) return null;
    org.greenrobot.greendao.query.QueryBuilder<AssetAccount> qb = dao.queryBuilder();
    // Type 5 rows are left out, so a loan account with the same name is never returned.
    qb.where(AssetAccountDao.Properties.Userid.eq(userid), AssetAccountDao.Properties.Name.eq(name),
        AssetAccountDao.Properties.Type.notEq(5));
    qb.limit(1);
    List<AssetAccount> list = qb.list();
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  /**
   * Gives all rows of this user with the given stype, with no order and no status filter.
   */
  public List<AssetAccount> findBySType(String userid, int stype) {
    if (dao == null) return null;
    org.greenrobot.greendao.query.QueryBuilder<AssetAccount> qb = dao.queryBuilder();
    qb.where(AssetAccountDao.Properties.Userid.eq(userid),
        AssetAccountDao.Properties.Stype.eq(stype));
    return qb.list();
  }

  public List<AssetAccount> listByUserWithoutLoan(String userid) {
    QueryBuilder<AssetAccount> qb = dao.queryBuilder();
    // A null user becomes the empty string so the eq condition always gets a value.
    if (userid == null) userid = "";
    // loan accounts have type 5 or 6
    WhereCondition notLoanCondition = qb.and(AssetAccountDao.Properties.Type.notEq(5),
        AssetAccountDao.Properties.Type.notEq(6), AssetAccountDao.Properties.Userid.eq(userid),
        AssetAccountDao.Properties.Status.eq(0));
    // Accounts used most come first, and type, stype, sort and createtime only break ties, in that
    // order.
    qb.orderDesc(AssetAccountDao.Properties.Usecount);
    qb.orderAsc(AssetAccountDao.Properties.Type, AssetAccountDao.Properties.Stype,
        AssetAccountDao.Properties.Sort, AssetAccountDao.Properties.Createtime);
    qb.where(notLoanCondition);
    return qb.list();
  }

  public List<AssetAccount> listCreditAssetForCalendarHub(String userid) {
    QueryBuilder<AssetAccount> qb = dao.queryBuilder();
    if (userid == null) userid = "";
    qb.orderAsc(AssetAccountDao.Properties.Type, AssetAccountDao.Properties.Stype,
        AssetAccountDao.Properties.Sort, AssetAccountDao.Properties.Createtime);
    // Keeps only type 2 accounts with money above zero and status 0.
    qb.where(qb.and(AssetAccountDao.Properties.Type.eq(2), AssetAccountDao.Properties.Money.gt(0.0),
        AssetAccountDao.Properties.Userid.eq(userid), AssetAccountDao.Properties.Status.eq(0)));
    return qb.list();
  }

  public List<AssetAccount> listForPreview(String userid) {
    QueryBuilder<AssetAccount> qb = dao.queryBuilder();
    if (userid == null) userid = "";
    // Ordered by sort first, so a manual order set through updateOrders wins over type.
    qb.orderAsc(AssetAccountDao.Properties.Sort, AssetAccountDao.Properties.Type,
        AssetAccountDao.Properties.Stype, AssetAccountDao.Properties.Createtime);
    qb.where(AssetAccountDao.Properties.Userid.eq(userid), AssetAccountDao.Properties.Status.eq(0));
    List<AssetAccount> list = qb.list();
    // Credit accounts in the result get their installment lists before it is returned.
    attachInstallments(userid, list);
    return list;
  }

  public List<AssetAccount> listHide(String userid) {
    QueryBuilder<AssetAccount> qb = dao.queryBuilder();
    // Keeps status 2 rows only, without loans; userid is used as given, with no null guard.
    qb.orderAsc(AssetAccountDao.Properties.Sort, AssetAccountDao.Properties.Createtime);
    qb.where(AssetAccountDao.Properties.Status.eq(2),
        AssetAccountDao.Properties.Type.notEq(5),
        AssetAccountDao.Properties.Type.notEq(6),
        AssetAccountDao.Properties.Userid.eq(userid));
    List<AssetAccount> list = qb.list();
    attachInstallments(userid, list);
    return list;
  }

  public List<AssetAccount> listLoanAsset(String userid, int stype, int status) {
    org.greenrobot.greendao.query.QueryBuilder<AssetAccount> qb = dao.queryBuilder();
    qb.where(qb.and(AssetAccountDao.Properties.Type.eq(5),
        AssetAccountDao.Properties.Stype.eq(stype),
        AssetAccountDao.Properties.Userid.eq(userid), AssetAccountDao.Properties.Status.eq(status)));
    qb.orderDesc(AssetAccountDao.Properties.Createtime);
    return qb.list();
  }

  /**
   * Replaces every type-5 row for this user, stype and status with the requests, using one delete
   * batch and then one insert-or-replace batch; it returns true whatever the requests hold.
   */
  public boolean saveLoanList(String userid, final Collection<AssetAccount> requests, int stype, int status) {
    org.greenrobot.greendao.query.QueryBuilder<AssetAccount> qb = dao.queryBuilder();
    qb.where(qb.and(AssetAccountDao.Properties.Type.eq(5),
        AssetAccountDao.Properties.Stype.eq(stype),
        AssetAccountDao.Properties.Userid.eq(userid), AssetAccountDao.Properties.Status.eq(status)));
    qb.orderDesc(AssetAccountDao.Properties.Createtime);
    dao.deleteInTx(qb.list());
    dao.insertOrReplaceInTx(requests);
    return true;
  }

  /**
   * Sets each credit account's installment list in place, with one listAll query per credit
   * account.
   */
  private void attachInstallments(String userid, List<AssetAccount> assetAccounts) {
    InstallmentManager mgr = new InstallmentManager();
    for (AssetAccount assetAccount : assetAccounts) {
      if (assetAccount.isCredit()) {
        assetAccount.setInstallList(mgr.listAll(userid, assetAccount.getId(), true));
      }
    }
  }

  /**
   * Writes sort values 0, 1, 2… in the order of the ids given. Ids with no stored row are skipped
   * without using up a number: for ids [7, 9, 3] where 9 is missing, 7 gets sort 0 and 3 gets sort
   * 1.
   */
  public boolean updateOrders(List<Long> ids) {
    // An empty or null list changes nothing and returns false.
    if (CollectionUtils.isEmpty(ids)) {
      return false;
    }
    List<AssetAccount> request = new ArrayList<>();
    int order = 0;
    for (Long id : ids) {
      AssetAccount info = findById(id);
      if (info != null) {
        info.setSort(order);
        request.add(info);
        order = order + 1;
      }
    }
    // All found rows are updated in one transaction.
    dao.updateInTx(request);
    return true;
  }

  /**
   * 预览时的资产列表
   */
  public boolean savePreviewAssetList(String userid, final Collection<AssetAccount> assetAccountList) {
    QueryBuilder<AssetAccount> qb = dao.queryBuilder();
    qb.where(AssetAccountDao.Properties.Userid.eq(userid));
    // greenDAO joins the two where calls with AND, so only this user's status 0 rows are loaded.
    qb.where(AssetAccountDao.Properties.Status.eq(0));
    List<AssetAccount> localAssetList = qb.list();
    /**
     * 拷贝一下本地数据
     */
    for (AssetAccount item : assetAccountList) {
      for (AssetAccount info : localAssetList) {
        // The first stored row equal to the incoming item gives its local data, and the inner loop
        // then stops; null items are skipped.
        if (item != null && item.equals(info)) {
          item.copyLoacalData(info);
          break;
        }
      }
    }

    // The stored rows are read before this delete so their data could be copied above; every
    // status 0 row of the user is then removed, including ones absent from the new list.
    dao.deleteInTx(localAssetList);
    return super.saveList(assetAccountList, false);
  }
}
