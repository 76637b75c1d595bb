/*
 * Reads and regroups the user's asset accounts. Query methods add greenDAO conditions, which are
 * ANDed together, and share one list order: sort, type, stype, creation time. Group changes run
 * raw UPDATE statements and then detach every cached entity, so later reads see the new columns.
 * The grace-period list combines listAll, the disabled-asset table and CreditInfo to rank credit
 * accounts.
 */
package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.asset.model.CreditInfo;
import com.brarara.qianji.data.bill.InstallmentManager;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetAccountDao.Properties;
import com.brarara.qianji.data.model.GracePeriodDisable;
import com.brarara.qianji.db.AppDatabase;
import com.brarara.qianji.db.dao.AssetAccountManager;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import credit.GracePeriodItem;

/**
 * The asset account store as the sort, group, trend, widget and auto-fill screens use it. An
 * account's group is the GROUP_ID column of user_asset (AssetAccount.groupId); null or empty means
 * no group.
 */
public class AssetAccountDbHelper extends AssetAccountManager {

    /**
     * Column name with the T alias the query builder gives the main table, so raw string
     * conditions can refer to GROUP_ID.
     */
    private static final String GROUP_ID = "T.\"GROUP_ID\"";

    /**
     * The user's accounts in list order.
     *
     * @param status       only accounts of this status, -1 for any
     * @param withInstall  attach each credit account's installments
     * @param withDebtLoan above 0 keeps debt and loan accounts (types 5 and 6), else they are left out
     * @param type         only accounts of this type, -1 for any
     */
    public List<AssetAccount> listAll(String userId, int status, boolean withInstall, int withDebtLoan, int type) {
        QueryBuilder<AssetAccount> qb = dao.queryBuilder();
        qb.where(Properties.Userid.eq(userId));
        if (status != -1) {
            qb.where(Properties.Status.eq(status));
        }
        // Zero or below drops types 5 and 6, and both notEq conditions must hold. If this is
        // combined with type 5 or 6, the result is empty.
        if (withDebtLoan <= 0) {
            qb.where(Properties.Type.notEq(5), Properties.Type.notEq(6));
        }
        if (type != -1) {
            qb.where(Properties.Type.eq(type));
        }
        qb.orderAsc(Properties.Sort, Properties.Type, Properties.Stype, Properties.Createtime);
        List<AssetAccount> list = qb.list();
        // Runs one installment query per credit account; only credit accounts get an install list
        // set.
        if (withInstall) {
            InstallmentManager mgr = new InstallmentManager();
            for (AssetAccount a : list) {
                if (a.isCredit()) {
                    a.setInstallList(mgr.listAll(userId, a.getId(), true));
                }
            }
        }
        return list;
    }

    public List<AssetAccount> listAll(String userId, int status, boolean withInstall, int withDebtLoan) {
        return listAll(userId, status, withInstall, withDebtLoan, -1);
    }

    /**
     * The accounts of one group in their sort order.
     */
    public List<AssetAccount> listAssetInGroup(String userId, String groupId) {
        // SQL '=' never matches NULL, so a null groupId finds no accounts.
        return dao.queryBuilder().where(Properties.Userid.eq(userId),
                new WhereCondition.StringCondition(GROUP_ID + "=?", groupId))
                .orderAsc(Properties.Sort, Properties.Createtime).list();
    }

    /**
     * Accounts that may join a group and are not in this one (ungrouped or in another group).
     */
    public List<AssetAccount> listAssetNotInGroup(String userId, String groupId) {
        // '<>' is false for NULL, so ungrouped rows need the IS NULL branch. Rows with an empty
        // group id pass through '<>' unless groupId itself is empty.
        return groupable(userId).where(new WhereCondition.StringCondition(
                "(" + GROUP_ID + " IS NULL OR " + GROUP_ID + "<>?)", groupId)).list();
    }

    /**
     * Accounts that may join a group and are in none.
     */
    public List<AssetAccount> listAssetNotGrouped(String userId) {
        // NULL and '' both count as no group, as the class comment defines.
        return groupable(userId).where(new WhereCondition.StringCondition(
                "(" + GROUP_ID + " IS NULL OR " + GROUP_ID + "='')")).list();
    }

    /**
     * Shown accounts other than debts and loans, in list order.
     */
    private QueryBuilder<AssetAccount> groupable(String userId) {
        return dao.queryBuilder().where(Properties.Userid.eq(userId), Properties.Status.eq(0),
                Properties.Type.notEq(5), Properties.Type.notEq(6))
                .orderAsc(Properties.Sort, Properties.Type, Properties.Stype, Properties.Createtime);
    }

    /**
     * Puts the accounts into the group behind its assetCount accounts: they take the sorts
     * assetCount, assetCount + 1 ... in the given order, as the server does.
     */
    public void addAssetsToGroup(String groupId, int assetCount, List<Long> assetIds) {
        // Example: assetCount 3 and ids [a, b] give a sort 3 and b sort 4. Each row is updated by
        // its own statement.
        for (int i = 0; i < assetIds.size(); i++) {
            dao.getDatabase().execSQL("UPDATE " + dao.getTablename() + " SET GROUP_ID=?, SORT=? WHERE _ID=?",
                    new Object[]{groupId, assetCount + i, assetIds.get(i)});
        }
        // Raw SQL bypasses the DAO's entity cache. Detaching all makes later loads read the
        // updated GROUP_ID and SORT instead of stale cached objects.
        dao.detachAll();
    }

    /**
     * Empties a deleted group: its accounts go back to no group.
     */
    public void removeAssetsFromGroup(String userId, String groupId) {
        // Touches only this user's rows and leaves SORT as it was.
        dao.getDatabase().execSQL("UPDATE " + dao.getTablename() + " SET GROUP_ID=NULL WHERE USERID=? AND GROUP_ID=?",
                new Object[]{userId, groupId});
        dao.detachAll();
    }

    public void removeAssetFromGroup(long assetId) {
        // Matches the row id alone, whatever the user.
        dao.getDatabase().execSQL("UPDATE " + dao.getTablename() + " SET GROUP_ID=NULL WHERE _ID=?",
                new Object[]{assetId});
        dao.detachAll();
    }

    /**
     * The logged-in user's shown credit accounts with statement and pay days set, each with the
     * interest-free days a purchase made today gets, longest first. Accounts whose grace period is
     * switched off (table grace_period_disable) are left out unless withDisabled.
     */
    public List<GracePeriodItem> loadGracePeriodList(boolean withDisabled) {
        Set<Long> disabled = new HashSet<>();
        if (!withDisabled) {
            for (GracePeriodDisable d : AppDatabase.getDaoSession().getGracePeriodDisableDao().loadAll()) {
                disabled.add(d.getAssetId());
            }
        }
        List<GracePeriodItem> result = new ArrayList<>();
        Calendar today = Calendar.getInstance();
        // Asks for status 0 and type 2; the -1 also excludes debt and loan accounts.
        for (AssetAccount a : listAll(AccountManager.getInstance().getLoginUserID(), 0, false, -1, 2)) {
            if (disabled.contains(a.getId())) {
                continue;
            }
            int days = CreditInfo.getGraceDays(a.getCreditInfo(), today);
            // Only day counts of 0 or more are kept; a negative result drops the account.
            if (days >= 0) {
                result.add(new GracePeriodItem(a, days));
            }
        }
        // Sorts descending by current days: 50 and 20 give 20 - 50 < 0, so 50 comes first.
        Collections.sort(result, (o1, o2) -> o2.getCurrent() - o1.getCurrent());
        return result;
    }
}
