/*
 * Stand-in for the app's own backend, which can't be had: refunds (RefundApi.refund) on the bills
 * Store keeps. A refund is a bill of its own (type 20) whose extra names its source bill
 * (refundSourceBillId); the source's extra maps each refund's id to its amount (refundExtras), which
 * the app takes off what the source counts. The answer lists the source bill and then the refund.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer.ApiError;

final class RefundEndpoints {

    /** Bill type of a refund, as the app's statistics read it. */
    private static final int REFUND = 20;

    private RefundEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // billid: the source bill; data: money, time (seconds), and when given billid (the refund
        // to change), assetid, remark, currency, images, tags.
        server.route("bill/refund", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Bill source = store.bills.get(Endpoints.toLong(call.need("billid")));
            if (source == null || !user.id.equals(source.userid)) throw new ApiError(400, "账单不存在");
            JsonObject data = JsonParser.parseString(call.need("data")).getAsJsonObject();
            Store.Bill refund = data.has("billid") ? store.bills.get(data.get("billid").getAsLong()) : null;
            if (refund == null) {
                refund = new Store.Bill();
                refund.id = store.nextId();
                refund.userid = user.id;
                refund.type = REFUND;
                refund.createtime = Store.now();
                refund.extra = new JsonObject();
                refund.extra.addProperty("refundSourceBillId", source.id);
                store.bills.put(refund.id, refund);
            }
            refund.bookid = source.bookid;
            refund.cateid = source.cateid;
            refund.money = data.get("money").getAsDouble();
            refund.time = data.get("time").getAsLong();
            refund.assetid = data.has("assetid") ? data.get("assetid").getAsLong() : -1;
            refund.remark = data.has("remark") ? data.get("remark").getAsString() : null;
            if (data.has("images")) {
                refund.images = new ArrayList<>();
                for (JsonElement image : data.getAsJsonArray("images")) refund.images.add(image.getAsString());
            }
            if (data.has("tags")) refund.extra.add("tags", data.get("tags").deepCopy());
            if (data.has("currency")) refund.extra.add("curr", JsonParser.parseString(data.get("currency").getAsString()));
            refund.updatetime = Store.now();
            if (source.extra == null) source.extra = new JsonObject();
            if (!source.extra.has("refundExtras")) source.extra.add("refundExtras", new JsonObject());
            source.extra.getAsJsonObject("refundExtras").addProperty(String.valueOf(refund.id), refund.money);
            source.updatetime = Store.now();
            JsonObject answer = new JsonObject();
            answer.add("list", store.billsJson(new ArrayList<>(Arrays.asList(source, refund))));
            return answer;
        });
    }
}
