/*
 * Stand-in for the app's own backend, which can't be had: the statistics and the bill lists of the
 * statistics screens, computed from the bills Store keeps. stat/full2 (totals, counts, averages,
 * per category, day, month and member) and bill/listbycate, listbyparentcate, listbydayv2,
 * listbytype and listbyfee, each for the books, dates and types of the app's "flts" filters
 * (FilterUtils: "month" "y,m", "year" "y", "date" "start,end" in seconds or "-1", "books" and
 * "types" comma-joined).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StatEndpoints {

    private static final long DAY = 24 * 3600L;

    private StatEndpoints() {
    }

    /** Totals of a group of bills, under the keys of the app's BillSummary. */
    private static class Summary {
        double income, spend, transfee, baoxiaoincome;
        int count;
    }

    private static class CategoryStat extends Summary {
        Store.Category category;
        double selfvalue;
        List<CategoryStat> sublist;
    }

    private static class DayStat extends Summary {
        long datetime;
    }

    private static class MonthStat extends Summary {
        int monthint;
        String title;
    }

    private static class MemberStat extends Summary {
        String name;
    }

    static void register(StubServer server) {
        Store store = server.store;

        server.route("stat/full2", call -> {
            JsonObject flts = flts(call);
            return stat(store, bills(store, Endpoints.user(store, call), flts, call.param("bookid")), flts);
        });

        // cateid: a category; listbyparentcate takes its sub categories too.
        server.route("bill/listbycate", call -> list(store, byCategory(store, call, false)));
        server.route("bill/listbyparentcate", call -> list(store, byCategory(store, call, true)));

        server.route("bill/listbydayv2", call -> list(store, bills(store, Endpoints.user(store, call), flts(call), null)));
        server.route("bill/listbytype", call -> list(store, bills(store, Endpoints.user(store, call), flts(call), null)));

        // Transfers and credit repayments that cost a fee.
        server.route("bill/listbyfee", call -> {
            List<Store.Bill> list = new ArrayList<>();
            for (Store.Bill bill : bills(store, Endpoints.user(store, call), flts(call), null)) {
                if ((bill.type == 2 || bill.type == 3) && number(bill.extra, "transfee") > 0) list.add(bill);
            }
            return list(store, list);
        });
    }

    private static JsonObject flts(StubServer.Call call) {
        String flts = call.param("flts");
        return flts == null || flts.isEmpty() ? new JsonObject() : JsonParser.parseString(flts).getAsJsonObject();
    }

    private static String text(JsonObject flts, String key) {
        JsonElement value = flts.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    /** First and last second of the filter's dates; all time without a date filter. */
    static long[] range(JsonObject flts) {
        String month = text(flts, "month"), year = text(flts, "year"), date = text(flts, "date");
        if (date != null && date.contains(",")) {
            String[] parts = date.split(",");
            return new long[]{Long.parseLong(parts[0].trim()), Long.parseLong(parts[1].trim())};
        }
        if (month == null && year == null) return new long[]{0, Long.MAX_VALUE};
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        String[] parts = (month != null ? month : year).split(",");
        calendar.set(Integer.parseInt(parts[0].trim()), month != null ? Integer.parseInt(parts[1].trim()) - 1 : 0, 1);
        long start = calendar.getTimeInMillis() / 1000;
        calendar.add(month != null ? Calendar.MONTH : Calendar.YEAR, 1);
        return new long[]{start, calendar.getTimeInMillis() / 1000 - 1};
    }

    /**
     * The bills of the filter's books (else of the book given, else of the user's default book) in
     * its dates, of its types when it names them, newest first.
     */
    private static List<Store.Bill> bills(Store store, Store.User user, JsonObject flts, String bookId) {
        String books = text(flts, "books");
        String types = text(flts, "types");
        long[] range = range(flts);
        List<Store.Bill> list = new ArrayList<>();
        for (String book : (books != null ? books : bookId != null ? bookId : "" + Store.DEFAULT_BOOK_ID).split(",")) {
            for (Store.Bill bill : store.billsOf(user, Endpoints.toLong(book), range[0], range[1])) {
                if (types == null || Arrays.asList(types.split(",")).contains("" + bill.type)) list.add(bill);
            }
        }
        return list;
    }

    private static List<Store.Bill> byCategory(Store store, StubServer.Call call, boolean withSubs) {
        Store.User user = Endpoints.user(store, call);
        Store.Category category = store.findCategory(user, Endpoints.toLong(call.need("cateid")));
        long[] range = range(flts(call));
        List<Store.Bill> list = new ArrayList<>();
        for (Store.Bill bill : store.billsOf(user, category.bookid, range[0], range[1])) {
            Store.Category own = store.findCategory(bill.cateid);
            if (bill.cateid == category.id || withSubs && own != null && own.parentid == category.id) list.add(bill);
        }
        return list;
    }

    private static JsonObject list(Store store, List<Store.Bill> bills) {
        JsonObject data = new JsonObject();
        data.add("list", store.billsJson(bills));
        return data;
    }

    static double number(JsonObject extra, String key) {
        JsonElement value = extra == null ? null : extra.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    /** The part of a reimbursement bill paid back: its "baoxiaov" when set, else all of it. */
    static double reimbursed(Store.Bill bill) {
        double value = bill.extra == null || !bill.extra.has("baoxiaov") ? -1 : number(bill.extra, "baoxiaov");
        return value >= 0 ? value : bill.money;
    }

    /**
     * Spending counts spend, interest spend and reimbursement bills, income counts income and
     * interest income, transfers and credit repayments add only their fee; a reimbursed bill adds
     * what was paid back to the reimbursed income. Categories count under their top category, sub
     * categories also in its "sublist". Days are listed except for a year, months for a year.
     */
    private static JsonObject stat(Store store, List<Store.Bill> bills, JsonObject flts) {
        Summary total = new Summary();
        double transfer = 0, creditHuanKuan = 0, baoxiao = 0;
        int spendCount = 0, incomeCount = 0;
        Map<Long, CategoryStat> spendCates = new LinkedHashMap<>(), incomeCates = new LinkedHashMap<>();
        Map<Long, DayStat> days = new LinkedHashMap<>();
        Map<Integer, MonthStat> months = new LinkedHashMap<>();
        Map<String, MemberStat> members = new LinkedHashMap<>();
        Calendar calendar = Calendar.getInstance();
        for (Store.Bill bill : bills) {
            boolean spend = bill.type == 0 || bill.type == 10 || bill.type == 5;
            boolean income = bill.type == 1 || bill.type == 11;
            double fee = bill.type == 2 || bill.type == 3 ? number(bill.extra, "transfee") : 0;
            double paidBack = bill.type == 5 && number(bill.extra, "baoxiaoed") == 1 ? reimbursed(bill) : 0;
            calendar.setTimeInMillis(bill.time * 1000);
            int month = calendar.get(Calendar.MONTH) + 1;
            MonthStat monthStat = months.computeIfAbsent(month, m -> new MonthStat());
            monthStat.monthint = month;
            monthStat.title = month + "月";
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            DayStat dayStat = days.computeIfAbsent(calendar.getTimeInMillis() / 1000, d -> new DayStat());
            dayStat.datetime = calendar.getTimeInMillis() / 1000;
            MemberStat member = members.computeIfAbsent(bill.userid, u -> new MemberStat());
            member.name = bill.username;
            List<Summary> groups = new ArrayList<>(Arrays.asList(total, dayStat, monthStat, member));
            if (spend || income) {
                Store.Category category = store.findCategory(bill.cateid);
                Store.Category top = store.topCategory(category);
                if (top != null) {
                    CategoryStat topStat = (spend ? spendCates : incomeCates).computeIfAbsent(top.id, id -> new CategoryStat());
                    topStat.category = top;
                    groups.add(topStat);
                    if (top == category) {
                        topStat.selfvalue += bill.money;
                    } else {
                        if (topStat.sublist == null) topStat.sublist = new ArrayList<>();
                        CategoryStat sub = null;
                        for (CategoryStat item : topStat.sublist) {
                            if (item.category == category) sub = item;
                        }
                        if (sub == null) {
                            sub = new CategoryStat();
                            sub.category = category;
                            topStat.sublist.add(sub);
                        }
                        groups.add(sub);
                    }
                }
            }
            for (Summary group : groups) {
                group.count++;
                if (spend) group.spend += bill.money;
                if (income) group.income += bill.money;
                group.transfee += fee;
                group.baoxiaoincome += paidBack;
            }
            if (spend) spendCount++;
            if (income) incomeCount++;
            if (bill.type == 5) baoxiao += bill.money;
            if (bill.type == 2) transfer += bill.money;
            if (bill.type == 3) creditHuanKuan += bill.money;
        }

        long[] range = range(flts);
        long dayCount = (Math.min(range[1], Store.now()) - range[0]) / DAY + 1;
        if (range[1] == Long.MAX_VALUE || dayCount < 1) dayCount = Math.max(days.size(), 1);
        long monthCount = Math.max((dayCount + 29) / 30, 1);
        boolean year = text(flts, "year") != null;

        JsonObject data = new JsonObject();
        data.addProperty("totalspend", total.spend);
        data.addProperty("totalincome", total.income);
        data.addProperty("totaltransfee", total.transfee);
        data.addProperty("totalbaoxiaoincome", total.baoxiaoincome);
        data.addProperty("totalbaoxiao", baoxiao);
        data.addProperty("totaltransfer", transfer);
        data.addProperty("totalcredithuankuan", creditHuanKuan);
        data.addProperty("spendcount", spendCount);
        data.addProperty("incomecount", incomeCount);
        data.addProperty("daycount", dayCount);
        data.addProperty("monthcount", monthCount);
        data.addProperty("dayaveragespend", total.spend / dayCount);
        data.addProperty("dayaverageincome", total.income / dayCount);
        // A month has no month average: the app shows its day average instead.
        data.addProperty("monthaveragespend", text(flts, "month") != null ? 0 : total.spend / monthCount);
        data.add("catebills", Store.GSON.toJsonTree(spendCates.values()));
        data.add("incatebills", Store.GSON.toJsonTree(incomeCates.values()));
        data.add(year ? "monthbills" : "daybills", Store.GSON.toJsonTree(year ? months.values() : days.values()));
        data.add("memberdata", Store.GSON.toJsonTree(members.values()));
        return data;
    }
}
