/*
 * Stand-in for the app's own backend, which can't be had: reimbursement the second way
 * (BillApi.baoxiao v2, cancelBaoxiao, upgradeV2 of the v2 reimbursement screen) on the bills Store
 * keeps. Each reimbursed bill gets an income bill of its share (extra baoxiaoSourceBillId names the
 * source) into the chosen account, and the source's extra maps each such bill's id to its amount
 * (baoxiaoExtras); undoing removes them.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;

final class BaoxiaoV2Endpoints {

    /** Bill.BAOXIAO (a spend to be reimbursed) and Bill.INCOME in the app. */
    private static final int BAOXIAO = 5, INCOME = 1;

    private BaoxiaoV2Endpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // v: {billid: {"money": share} or {"curr": {srcValue, ...}}}; did: the account (-1 none);
        // bxtime (seconds), remark, images, tags: those of the income bills.
        server.route("bill/baoxiaov3", call -> {
            Store.User user = Endpoints.user(store, call);
            long did = call.param("did") == null ? -1 : Endpoints.toLong(call.param("did"));
            long time = call.param("bxtime") == null ? Store.now() : Endpoints.toLong(call.param("bxtime"));
            List<Store.Bill> changed = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(call.need("v")).getAsJsonObject().entrySet()) {
                Store.Bill source = store.bills.get(Endpoints.toLong(entry.getKey()));
                if (source == null || !user.id.equals(source.userid) || source.type != BAOXIAO) {
                    throw new ApiError(400, "账单不存在或不是报销账单：" + entry.getKey());
                }
                JsonObject share = entry.getValue().getAsJsonObject();
                Store.Bill income = new Store.Bill();
                income.id = store.nextId();
                income.userid = user.id;
                income.type = INCOME;
                income.bookid = source.bookid;
                income.cateid = source.cateid;
                income.money = share.has("curr") ? share.getAsJsonObject("curr").get("srcValue").getAsDouble() : share.get("money").getAsDouble();
                income.time = time;
                income.assetid = did;
                income.remark = call.param("remark");
                income.extra = new JsonObject();
                income.extra.addProperty("baoxiaoSourceBillId", source.id);
                if (share.has("curr")) income.extra.add("curr", share.get("curr"));
                if (call.param("tags") != null) income.extra.add("tags", JsonParser.parseString(call.param("tags")));
                if (call.param("images") != null) {
                    income.images = new ArrayList<>();
                    for (JsonElement image : JsonParser.parseString(call.param("images")).getAsJsonArray()) income.images.add(image.getAsString());
                }
                income.createtime = income.updatetime = Store.now();
                store.bills.put(income.id, income);
                if (source.extra == null) source.extra = new JsonObject();
                if (!source.extra.has("baoxiaoExtras")) source.extra.add("baoxiaoExtras", new JsonObject());
                source.extra.getAsJsonObject("baoxiaoExtras").addProperty(String.valueOf(income.id), income.money);
                source.updatetime = Store.now();
                changed.add(source);
                changed.add(income);
            }
            JsonObject answer = new JsonObject();
            Store.Asset asset = store.assets.get(did);
            if (asset != null && user.id.equals(asset.userid)) answer.add("inAsset", Store.GSON.toJsonTree(store.refresh(asset)));
            answer.add("billList", store.billsJson(changed));
            return answer;
        });

        // ids: the source bills whose reimbursement is undone; answers how many were.
        server.route("bill/cancelbaoxiao", call -> {
            Store.User user = Endpoints.user(store, call);
            int count = 0;
            for (JsonElement id : JsonParser.parseString(call.need("ids")).getAsJsonArray()) {
                Store.Bill source = store.bills.get(id.getAsLong());
                if (source == null || !user.id.equals(source.userid) || source.extra == null || !source.extra.has("baoxiaoExtras")) continue;
                for (String incomeId : source.extra.getAsJsonObject("baoxiaoExtras").keySet()) store.bills.remove(Long.parseLong(incomeId));
                source.extra.remove("baoxiaoExtras");
                source.updatetime = Store.now();
                count++;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("v", count);
            return answer;
        });

        // The v2 way keeps its records in the bills themselves, so there is nothing to move.
        server.route("bill/upgradebaoxiao", call -> {
            Endpoints.user(store, call);
            JsonObject answer = new JsonObject();
            answer.addProperty("v", 1);
            return answer;
        });
    }
}
