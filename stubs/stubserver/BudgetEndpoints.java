/*
 * Stand-in for the app's own backend, which can't be had: month budgets. budget/list and
 * budget/submit answer a book's budgets of the month in "flts" ({"month": "year,month"}), each
 * with what the month's bills used of it, and the month's daily spending, in the shape of the
 * app's BudgetListParser; bill/list carries the same budgets when asked "withbudget".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BudgetEndpoints {

    private BudgetEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        server.route("budget/list", call -> {
            String month = month(call);
            return budgets(store, Endpoints.user(store, call), Endpoints.toLong(call.need("bookid")), month);
        });

        // changelist: JSON array of budgets to add or replace, dellist: JSON array of budget ids.
        server.route("budget/submit", call -> {
            Store.User user = Endpoints.user(store, call);
            long bookId = Endpoints.toLong(call.need("bookid"));
            String month = month(call);
            if (store.findBook(user, bookId) == null) throw new StubServer.ApiError(400, "账本不存在");
            List<Store.Budget> current = store.budgetsOf(user, bookId, month);
            String dellist = call.param("dellist");
            for (JsonElement id : dellist == null ? new JsonArray() : JsonParser.parseString(dellist).getAsJsonArray()) {
                for (Store.Budget budget : current) {
                    if (budget.budgetid == id.getAsLong()) store.budgets.remove(budget);
                }
            }
            String changelist = call.param("changelist");
            for (JsonElement element : changelist == null ? new JsonArray() : JsonParser.parseString(changelist).getAsJsonArray()) {
                Store.Budget budget = Store.GSON.fromJson(element, Store.Budget.class);
                for (Store.Budget old : current) {
                    if (budget.budgetid != null ? old.budgetid.equals(budget.budgetid)
                            : old.flag == budget.flag && old.cateid == budget.cateid) {
                        store.budgets.remove(old);
                        budget.budgetid = old.budgetid;
                        budget.createtime = old.createtime;
                    }
                }
                if (budget.budgetid == null) {
                    budget.budgetid = store.nextId();
                    budget.createtime = Store.now();
                }
                budget.userid = user.id;
                budget.bookid = bookId;
                budget.typeinfo = month;
                store.budgets.add(budget);
            }
            return budgets(store, user, bookId, month);
        });
    }

    private static String month(StubServer.Call call) {
        String month = JsonParser.parseString(call.need("flts")).getAsJsonObject().get("month").getAsString();
        if (!month.contains(",")) throw new StubServer.ApiError(400, "预算只按月设置");
        return month;
    }

    /** The reply of budget/list and budget/submit: the month's budgets and its daily spending. */
    private static JsonObject budgets(Store store, Store.User user, long bookId, String month) {
        JsonObject data = new JsonObject();
        data.add("list", budgetsJson(store, user, bookId, month, data));
        return data;
    }

    /** The month budgets for bill/list: each with what it used. */
    static JsonArray monthBudgets(Store store, Store.User user, long bookId, String month) {
        return budgetsJson(store, user, bookId, month, new JsonObject());
    }

    /**
     * What the month's bills used of each budget: the whole book's counts spending and
     * reimbursement bills (less what was paid back) and transfer fees, a category's the spending
     * in it and its sub categories. "daystats" (into data) lists each day with bills, oldest first,
     * with the spending a budget covers (all of it when the whole book's limit is above the
     * categories', else that of the budgeted categories) and the running total.
     */
    private static JsonArray budgetsJson(Store store, Store.User user, long bookId, String month, JsonObject data) {
        List<Store.Budget> budgets = store.budgetsOf(user, bookId, month);
        JsonObject flts = new JsonObject();
        flts.addProperty("month", month);
        long[] range = StatEndpoints.range(flts);
        List<Store.Bill> bills = store.billsOf(user, bookId, range[0], range[1]);
        Map<Long, double[]> used = new HashMap<>();
        double total = 0, cateLimit = 0, cateUsed = 0, fullLimit = 0;
        for (Store.Budget budget : budgets) {
            if (budget.flag == 2) cateLimit += budget.money;
            else fullLimit = budget.money;
        }
        boolean allSpending = fullLimit > cateLimit;
        Map<Long, Double> days = new LinkedHashMap<>();
        for (int i = bills.size() - 1; i >= 0; i--) {
            Store.Bill bill = bills.get(i);
            long categoryId = -1;
            double spend = 0;
            if (bill.type == 2 || bill.type == 3) {
                spend = StatEndpoints.number(bill.extra, "transfee");
            } else if (bill.type == 0 || bill.type == 10 || bill.type == 5) {
                Store.Category top = store.topCategory(store.findCategory(bill.cateid));
                categoryId = top == null ? bill.cateid : top.id;
                spend = bill.type == 5 ? Math.max(bill.money - StatEndpoints.reimbursed(bill), 0) : bill.money;
                double[] category = used.computeIfAbsent(categoryId, id -> new double[2]);
                category[0] += spend;
                category[1]++;
            }
            total += spend;
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(bill.time * 1000);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            if (allSpending || isBudgeted(budgets, categoryId)) days.merge(day.getTimeInMillis() / 1000, spend, Double::sum);
            else days.putIfAbsent(day.getTimeInMillis() / 1000, 0d);
        }
        JsonArray list = new JsonArray();
        JsonObject full = null;
        for (Store.Budget budget : budgets) {
            JsonObject item = Store.GSON.toJsonTree(budget).getAsJsonObject();
            if (budget.flag == 2) {
                double[] category = used.getOrDefault(budget.cateid, new double[2]);
                item.addProperty("used", category[0]);
                item.addProperty("count", (int) category[1]);
                item.add("category", Store.GSON.toJsonTree(store.findCategory(budget.cateid)));
                cateUsed += category[0];
            } else {
                item.addProperty("used", total);
                full = item;
            }
            list.add(item);
        }
        if (full != null) {
            full.addProperty("totalCateLimit", cateLimit);
            full.addProperty("totalCateUsed", cateUsed);
        }
        JsonArray dayStats = new JsonArray();
        double running = 0;
        for (Map.Entry<Long, Double> entry : days.entrySet()) {
            running += entry.getValue();
            JsonObject item = new JsonObject();
            item.addProperty("datetime", entry.getKey());
            item.addProperty("spend", entry.getValue());
            item.addProperty("totalspend", running);
            dayStats.add(item);
        }
        data.add("daystats", dayStats);
        return list;
    }

    private static boolean isBudgeted(List<Store.Budget> budgets, long categoryId) {
        for (Store.Budget budget : budgets) {
            if (budget.flag == 2 && budget.cateid == categoryId) return true;
        }
        return false;
    }
}
