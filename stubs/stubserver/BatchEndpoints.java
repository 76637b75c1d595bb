/*
 * Stand-in for the app's own backend, which can't be had: the batch endpoints of the statistics
 * screen's batch delete and modify (BillApi.delete, BillApi.modify), working on the bills Store
 * keeps. Each answers {"v": number of bills changed}, as the app's IntParser reads it.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.ApiError;

final class BatchEndpoints {

    private BatchEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // ids: JSON array of bill ids.
        server.route("bill/batchdelete", call -> {
            List<Store.Bill> bills = ownBills(store, Endpoints.user(store, call), call.need("ids"));
            for (Store.Bill bill : bills) {
                store.bills.remove(bill.id);
            }
            return count(bills);
        });

        // v: the fields to set on every bill, each only when changed: "category" (its id, which
        // also moves the bill to the category's book) or "bookid", "remark", "time" (seconds),
        // "tags" (tag ids) and "flag", the last two kept in the bill's extra.
        server.route("bill/batchmodify", call -> {
            Store.User user = Endpoints.user(store, call);
            List<Store.Bill> bills = ownBills(store, user, call.need("ids"));
            JsonObject v = JsonParser.parseString(call.need("v")).getAsJsonObject();
            Store.Category category = v.has("category") ? store.findCategory(user, v.get("category").getAsLong()) : null;
            if (v.has("bookid") && store.findBook(user, v.get("bookid").getAsLong()) == null) {
                throw new ApiError(400, "账本不存在");
            }
            for (Store.Bill bill : bills) {
                if (category != null) {
                    bill.cateid = category.id;
                    bill.bookid = category.bookid;
                } else if (v.has("bookid")) {
                    bill.bookid = v.get("bookid").getAsLong();
                }
                if (v.has("remark")) bill.remark = v.get("remark").getAsString();
                if (v.has("time")) bill.time = v.get("time").getAsLong();
                for (String key : new String[]{"tags", "flag"}) {
                    if (!v.has(key)) continue;
                    if (bill.extra == null) bill.extra = new JsonObject();
                    bill.extra.add(key, v.get(key).deepCopy());
                }
                bill.updatetime = Store.now();
            }
            return count(bills);
        });
    }

    /** The stored bills of these ids (ids not stored are passed over); an error for a bill of another user. */
    private static List<Store.Bill> ownBills(Store store, Store.User user, String ids) {
        List<Store.Bill> bills = new ArrayList<>();
        for (JsonElement id : JsonParser.parseString(ids).getAsJsonArray()) {
            Store.Bill bill = store.bills.get(id.getAsLong());
            if (bill == null) continue;
            if (!user.id.equals(bill.userid)) throw new ApiError(400, "不能修改别人的账单");
            bills.add(bill);
        }
        return bills;
    }

    private static JsonObject count(List<Store.Bill> bills) {
        JsonObject data = new JsonObject();
        data.addProperty("v", bills.size());
        return data;
    }
}
