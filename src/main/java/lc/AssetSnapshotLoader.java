/*
 * Loads one account's snapshots for a month range from the database and fills in the fields the
 * record screens show, walking the list once in the order the query returns it.
 */
package lc;

import com.brarara.qianji.data.db.dbhelper.AssetSnapshotDbHelper;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetSnapshot;
import com.brarara.qianji.data.model.Currency;
import com.brarara.qianji.filter.filters.DateFilter;

import java.util.ArrayList;
import java.util.Map;

import wb.CurrencyHelper;

/**
 * Reads an account's stored balance snapshots for the asset record screens.
 */
public class AssetSnapshotLoader {

    /**
     * The account's snapshots from the start of startMonth to the end of endMonth, oldest first,
     * each with its account, its value in the base currency and its difference to the one before.
     */
    public ArrayList<AssetSnapshot> getSnapListOfAsset(Map<String, Currency> currencyMap, AssetAccount asset,
                                                       DateFilter startMonth, DateFilter endMonth) {
        // The range runs from the first second of startMonth to the last second of endMonth. The
        // rows are copied into a new list, which the loop then fills in.
        ArrayList<AssetSnapshot> result = new ArrayList<>(new AssetSnapshotDbHelper().listOfAsset(asset.getUserid(),
                asset.getId(), startMonth.getStartInSecond(), endMonth.getEndInSecond()));
        AssetSnapshot last = null;
        for (AssetSnapshot snap : result) {
            snap.asset = asset;
            snap.setValueInBase(CurrencyHelper.toBaseCurrency(currencyMap, asset, snap.getFinalValue()));
            // The difference uses getValue of this snapshot and the one before, while the base
            // value above uses getFinalValue. E.g. values 100, 130 and 90 give differences 0, 30
            // and -40; the first is always 0.
            snap.setDiff(last == null ? 0 : snap.getValue() - last.getValue());
            last = snap;
        }
        return result;
    }
}
