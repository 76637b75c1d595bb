/*
 * Stand-in for the app's own backend, which can't be had: the searches and the reimbursement
 * endpoints over the bills Store keeps. bill/searchv3 (keyword and the filter JSON "flts" that the
 * app's filter.* classes build), bill/listbaox2 (a book's reimbursable bills, pending or
 * reimbursed), bill/baoxiao (mark bills reimbursed, or undo it) and bill/baoxiaov2 (mark one bill
 * reimbursed with its own amount). Lists come newest first, a page at a time below the time "mt".
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;

final class BillQueryEndpoints {

    private static final int PAGE_SIZE = 20;

    private BillQueryEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // mt: the page's bills are older than this time (seconds).
        server.route("bill/searchv3", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonObject flts = call.param("flts") == null ? new JsonObject()
                    : JsonParser.parseString(call.param("flts")).getAsJsonObject();
            String keyword = call.param("keyword") == null ? "" : call.param("keyword").trim();
            List<Store.Bill> found = new ArrayList<>();
            for (Store.Bill bill : billsOfBooks(store, user, flts)) {
                if (matches(store, bill, flts) && (keyword.isEmpty() || contains(store, bill, keyword))) found.add(bill);
            }
            return page(store, found, Long.parseLong(call.need("mt")));
        });

        // t: 0 the bills still to reimburse, 1 the reimbursed ones.
        server.route("bill/listbaox2", call -> {
            Store.User user = Endpoints.user(store, call);
            boolean reimbursed = Endpoints.toInt(call.need("t"), 0) == 1;
            List<Store.Bill> found = new ArrayList<>();
            for (Store.Bill bill : store.billsOf(user, Endpoints.toLong(call.need("bookid")), 0, Long.MAX_VALUE)) {
                if (bill.type == BAOXIAO && reimbursed == (StatEndpoints.number(bill.extra, "baoxiaoed") == 1)) found.add(bill);
            }
            return page(store, found, Long.parseLong(call.need("mt")));
        });

        // v: ids; t: 1 marks them reimbursed into the asset did at bxtime, 0 undoes it.
        server.route("bill/baoxiao", call -> {
            Store.User user = Endpoints.user(store, call);
            boolean mark = "1".equals(call.param("t"));
            List<Long> done = new ArrayList<>();
            for (JsonElement id : JsonParser.parseString(call.need("v")).getAsJsonArray()) {
                Store.Bill bill = reimbursable(store, user, id.getAsLong());
                if (mark) markReimbursed(bill, -1, call);
                else if (bill.extra != null) {
                    bill.extra.addProperty("baoxiaoed", 0);
                    bill.extra.addProperty("baoxiaotime", 0);
                    bill.extra.addProperty("baoxiaov", -1);
                    bill.targetid = 0;
                }
                bill.updatetime = Store.now();
                done.add(bill.id);
            }
            return list(done);
        });

        // v: {id: amount reimbursed}, a negative amount keeps the bill's own.
        server.route("bill/baoxiaov2", call -> {
            Store.User user = Endpoints.user(store, call);
            List<Long> done = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(call.need("v")).getAsJsonObject().entrySet()) {
                Store.Bill bill = reimbursable(store, user, Endpoints.toLong(entry.getKey()));
                markReimbursed(bill, entry.getValue().getAsDouble(), call);
                bill.updatetime = Store.now();
                done.add(bill.id);
            }
            return list(done);
        });
    }

    /** Bill.BAOXIAO in the app: a spend to be reimbursed. */
    private static final int BAOXIAO = 5;

    private static Store.Bill reimbursable(Store store, Store.User user, long id) {
        Store.Bill bill = store.bills.get(id);
        if (bill == null || !user.id.equals(bill.userid) || bill.type != BAOXIAO) {
            throw new ApiError(400, "账单不存在或不是报销账单：" + id);
        }
        return bill;
    }

    private static void markReimbursed(Store.Bill bill, double amount, StubServer.Call call) {
        if (bill.extra == null) bill.extra = new JsonObject();
        long time = call.param("bxtime") == null ? Store.now() : Endpoints.toLong(call.param("bxtime"));
        bill.extra.addProperty("baoxiaoed", 1);
        bill.extra.addProperty("baoxiaotime", time);
        if (amount >= 0) bill.extra.addProperty("baoxiaov", amount);
        bill.targetid = call.param("did") == null ? -1 : Endpoints.toLong(call.param("did"));
    }

    /** The bills of the books that "books" names (the default book when none), in every time. */
    private static List<Store.Bill> billsOfBooks(Store store, Store.User user, JsonObject flts) {
        String books = text(flts, "books");
        List<Store.Bill> list = new ArrayList<>();
        for (long bookId : books.isEmpty() ? new long[]{Store.DEFAULT_BOOK_ID} : ids(books)) {
            list.addAll(store.billsOf(user, bookId, 0, Long.MAX_VALUE));
        }
        list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.createtime, a.createtime));
        return list;
    }

    /**
     * Whether the bill passes the filters of flts, keyed as the app's filter classes name them:
     * month "y,m", year "y", date "start,end" (seconds, "-1" all time), type (-1 all), types,
     * moneyrange "min,max", category / categories (a parent takes its sub-categories), noncates,
     * assets (the bill's account or either side of a transfer), tags (any of them), members.
     */
    static boolean matches(Store store, Store.Bill bill, JsonObject flts) {
        long[] range = StatEndpoints.range(flts);
        if (bill.time < range[0] || bill.time > range[1]) return false;
        if (flts.has("type") && flts.get("type").getAsInt() != -1 && bill.type != flts.get("type").getAsInt()) return false;
        String types = text(flts, "types");
        if (!types.isEmpty() && !types.equals("-1") && !has(ids(types), bill.type)) return false;
        String money = text(flts, "moneyrange");
        if (!money.isEmpty()) {
            String[] minMax = money.split(",");
            if (bill.money < Double.parseDouble(minMax[0]) || bill.money > Double.parseDouble(minMax[1])) return false;
        }
        String categories = text(flts, "categories").isEmpty() ? text(flts, "category") : text(flts, "categories");
        if (!categories.isEmpty() && !inCategories(store, bill, ids(categories))) return false;
        if (!text(flts, "noncates").isEmpty() && inCategories(store, bill, ids(text(flts, "noncates")))) return false;
        String assets = text(flts, "assets");
        if (!assets.isEmpty()) {
            long[] ids = ids(assets);
            if (!has(ids, bill.assetid) && !has(ids, bill.fromid) && !has(ids, bill.targetid)) return false;
        }
        String tags = text(flts, "tags");
        if (!tags.isEmpty()) {
            JsonElement billTags = bill.extra == null ? null : bill.extra.get("tags");
            if (billTags == null || !billTags.isJsonArray()) return false;
            List<String> wanted = Arrays.asList(tags.split(","));
            boolean any = false;
            for (JsonElement tag : billTags.getAsJsonArray()) any |= wanted.contains(tag.getAsString());
            if (!any) return false;
        }
        String members = text(flts, "members");
        return members.isEmpty() || Arrays.asList(members.split(",")).contains(bill.userid);
    }

    private static boolean inCategories(Store store, Store.Bill bill, long[] ids) {
        Store.Category category = store.findCategory(bill.cateid);
        return has(ids, bill.cateid) || category != null && has(ids, category.parentid);
    }

    /** The keyword is in the remark or the category's name of the bill. */
    private static boolean contains(Store store, Store.Bill bill, String keyword) {
        Store.Category category = store.findCategory(bill.cateid);
        return bill.remark != null && bill.remark.contains(keyword) || category != null && category.name.contains(keyword);
    }

    /** The bills (newest first) older than before, one page, with hasmore. */
    private static JsonObject page(Store store, List<Store.Bill> bills, long before) {
        List<Store.Bill> page = new ArrayList<>();
        boolean more = false;
        for (Store.Bill bill : bills) {
            if (bill.time >= before) continue;
            if (page.size() == PAGE_SIZE) {
                more = true;
                break;
            }
            page.add(bill);
        }
        JsonObject data = new JsonObject();
        data.add("list", store.billsJson(page));
        data.addProperty("hasmore", more ? 1 : 0);
        return data;
    }

    private static JsonObject list(List<Long> ids) {
        JsonObject data = new JsonObject();
        data.add("list", Store.GSON.toJsonTree(ids));
        return data;
    }

    private static String text(JsonObject flts, String key) {
        return flts.has(key) && !flts.get(key).isJsonNull() ? flts.get(key).getAsString().trim() : "";
    }

    private static long[] ids(String list) {
        return Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).mapToLong(Long::parseLong).toArray();
    }

    private static boolean has(long[] ids, long id) {
        for (long each : ids) if (each == id) return true;
        return false;
    }
}
