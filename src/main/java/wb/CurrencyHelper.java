package wb;

import android.text.TextUtils;

import com.brarara.qianji.data.db.dbhelper.CurrencyDbHelper;
import com.brarara.qianji.data.model.Currency;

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
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        Currency currency = new CurrencyDbHelper().findBySymbol(symbol);
        return currency == null || TextUtils.isEmpty(currency.getSign()) ? symbol : currency.getSign();
    }
}
