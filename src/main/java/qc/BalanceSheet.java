/*
 * Builds a balance sheet from account snapshots, either stored ones for a month or live ones made
 * from current balances. Every snapshot becomes an Item, but only counted accounts enter the
 * totals. Non-negative values add to the assets and negative ones to the debts, both in the base
 * currency when a converted value exists. Sheets are chained by setLastSheet, and getDiff compares
 * net assets along that chain.
 */
package qc;

import com.brarara.qianji.asset.model.AssetItemList;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetSnapshot;
import com.brarara.qianji.filter.filters.DateFilter;

import java.util.ArrayList;
import java.util.List;

import wb.CurrencyHelper;

/**
 * A month's balance sheet: the balance of each account at the month's end, what they add up to
 * (assets, debts and net assets, in the base currency) and the sheet of the month before.
 */
public class BalanceSheet {

    public static class Item {
        public AssetSnapshot snap;

        public Item(AssetSnapshot snap) {
            this.snap = snap;
        }

        /**
         * The signed value in the base currency: debts negative.
         */
        public double getValue() {
            // Falls back to the unconverted final value when no base-currency value was set.
            return snap.getValueInBase() != null ? snap.getValueInBase() : snap.getFinalValue();
        }
    }

    private final long timeInSec;
    private final List<Item> items = new ArrayList<>();
    private double totalAsset;
    private double totalDebt;
    private BalanceSheet lastSheet;

    public BalanceSheet(long timeInSec, List<AssetSnapshot> snaps) {
        this.timeInSec = timeInSec;
        for (AssetSnapshot snap : snaps) {
            Item item = new Item(snap);
            items.add(item);
            // Snapshots of uncounted accounts stay in the items but not in the totals. A snapshot
            // with no asset is counted.
            if (snap.asset != null && !snap.asset.isIncount()) {
                continue;
            }
            // A zero value counts as an asset. totalDebt only ever receives negative values, so it
            // is never above zero.
            if (item.getValue() >= 0) {
                totalAsset += item.getValue();
            } else {
                totalDebt += item.getValue();
            }
        }
    }

    /**
     * The sheet of the month from the accounts' snapshots in it.
     */
    public static BalanceSheet newSheetFromAssetSnapshot(List<AssetSnapshot> snaps, DateFilter month) {
        // The sheet's time comes from AssetSnapshot.getDataTimeInSec for the month.
        return new BalanceSheet(AssetSnapshot.getDataTimeInSec(month), snaps);
    }

    /**
     * The sheet of now from the accounts' balances.
     */
    public static BalanceSheet newSheetFromAssetStat(AssetItemList assetStat, DateFilter month) {
        List<AssetAccount> accounts = assetStat.getAssetListCopy();
        // Debt and loan accounts are added only when that list exists.
        if (assetStat.getDebtLoanList() != null) {
            accounts.addAll(assetStat.getDebtLoanList());
        }
        List<AssetSnapshot> snaps = new ArrayList<>();
        for (AssetAccount account : accounts) {
            AssetSnapshot snap = AssetSnapshot.newRealtimeSnap(account);
            // Each live snapshot is given its base-currency value, so Item.getValue uses the
            // converted amount.
            snap.setValueInBase(CurrencyHelper.toBaseCurrency(assetStat.getCurrencyMap(), account, snap.getFinalValue()));
            snaps.add(snap);
        }
        // A live sheet is stamped with the current time in seconds.
        return new BalanceSheet(System.currentTimeMillis() / 1000, snaps);
    }

    public long getTimeInSec() {
        return timeInSec;
    }

    public List<Item> getItems() {
        return items;
    }

    public double getTotalAsset() {
        return totalAsset;
    }

    public double getTotalDebt() {
        return totalDebt;
    }

    public double getNetAsset() {
        // Debts are negative, so adding them subtracts. For example, assets 5000 and debts -1200
        // give 3800.
        return totalAsset + totalDebt;
    }

    /**
     * The change of the net assets since the sheet before; 0 without one.
     */
    public double getDiff() {
        // For example, net assets of 3800 against 3500 in the sheet before give 300.
        return lastSheet == null ? 0 : getNetAsset() - lastSheet.getNetAsset();
    }

    /**
     * Stays null until set, and getDiff then returns 0.
     */
    public void setLastSheet(BalanceSheet lastSheet) {
        this.lastSheet = lastSheet;
    }
}
