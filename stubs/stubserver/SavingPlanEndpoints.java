/*
 * Stand-in for the app's own backend, which can't be had: saving plans and their deposits.
 * savingplan/{list,submit,deposit,canceldeposit,delete,reorder}, in the shapes of the app's
 * SavingPlanApi: each plan is sent with its deposits ("transactions"). A deposit that asks for a
 * bill (an out and an in account) makes a transfer bill in the bill store; cancelling the deposit
 * or deleting the plan with its records removes that bill again.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.ApiError;

final class SavingPlanEndpoints {

    private SavingPlanEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        server.route("savingplan/list", call -> {
            Store.User user = Endpoints.user(store, call);
            List<Store.SavingPlan> list = new ArrayList<>();
            for (Store.SavingPlan plan : store.savingPlans) {
                if (plan.userid.equals(user.id)) list.add(plan);
            }
            list.sort(Comparator.comparingInt(plan -> plan.sort));
            JsonObject data = new JsonObject();
            data.add("list", Store.GSON.toJsonTree(list));
            return data;
        });

        // v: the plan as JSON, without planid when new (it goes last in the user's order).
        server.route("savingplan/submit", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.SavingPlan sent = Store.GSON.fromJson(call.need("v"), Store.SavingPlan.class);
            if (sent.rule == null || sent.name == null || sent.name.isEmpty()) throw new ApiError(400, "计划名称和存钱方式不能为空");
            Store.SavingPlan plan = sent.planid == null ? null : findPlan(store, user, sent.planid);
            if (sent.planid != null && plan == null) throw new ApiError(400, "存钱计划不存在");
            if (plan == null) {
                plan = new Store.SavingPlan();
                plan.planid = "sp" + store.nextId();
                plan.userid = user.id;
                plan.createtime = Store.now();
                for (Store.SavingPlan other : store.savingPlans) {
                    if (other.userid.equals(user.id)) plan.sort = Math.max(plan.sort, other.sort + 1);
                }
                store.savingPlans.add(plan);
            }
            plan.icon = sent.icon;
            plan.name = sent.name;
            plan.color = sent.color;
            plan.remark = sent.remark;
            plan.currency = sent.currency;
            plan.rule = sent.rule;
            plan.status = sent.status;
            plan.updatetime = Store.now();
            return planData(plan);
        });

        // amount > 0, time in seconds; extra {bookId, outAssetId, inAssetId, images, ...} asks for a transfer bill.
        server.route("savingplan/deposit", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.SavingPlan plan = findPlan(store, user, call.need("planid"));
            if (plan == null) throw new ApiError(400, "存钱计划不存在");
            double amount = Double.parseDouble(call.need("amount"));
            if (amount <= 0) throw new ApiError(400, "存入金额须大于0");
            Store.SavingTransaction deposit = new Store.SavingTransaction();
            deposit.transid = "st" + store.nextId();
            deposit.planid = plan.planid;
            deposit.userid = user.id;
            deposit.amount = amount;
            deposit.time = Endpoints.toLong(call.need("time"));
            deposit.remark = call.param("remark");
            Store.Bill bill = null;
            if (call.param("extra") != null) {
                JsonObject extra = JsonParser.parseString(call.param("extra")).getAsJsonObject();
                if (extra.has("outAssetId") && extra.has("inAssetId")) {
                    bill = store.newBill(user, 2, deposit.time, amount,
                            extra.has("bookId") ? extra.get("bookId").getAsLong() : Store.DEFAULT_BOOK_ID, 0);
                    bill.fromid = extra.get("outAssetId").getAsLong();
                    bill.targetid = extra.get("inAssetId").getAsLong();
                    bill.remark = deposit.remark == null || deposit.remark.isEmpty() ? plan.name : deposit.remark;
                    bill.images = new ArrayList<>();
                    for (JsonElement image : extra.has("images") ? extra.getAsJsonArray("images") : new JsonArray()) {
                        bill.images.add(image.getAsString());
                    }
                    deposit.billid = bill.id;
                }
            }
            plan.transactions.add(deposit);
            plan.updatetime = Store.now();
            JsonObject data = planData(plan);
            if (bill != null) data.add("bill", store.billsJson(List.of(bill)).get(0));
            return data;
        });

        server.route("savingplan/canceldeposit", call -> {
            Store.User user = Endpoints.user(store, call);
            String transId = call.need("transid");
            for (Store.SavingPlan plan : store.savingPlans) {
                for (Store.SavingTransaction deposit : plan.userid.equals(user.id) ? plan.transactions : new ArrayList<Store.SavingTransaction>()) {
                    if (deposit.transid.equals(transId)) {
                        plan.transactions.remove(deposit);
                        store.bills.remove(deposit.billid);
                        return new JsonObject();
                    }
                }
            }
            throw new ApiError(400, "存钱记录不存在");
        });

        // delbills 1: the bills of the plan's deposits go too.
        server.route("savingplan/delete", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.SavingPlan plan = findPlan(store, user, call.need("planid"));
            if (plan == null) throw new ApiError(400, "存钱计划不存在");
            if ("1".equals(call.param("delbills"))) {
                for (Store.SavingTransaction deposit : plan.transactions) store.bills.remove(deposit.billid);
            }
            store.savingPlans.remove(plan);
            return new JsonObject();
        });

        // v: JSON array of the user's plan ids in their new order.
        server.route("savingplan/reorder", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonArray ids = JsonParser.parseString(call.need("v")).getAsJsonArray();
            for (int i = 0; i < ids.size(); i++) {
                Store.SavingPlan plan = findPlan(store, user, ids.get(i).getAsString());
                if (plan == null) throw new ApiError(400, "存钱计划不存在");
                plan.sort = i;
            }
            return new JsonObject();
        });
    }

    private static Store.SavingPlan findPlan(Store store, Store.User user, String planId) {
        for (Store.SavingPlan plan : store.savingPlans) {
            if (plan.planid.equals(planId) && plan.userid.equals(user.id)) return plan;
        }
        return null;
    }

    private static JsonObject planData(Store.SavingPlan plan) {
        JsonObject data = new JsonObject();
        data.add("plan", Store.GSON.toJsonTree(plan));
        return data;
    }
}
