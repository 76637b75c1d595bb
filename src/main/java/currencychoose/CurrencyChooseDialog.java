/*
 * Builds a bottom sheet with a plain list of the locally stored fiat currencies. It passes the
 * tapped currency to the callback together with the sheet.
 */
package currencychoose;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bottomsheet.BottomSheetDialog2;

import com.brarara.qianji.data.db.dbhelper.CurrencyDbHelper;
import com.brarara.qianji.data.model.Currency;

import java.util.List;

/**
 * Sheet listing the stored fiat currencies, common ones first, to pick the base currency from.
 */
public class CurrencyChooseDialog extends BottomSheetDialog2 {

    public CurrencyChooseDialog(Context context, CurrencyChooseView.CurrencyChooseCallback callback) {
        super(context);
        List<Currency> currencies = new CurrencyDbHelper().listAll(Currency.TYPE_Fiat);
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // With no selected code, no row is marked. Here this is the sheet itself, so the callback
        // can close it after the choice.
        rv.setAdapter(new CurrencyChooseAdapter(currencies, null, currency -> callback.onChoose(this, currency)));
        setContentView(rv);
    }
}
