/*
 * Lists currencies in two-line rows, symbol above name, and reports the tapped one. At bind time
 * the selected code is matched against each currency's symbol, and the listener gets the bound
 * currency object itself.
 */
package currencychoose;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.data.model.Currency;

import java.util.List;

/**
 * Rows of currencies (symbol over name); the row of the selected code is marked selected, a tap
 * hands the row's currency to the listener.
 */
public class CurrencyChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keeps the list passed in, so changes to that list show after a notify call.
     */
    private final List<? extends Currency> currencies;
    private final String selectedCode;
    private final CurrencySelectListener listener;

    public CurrencyChooseAdapter(List<? extends Currency> currencies, String selectedCode, CurrencySelectListener listener) {
        this.currencies = currencies;
        this.selectedCode = selectedCode;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Currency currency = currencies.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(currency.getSymbol());
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(currency.getName());
        // A null selectedCode marks no row, since equals(null) is false.
        holder.itemView.setSelected(currency.getSymbol().equals(selectedCode));
        // Captures the currency bound at this time, so the tap reports that item.
        holder.itemView.setOnClickListener(v -> listener.onSelect(currency));
    }

    @Override
    public int getItemCount() {
        return currencies.size();
    }
}
