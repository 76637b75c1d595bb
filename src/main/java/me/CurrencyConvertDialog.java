/*
 * Shows one numeric field, prefilled with the source amount converted into the currency the dialog
 * asks for. On OK it converts back to fill the other currency's value and passes the updated
 * CurrencyValues to the callback. values is modified in place, including targetSymbol when it was
 * empty. convert can also be used on its own and looks up both currencies in the database on every
 * call.
 */
package me;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.brarara.qianji.auto.floatview.FloatDialogs;
import com.brarara.qianji.data.db.dbhelper.CurrencyDbHelper;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Currency;
import com.brarara.qianji.data.model.CurrencyValues;

/**
 * Converts an amount in a foreign currency (values.srcSymbol) into the account's currency and the
 * base currency. The rate comes from the stored currency prices; the user may correct the
 * converted amount before confirming.
 */
public class CurrencyConvertDialog {

    public interface Callback {
        void onGetConvert(CurrencyValues values);
    }

    public interface OnConvertListener extends Callback {
    }

    private final Context context;
    private final int billType;
    private final CurrencyValues values;
    private final AssetAccount asset;
    private final Callback callback;
    private final boolean cancelable;
    private final boolean isFloatWindow;
    /** 0 asks for the amount in the account's currency, 1 in the base currency. */
    private int showStyle = 0;

    public CurrencyConvertDialog(Context context, int billType, CurrencyValues values, AssetAccount asset, Callback callback, boolean cancelable) {
        this(context, billType, values, asset, callback, cancelable, false);
    }

    public CurrencyConvertDialog(Context context, int billType, CurrencyValues values, AssetAccount asset, Callback callback, boolean cancelable, boolean isFloatWindow) {
        this.context = context;
        this.billType = billType;
        this.values = values;
        this.asset = asset;
        this.callback = callback;
        this.cancelable = cancelable;
        this.isFloatWindow = isFloatWindow;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    /** value in currency from, expressed in currency to; 0 when a price is unknown. */
    public static double convert(double value, String from, String to) {
        // Empty or equal symbols return value unchanged and unrounded.
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to) || TextUtils.equals(from, to)) {
            return value;
        }
        CurrencyDbHelper helper = new CurrencyDbHelper();
        Currency src = helper.findBySymbol(from);
        Currency target = helper.findBySymbol(to);
        // A currency missing from the database, or a target base price of 0, gives 0.
        if (src == null || target == null || target.getBasePrice() == 0) {
            return 0;
        }
        // The product is rounded half up to two decimals, e.g. a product of 3.3333 becomes
        // Math.round(333.33) = 333, then 3.33.
        return Math.round(value * Currency.convertRate(src.getBasePrice(), target.getBasePrice()) * 100) / 100.0;
    }

    public void show() {
        // An empty target symbol takes the account's currency, so later conversions have a target;
        // with no account it stays empty.
        if (TextUtils.isEmpty(values.targetSymbol) && asset != null) {
            values.targetSymbol = asset.getCurrency();
        }
        // The dialog asks for the base currency when showStyle is 1 or there is still no target
        // symbol, and otherwise for the account's currency.
        final String askSymbol = showStyle == 1 || TextUtils.isEmpty(values.targetSymbol) ? values.baseSymbol : values.targetSymbol;
        final EditText input = new EditText(context);
        // Without the signed flag the keyboard offers no minus sign, so only non-negative amounts
        // can be typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(String.valueOf(convert(values.srcValue, values.srcSymbol, askSymbol)));
        AlertDialog dialog = FloatDialogs.builder(context)
                .setTitle(values.srcValue + " " + values.srcSymbol + " → " + (askSymbol == null ? "" : askSymbol))
                .setView(input)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    double entered;
                    try {
                        entered = Double.parseDouble(input.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        // Unparsable text, e.g. an empty field, leaves values untouched and skips
                        // the callback, but the dialog still closes.
                        return;
                    }
                    // The entered amount is in askSymbol, and the other side is derived from it;
                    // with no target symbol, the target simply equals the base amount.
                    if (TextUtils.equals(askSymbol, values.baseSymbol)) {
                        values.baseValue = entered;
                        values.targetValue = TextUtils.isEmpty(values.targetSymbol) ? entered : convert(entered, values.baseSymbol, values.targetSymbol);
                    } else {
                        values.targetValue = entered;
                        // The base amount comes from converting back, so a price missing from the
                        // database gives a base value of 0.
                        values.baseValue = convert(entered, values.targetSymbol, values.baseSymbol);
                    }
                    if (callback != null) {
                        callback.onGetConvert(values);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        FloatDialogs.show(dialog, isFloatWindow);
    }
}
