/*
 * Holds the callback through which the currency sheet reports a choice.
 */
package currencychoose;

import bottomsheet.BottomSheetDialog2;

import com.brarara.qianji.data.model.Currency;

public interface CurrencyChooseView {

    /**
     * Gets the sheet the currency was picked in, so it can close it.
     */
    interface CurrencyChooseCallback {
        void onChoose(BottomSheetDialog2 dialog, Currency currency);
    }
}
