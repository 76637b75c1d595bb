/*
 * The callback that the currency list adapter calls when a row is tapped.
 */
package currencychoose;

import com.brarara.qianji.data.model.Currency;

/**
 * Hears the currency tapped in a currency list.
 */
public interface CurrencySelectListener {
    void onSelect(Currency currency);
}
