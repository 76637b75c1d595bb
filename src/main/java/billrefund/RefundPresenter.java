/*
 * Contract for saving a refund of an existing bill.
 */
package billrefund;

import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.CurrencyValues;
import com.brarara.qianji.data.model.Tag;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Refunds part of a bill (sourceBill) into an asset; bill is the refund being edited, or null.
 */
public interface RefundPresenter {
    /**
     * amount, cal, asset, note, currency values, images and tags describe the refund itself.
     */
    void submit(Bill sourceBill, Bill bill, double amount, Calendar cal, AssetAccount asset, String note,
                CurrencyValues currencyValues, ArrayList<String> imgs, ArrayList<Tag> tags);
}
