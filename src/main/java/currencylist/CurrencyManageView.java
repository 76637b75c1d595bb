/*
 * The view side of the currency list screen, which receives each loaded currency list from the
 * presenter.
 */
package currencylist;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Currency;

import java.util.List;

public interface CurrencyManageView extends XView {

    /**
     * fromDB marks the stored list, shown while the server's is fetched; a null list means the
     * fetch failed.
     */
    void onGetList(List<Currency> list, boolean fromDB);
}
