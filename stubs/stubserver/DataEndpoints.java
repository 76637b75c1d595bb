/*
 * Stand-in for the app's own backend, which can't be had: exporting and clearing a book's bills, on
 * the bills Store keeps. export/fetchlist pages the book's bills that the app's "flts" filters
 * leave (the dates as StatEndpoints reads them, "types" and "assets" comma-joined, "-1" or "" for
 * all); data/clearbook removes the book's bills of a period.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class DataEndpoints {

    /** Bills per page of export/fetchlist. */
    private static final int PAGE = 100;

    private DataEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // bookid, page: from 0, flts: none for all the book's bills.
        server.route("export/fetchlist", call -> {
            Store.User user = Endpoints.user(store, call);
            String param = call.param("flts");
            JsonObject flts = param == null || param.isEmpty() ? new JsonObject() : JsonParser.parseString(param).getAsJsonObject();
            long[] range = StatEndpoints.range(flts);
            List<String> types = list(flts, "types");
            List<String> assets = list(flts, "assets");
            List<Store.Bill> bills = new ArrayList<>();
            for (Store.Bill bill : store.billsOf(user, Endpoints.toLong(call.need("bookid")), range[0], range[1])) {
                if ((types.isEmpty() || types.contains("" + bill.type)) && (assets.isEmpty()
                        || assets.contains("" + bill.assetid) || assets.contains("" + bill.fromid) || assets.contains("" + bill.targetid))) {
                    bills.add(bill);
                }
            }
            return page(store, bills, call, PAGE);
        });

        // start, end: seconds. The owner of the book clears every member's bills, a member only their own.
        server.route("data/clearbook", call -> {
            Store.User user = Endpoints.user(store, call);
            long bookId = Endpoints.toLong(call.need("bookid"));
            List<Store.Bill> bills = store.billsOf(user, bookId, Endpoints.toLong(call.need("start")), Endpoints.toLong(call.need("end")));
            boolean owner = store.findBook(user, bookId).userid.equals(user.id);
            for (Store.Bill bill : bills) {
                if (owner || user.id.equals(bill.userid)) store.bills.remove(bill.id);
            }
            return new JsonObject();
        });
    }

    /** One page ("page", from 0) of the bills under "list", with "hasmore" 1 when more follow. */
    static JsonObject page(Store store, List<Store.Bill> bills, StubServer.Call call, int size) {
        int page = Endpoints.toInt(call.param("page"), 0);
        JsonObject data = new JsonObject();
        data.add("list", store.billsJson(bills.subList(Math.min(page * size, bills.size()), Math.min((page + 1) * size, bills.size()))));
        data.addProperty("hasmore", (page + 1) * size < bills.size() ? 1 : 0);
        return data;
    }

    /** The values of a comma-joined filter; empty for all. */
    private static List<String> list(JsonObject flts, String key) {
        JsonElement value = flts.get(key);
        if (value == null || value.isJsonNull() || value.getAsString().isEmpty() || value.getAsString().equals("-1")) return new ArrayList<>();
        return Arrays.asList(value.getAsString().split(","));
    }
}
