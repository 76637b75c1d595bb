/*
 * The data side of the currency list screen. The fragment calls loadCurrencyList on open,
 * loadFromAPI on pull to refresh and setSelect on each tap, and lists come back through
 * CurrencyManageView.
 */
package currencylist;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.data.model.Currency;

import java.util.List;

public interface CurrencyManagePresenter extends XPresenter<CurrencyManageView> {

    /**
     * The stored currencies of one type, then the server's.
     */
    void loadCurrencyList(int type);

    void loadFromAPI(int type);

    List<Currency> search(String keyword);

    /**
     * Stores the currency's selected flag, which puts it on or off the bill currency list.
     */
    void setSelect(Currency currency);
}
