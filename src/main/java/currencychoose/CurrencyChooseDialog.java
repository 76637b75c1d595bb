package currencychoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Currency currency = currencies.get(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(currency.getSymbol());
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(currency.getName());
                holder.itemView.setOnClickListener(v -> callback.onChoose(CurrencyChooseDialog.this, currency));
            }

            @Override
            public int getItemCount() {
                return currencies.size();
            }
        });
        setContentView(rv);
    }
}
