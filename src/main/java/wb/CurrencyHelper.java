/*
 * Turns currency symbols into display signs and account values into the base currency, reading
 * Currency rows through CurrencyDbHelper. loadCurrencyMap gathers the rows for one list of
 * accounts, and toBaseCurrency later looks them up by symbol. A caller therefore loads the map
 * first and then converts each account against it. Both methods read the base currency from
 * BillImageConfig on every call.
 */
package wb;

import android.text.TextUtils;

import com.brarara.qianji.data.db.dbhelper.CurrencyDbHelper;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Currency;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.BillImageConfig;

/**
 * Currency display helpers over the stored currency list.
 */
public final class CurrencyHelper {

    private CurrencyHelper() {
    }

    /**
     * The sign shown before amounts in this currency (¥ for CNY); the symbol itself when the
     * currency is not stored or has no sign.
     */
    public static String getCurrencySign(String symbol) {
        // A null or empty symbol gives the empty string without a database query.
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        // A new CurrencyDbHelper is made on each call, so nothing is cached between calls.
        Currency currency = new CurrencyDbHelper().findBySymbol(symbol);
        return currency == null || TextUtils.isEmpty(currency.getSign()) ? symbol : currency.getSign();
    }

    /**
     * The stored currencies of the base currency and of the accounts, by symbol.
     */
    public static HashMap<String, Currency> loadCurrencyMap(List<AssetAccount> accounts) {
        HashMap<String, Currency> map = new HashMap<>();
        CurrencyDbHelper dbHelper = new CurrencyDbHelper();
        String base = BillImageConfig.getBaseCurrency();
        // The base key is always put, even when its row is null, so toBaseCurrency finds a null
        // value there and returns null.
        map.put(base, dbHelper.findBySymbol(base));
        for (AssetAccount account : accounts) {
            // Accounts without a currency are skipped, and containsKey limits each symbol to one
            // query, even when that query returned null.
            if (!TextUtils.isEmpty(account.getCurrency()) && !map.containsKey(account.getCurrency())) {
                map.put(account.getCurrency(), dbHelper.findBySymbol(account.getCurrency()));
            }
        }
        return map;
    }

    /**
     * The value of the account in the base currency, by the prices in the map; null when a price
     * is missing.
     */
    public static Double toBaseCurrency(Map<String, Currency> currencyMap, AssetAccount account, double value) {
        if (account.isSameWithBaseCurrency()) {
            return value;
        }
        Currency from = currencyMap == null ? null : currencyMap.get(account.getCurrency());
        Currency base = currencyMap == null ? null : currencyMap.get(BillImageConfig.getBaseCurrency());
        // A base price of zero returns null before convertRate is reached; the nullable Double is
        // how a missing or unusable price reaches the caller.
        if (from == null || base == null || base.getBasePrice() == 0) {
            return null;
        }
        return value * Currency.convertRate(from.getBasePrice(), base.getBasePrice());
    }
}
