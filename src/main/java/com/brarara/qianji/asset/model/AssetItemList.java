/*
 * Turns a list of asset accounts into the flat row list of an asset screen: an optional
 * placeholder row, then for each run of one account type a group header followed by its account
 * rows. While building the rows it also sums the money, credit, debt and loan totals. Each
 * setAccountList call rebuilds everything from scratch, but first reads each group's open or
 * closed state from the current rows so that state survives the rebuild. toggleGroupVisible flips
 * one header and the rows under it, and stores that choice in preferences under visibleKey so a
 * first build can restore it. Until the first setAccountList, items is empty, assetList is null
 * and every total is zero.
 */
package com.brarara.qianji.asset.model;

import lib.base.core.prefs.PrefUtils;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.CollectionUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetGroup;
import com.brarara.qianji.data.model.Currency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetItemList {
    /**
     * Rows in display order: the placeholder, the headers and the account rows all live in this
     * one list.
     */
    private List<AssetListItem> items;
    /**
     * Sum of counted non-credit balances and positive credit balances, with totalLoan added once
     * at the end of a build.
     */
    private double totalMoney;
    /**
     * Sum of counted credit balances of zero or below; a positive credit balance goes to
     * totalMoney instead.
     */
    private double totalCredit;
    private double totalDebt = 0f;
    private double totalLoan = 0f;
    /**
     * When false, no headers are made and visibility is never recomputed, so every row stays
     * visible.
     */
    private boolean withGroup;
    /**
     * Accounts that got a row, in row order; after the first build the same list object is cleared
     * and refilled.
     */
    private List<AssetAccount> assetList;
    private boolean canCollapse;
    /**
     * Set only by the seven-argument setAccountList; it holds the debt and loan accounts that get
     * no row.
     */
    private List<AssetAccount> debtLoanList;
    private Map<String, Currency> currencyMap;

    public AssetItemList() {
        this(true);
    }

    /**
     * Groups start collapsible; setCanCollapse(false) opens every group on each build, whatever
     * the stored or previous state.
     */
    public AssetItemList(boolean withGroup) {
        this.canCollapse = true;
        this.items = new ArrayList<>();
        this.assetList = null;
        this.withGroup = withGroup;
    }

    /**
     * One preference key per account type, e.g. type 2 gives user_asset_visible_2; the build and
     * toggleGroupVisible both use it.
     */
    private String visibleKey(int type) {
        return "user_asset_visible_" + type;
    }

    private void reset() {
        this.items.clear();
        this.totalMoney = 0f;
        this.totalCredit = 0f;
        this.totalDebt = 0f;
        this.totalLoan = 0f;

        // The list is cleared in place, so a list returned earlier by getAssetList empties too;
        // getAssetListCopy gives a snapshot that keeps its contents.
        if (assetList != null) {
            this.assetList.clear();
        } else {
            this.assetList = new ArrayList<>();
        }
    }

    //是否显示完整的负债项
    public void setAccountList(List<AssetAccount> list, boolean showNull, boolean showDebtLoan) {
        setAccountList(list, showNull, showDebtLoan, false);
    }

    /**
     * 分组是否可以折叠
     */
    public void setCanCollapse(boolean canCollapse) {
        this.canCollapse = canCollapse;
    }

    /**
     * 设置账户列表
     *
     * @param list           账户
     * @param showNull       在首部加一个空数据项用于占位
     * @param showDebtLoan   是否显示负债项的列表
     * @param sortByUseCount 是否根据使用次数来排序
     */
    public void setAccountList(List<AssetAccount> list, boolean showNull, boolean showDebtLoan,
                               boolean sortByUseCount) {
        //记录要展开的
        HashMap<Integer, Boolean> collapseMap = new HashMap<>(8);
        // This must run before reset clears items; only each header's type and its open state are
        // carried over into the new build.
        for (AssetListItem item : items) {
            if (item.isGroup()) {
                collapseMap.put(item.type, item.isVisible());
            }
        }
        reset();

        // The caller's list is sorted in place, so it must be non-null and modifiable.
        if (sortByUseCount) {
            AssetAccount.sortByUseCount(list);
        } else {
            Collections.sort(list);
        }

        AssetListItem nullItem;
        // The placeholder row is added even when the account list then turns out to be empty.
        if (showNull) {
            nullItem = new AssetListItem(R.layout.item_asset_list_null);
            this.items.add(nullItem);
        }
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        //所属账户的类型
        int type = -1;

        /**
         * 每一组的账户总额
         */
        double totalInGroup = 0.0f;

        /**
         * 组的头部
         */
        AssetListItem itemGroup = null;

        // Last row added to the current group, so its divider flag can be set when the group
        // closes.
        AssetListItem lastItemInGroup = null;

        // Carries the current group's open state down to each of its rows.
        boolean visible = true;
        for (AssetAccount a : list) {
            if (a == null) {
                continue;
            }

            //上一个账户类型与下一个账户类型不同
            if (type != a.getType() && withGroup) {
                //上个分组的合计
                if (itemGroup != null) {
                    itemGroup.setTotalMoney(totalInGroup);
                    itemGroup = null;
                }

                //上个分组的结尾展示的线
                if (lastItemInGroup != null) {
                    lastItemInGroup.isLastItemInGroup = true;
                    lastItemInGroup = null;
                }

                //新的账户类型
                type = a.getType();
                //新分组显示账户是否展开是默认显示
                if (canCollapse) {
                    // An empty map means no header rows existed before this build, so the stored
                    // preference is used, with true as the fallback; on a rebuild, a type that had
                    // no header before opens.
                    if (collapseMap.isEmpty()) {
                        visible = PrefUtils.getBoolean(visibleKey(type), true);
                    } else if (collapseMap.containsKey(type)) {
                        visible = collapseMap.get(type);
                    } else {
                        visible = true;
                    }
                } else {
                    visible = true;
                }
                //非债务借贷合计项，但是需要作为普通账户一起显示
                if (!a.isDebtLoanWrapper()) {
                    //非债务借贷项
                    if (!a.isDebtLoan()) {
                        itemGroup = new AssetListItem(R.layout.item_asset_list_group, type);
                        setItemVisible(itemGroup, visible);
                        this.items.add(itemGroup);
                    } else {
                        //债务借贷项，显示项目就在列出子项的时候
                        //这里判断是否要加入列表
                        if (showDebtLoan) {
                            itemGroup = new AssetListItem(R.layout.item_asset_list_group, type);
                            setItemVisible(itemGroup, visible);
                            this.items.add(itemGroup);
                        }
                    }
                }

                //重置新分组的累加值
                totalInGroup = 0.0f;
            }

            //债务借贷合计项
            if (a.isDebtLoanWrapper()) {
                continue;
            }

            // Example: counted credit rows of -300 and 50 add -300 to totalCredit, 50 to
            // totalMoney and -250 to the group sum.
            if (a.isCredit()) {
                AssetListItem item = new AssetListItem(R.layout.item_asset_list_current, a);
                setItemVisible(item, visible);
                lastItemInGroup = item;
                this.items.add(item);

                double m = a.getMoneyWithInstalment();
                if (a.isIncount()) {
                    if (m <= 0.0f) {
                        this.totalCredit += m;
                    } else {
                        this.totalMoney += m;
                    }

                    totalInGroup += m;
                }

                this.assetList.add(a);
            } else if (a.isDebtLoan()) {
                // Debts and loans are summed whether or not they get a row; they use getMoney, not
                // the instalment value used for credit rows.
                if (showDebtLoan) {
                    AssetListItem item = new AssetListItem(R.layout.item_asset_list_debtloan, a);
                    setItemVisible(item, visible);
                    lastItemInGroup = item;
                    this.items.add(item);
                    assetList.add(a);
                }

                double m1 = a.getMoney();
                if (a.isDebt()) {
                    if (a.isIncount()) {
                        this.totalDebt += m1;
                    }
                } else if (a.isLoan() && a.isIncount()) {
                    this.totalLoan += m1;
                }

                if (a.isIncount()) {
                    totalInGroup += m1;
                }
            } else {
                double m1 = a.getMoney();
                AssetListItem item = new AssetListItem(R.layout.item_asset_list, a);
                setItemVisible(item, visible);
                lastItemInGroup = item;
                this.items.add(item);

                if (a.isIncount()) {
                    this.totalMoney += m1;
                    totalInGroup += m1;
                }

                this.assetList.add(a);
            }
        }

        // Closes the last group; the loop only closes a group when the type changes.
        if (itemGroup != null) {
            itemGroup.setTotalMoney(totalInGroup);
        }
        if (lastItemInGroup != null) {
            lastItemInGroup.isLastItemInGroup = true;
        }

        // E.g. cash 1000 and a counted loan of 200 give a totalMoney of 1200, while totalLoan
        // stays 200.
        this.totalMoney += totalLoan;
    }

    /**
     * The accounts of a status (-1: any) only, with the currencies (by symbol) that their values
     * convert to the base currency by. Debts and loans that get no row (showDebtLoan false) are
     * kept in getDebtLoanList. The rows group by account type, not by the user's groups.
     */
    public void setAccountList(List<AssetAccount> list, boolean showNull, boolean showDebtLoan,
                               boolean sortByUseCount, Map<String, Currency> currencyMap, int status,
                               List<AssetGroup> groups) {
        // Filtering into a new list leaves the caller's list unsorted, because only this copy is
        // passed to the four-argument build.
        List<AssetAccount> accounts = new ArrayList<>();
        this.debtLoanList = new ArrayList<>();
        for (AssetAccount a : list) {
            if (status != -1 && a.getStatus() != status) {
                continue;
            }
            accounts.add(a);
            // Wrappers are left out, so debtLoanList only gets accounts where isDebtLoan holds,
            // isDebtLoanWrapper does not, and no row will be made.
            if (!showDebtLoan && a.isDebtLoan() && !a.isDebtLoanWrapper()) {
                debtLoanList.add(a);
            }
        }
        this.currencyMap = currencyMap;
        setAccountList(accounts, showNull, showDebtLoan, sortByUseCount);
    }

    public List<AssetAccount> getDebtLoanList() {
        return debtLoanList;
    }

    public Map<String, Currency> getCurrencyMap() {
        return currencyMap;
    }

    private void setItemVisible(AssetListItem item, Boolean visible) {
        // A null Boolean counts as visible.
        item.setVisible(visible != null ? visible : true);
    }

    public List<AssetListItem> getItems() {
        return items;
    }

    public AssetListItem getItem(int pos) {
        // A position out of range gives null instead of an exception.
        if (pos >= 0 && pos < getCount()) {
            return items.get(pos);
        }
        return null;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * 获取账户列表
     */
    public List<AssetAccount> getAssetList() {
        return assetList;
    }

    /**
     * 获取账户列表的副本
     */
    public List<AssetAccount> getAssetListCopy() {
        List<AssetAccount> list = new ArrayList<>();
        if (CollectionUtils.notEmpty(assetList)) {
            list.addAll(assetList);
        }
        return list;
    }

    /**
     * 移除账户
     */
    public boolean remove(AssetAccount a) {
        // Removes the account from assetList only; its row in items and the totals stay until the
        // next build. Returns false before any build.
        return assetList != null && assetList.remove(a);
    }

    /**
     * 累加后的信用卡账户总额
     */
    public double getTotalCredit() {
        return this.totalCredit;
    }

    /**
     * 债务总额
     */
    public double getTotalDebt() {
        return this.totalDebt;
    }

    /**
     * 借贷总额
     */
    public double getTotalLoan() {
        return this.totalLoan;
    }

    /**
     * 累加后的总额
     */
    public double getTotalMoney() {
        return this.totalMoney;
    }

    /**
     * 负债
     *
     * @return 债务和信用卡欠款
     */
    public double getTotalFuZhai() {
        // Only negative totals count: totalDebt -500 and totalCredit -300 give -800, while a
        // totalDebt of 200 adds nothing.
        double result = 0;
        if (this.totalDebt < 0) {
            result += this.totalDebt;
        }
        if (this.totalCredit < 0) {
            result += this.totalCredit;
        }
        return result;
    }

    /**
     * 剩余
     */
    public double getTotalShenyu() {
        // Magnitudes are used, so the sign of the debt and credit totals does not matter: with
        // totalMoney 1200, totalDebt -500 and totalCredit -300, ArithUtils.subtract receives 1200
        // and 800.
        double debtCredit = Math.abs(getTotalDebt()) + Math.abs(getTotalCredit());
        return ArithUtils.subtract(getTotalMoney(), debtCredit);
    }

    public int toggleGroupVisible(AssetListItem groupItem) {
        //点击分组展开隐藏的数据
        boolean visible = groupItem.toggleVisible();
        int stopGroupItemIndex = -1;

        /**
         * 遍历查找是否需要隐藏子项
         */
        List<AssetListItem> list = items;
        int startPos = list.indexOf(groupItem);
        // The group's rows are those after it, up to the next header or placeholder row. The
        // result is the index of that stopping row, or of the last row changed, or -1 when the
        // header is the last row. E.g. toggling the first header of [header, a, b, header] returns
        // 3.
        for (int i = startPos + 1; i < list.size(); i++) {
            AssetListItem item = list.get(i);
            if (item.isGroup() || item.isNullItem()) {
                stopGroupItemIndex = i;
                break;
            }
            item.setVisible(visible);
            stopGroupItemIndex = i;
        }

        //记录该分组的展开或者收起，以便在下次显示是依然按照用户上次选择的展开或收起该分组
        PrefUtils.put(visibleKey(groupItem.type), Boolean.valueOf(visible));
        return stopGroupItemIndex;
    }
}
