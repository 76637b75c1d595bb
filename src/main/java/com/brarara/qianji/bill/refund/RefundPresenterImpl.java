/*
 * Builds the JSON body for a refund and queues it through RefundApi, with a RefundCallback
 * handling the reply. Optional fields (bill id, asset, remark, currency, images and tags) are
 * added only when present, so absent values become missing keys rather than nulls. A JSONException
 * from building the body is rethrown unwrapped.
 */
package com.brarara.qianji.bill.refund;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.CurrencyValues;
import com.brarara.qianji.data.model.Tag;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.network.api.bill.RefundApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import billrefund.RefundPresenter;
import billrefund.RefundView;

import app.ui.dialog.CollectionUtils;

public final class RefundPresenterImpl extends BasePX<RefundView> implements RefundPresenter {
    public RefundPresenterImpl(RefundView view) {
        super(view);
    }

    @Override
    public void submit(
            Bill sourceBill,
            Bill bill,
            double amount,
            Calendar cal,
            AssetAccount asset,
            String note,
            CurrencyValues currencyValues,
            ArrayList<String> imgs,
            ArrayList<Tag> tags
    ) {
        try {
            JSONObject data = new JSONObject();

            if (bill != null) {
                data.put("billid", bill.getBillid());
            }
            data.put("money", amount);
            // Time is sent in whole seconds, and the division truncates. For example,
            // 1700000123456 ms becomes 1700000123.
            data.put("time", cal.getTimeInMillis() / 1000);
            if (asset != null) {
                data.put("assetid", asset.getId().longValue());
            }
            if (!TextUtils.isEmpty(note)) {
                data.put("remark", note);
            }
            if (currencyValues != null) {
                // Currency is sent as a JSON string produced by Gson, not as a nested object.
                data.put("currency", new Gson().toJson(currencyValues));
            }
            if (CollectionUtils.isNotEmpty(imgs)) {
                JSONArray images = new JSONArray();
                Iterator<String> it = imgs.iterator();
                while (it.hasNext()) {
                    images.put(it.next());
                }
                data.put("images", images);
            }
            if (CollectionUtils.isNotEmpty(tags)) {
                JSONArray tagsData = new JSONArray();
                Iterator<Tag> it2 = tags.iterator();
                while (it2.hasNext()) {
                    Tag next = it2.next();
                    // Only each tag's id is sent, in list order.
                    tagsData.put(next.tagId);
                }
                data.put("tags", tagsData);
            }

            // sourceBill must be non-null because its id addresses the request; the refund bill
            // and asset go to the callback for the local updates.
            addRequest(new RefundApi()
                    .refund(sourceBill.getBillid(), data, new RefundCallback(bill, asset, this))
            );
        } catch (JSONException e) {
            // sneakyThrow always throws, so this throw statement is never reached. The original
            // JSONException reaches the caller without being wrapped.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so no ClassCastException arises and the same exception
        // object is thrown.
        throw (T) thrown;
    }
}
