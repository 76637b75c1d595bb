/*
 * Shows one currency type as a checkable list with rates and uses a presenter for the data. Setup
 * reads the type, sets an inner adapter, binds the presenter and calls refreshList. Its
 * loadCurrencyList answers through onGetList, first with the stored list and then with the server
 * result; pull to refresh calls loadFromAPI. Each non-null list replaces the shown one and reads
 * the base currency again. A tap flips a currency's selected flag, stores it through the presenter
 * and redraws that row.
 */
package currencylist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarara.qianji.R;
import com.brarara.qianji.currency.manage.CurrencyManagePresenterImpl;
import com.brarara.qianji.data.db.dbhelper.CurrencyDbHelper;
import com.brarara.qianji.data.model.Currency;
import com.brarara.qianji.ui.fragment.BaseFragment;

import config.BillImageConfig;
import scroll.ScrollToTop;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the currency screen: the currencies of the type in argument "type", each with its
 * rate in the base currency, and checked when it is offered for bills; a tap switches that.
 */
public class CurrencyListFragment extends BaseFragment implements CurrencyManageView, ScrollToTop {

    private final List<Currency> currencies = new ArrayList<>();
    private Currency baseCurrency;
    private CurrencyManagePresenter presenter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private int type = Currency.TYPE_Fiat;

    @Override
    public int getLayout() {
        return R.layout.fragment_refresh_recyclerview;
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            type = getArguments().getInt("type", Currency.TYPE_Fiat);
        }
        refreshLayout = fview(R.id.refreshLayout);
        // the list of fragment_refresh_recyclerview, as LoginRecordAct finds it
        recyclerView = fview(R.id.refresh_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new CurrencyAdapter());
        presenter = new CurrencyManagePresenterImpl(this);
        bindPresenter(presenter);
        refreshLayout.setOnRefreshListener(() -> presenter.loadFromAPI(type));
        refreshList();
    }

    public void refreshList() {
        // Does nothing before initViews has created the presenter.
        if (presenter != null) {
            refreshLayout.setRefreshing(true);
            presenter.loadCurrencyList(type);
        }
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onGetList(List<Currency> list, boolean fromDB) {
        // A null list, meaning a failed fetch, keeps the list that is shown.
        if (list != null) {
            // Read again each time, so the rates follow a changed base currency.
            baseCurrency = new CurrencyDbHelper().findBySymbol(BillImageConfig.getBaseCurrency());
            currencies.clear();
            currencies.addAll(list);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // The stored list comes first and the server's after it. So the spinner stops only on the
        // server result or on a failure.
        if (!fromDB) {
            refreshLayout.setRefreshing(false);
        }
    }

    private class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Currency currency = currencies.get(position);
            CheckedTextView text = holder.itemView.findViewById(android.R.id.text1);
            String rate = "";
            // Shows no rate for the base currency itself, or when the base currency is not in the
            // store, or when its base price is 0 or less.
            if (baseCurrency != null && baseCurrency.getBasePrice() > 0 && !baseCurrency.getSymbol().equals(currency.getSymbol())) {
                // Rounds the rate half-up to 4 decimals, strips trailing zeros and prints it
                // without an exponent: 7.12345 gives 7.1235, and 10.00000 gives 10 rather than
                // 1E+1.
                rate = "  " + getString(R.string.currency_rate, currency.getSymbol(), new BigDecimal(Currency.convertRate(currency.getBasePrice(),
                        baseCurrency.getBasePrice())).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(), baseCurrency.getSymbol());
            }
            text.setText(currency.getSymbol() + "  " + currency.getName() + rate);
            text.setChecked(currency.isSelected());
            // Flips the in-memory flag that setSelect stores, then redraws only this row at its
            // current adapter position.
            holder.itemView.setOnClickListener(v -> {
                currency.setSelected(!currency.isSelected());
                presenter.setSelect(currency);
                notifyItemChanged(holder.getBindingAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return currencies.size();
        }
    }
}
