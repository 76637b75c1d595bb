/*
 * Stand-in for the app's own backend, which can't be had: its bill endpoints, working on the bills
 * Store keeps. bill/list (a book's bills of one month, after the unsynced changes that ride along)
 * and bill/syncall (the drawer's sync of all unsynced bills), in the shapes of the app's
 * BillSyncDataParser and BillSyncResultParser.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;

final class BillEndpoints {

    private BillEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // changelist: JSON array of changed bills, dellist: JSON array of deleted ids; month 1 to 12.
        server.route("bill/list", call -> {
            Store.User user = Endpoints.user(store, call);
            int year = Endpoints.toInt(call.need("year"), 0);
            int month = Endpoints.toInt(call.need("month"), 0);
            JsonObject data = new JsonObject();
            if (call.param("changelist") != null || call.param("dellist") != null) {
                data.add("sync_result", Store.GSON.toJsonTree(
                        store.syncBills(user, array(call.param("changelist")), array(call.param("dellist")))));
            }
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month - 1, 1);
            long start = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.MONTH, 1);
            long end = calendar.getTimeInMillis() / 1000 - 1;
            data.add("list", store.billsJson(store.billsOf(user, Endpoints.toLong(call.need("bookid")), start, end)));
            data.addProperty("year", year);
            data.addProperty("month", month);
            if ("1".equals(call.param("withbudget"))) {
                data.add("budgets", BudgetEndpoints.monthBudgets(store, user, Endpoints.toLong(call.need("bookid")), year + "," + month));
            }
            return data;
        });

        // v: {"bills": {"changelist": [bill...], "dellist": [id...]}}, each list only when not empty.
        server.route("bill/syncall", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonObject bills = JsonParser.parseString(call.need("v")).getAsJsonObject().getAsJsonObject("bills");
            JsonObject result = new JsonObject();
            result.add("bill", Store.GSON.toJsonTree(bills == null ? store.syncBills(user, null, null)
                    : store.syncBills(user, bills.getAsJsonArray("changelist"), bills.getAsJsonArray("dellist"))));
            JsonObject data = new JsonObject();
            data.add("sync_result", result);
            return data;
        });
    }

    private static JsonArray array(String json) {
        return json == null || json.isEmpty() ? null : JsonParser.parseString(json).getAsJsonArray();
    }
}
