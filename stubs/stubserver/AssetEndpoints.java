/*
 * Stand-in for the app's own backend, which can't be had: its asset endpoints, on the accounts and
 * groups Store keeps. asset/{list,listloan,submit,delete,finish,reorder,visible,typelist,banklist},
 * bill/listbyasset and assetgroup/{list,submit,delete,addasset,removeasset,reorder}, in the shapes
 * of the app's AssetApi, AssetGroupApi and their parsers. Balances follow the stored bills
 * (Store.refresh).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.ApiError;

final class AssetEndpoints {

    /** Bills of one page of bill/listbyasset. */
    private static final int PAGE_SIZE = 30;

    /** The types offered when adding an account: a title row, then its types {name, type, stype}. */
    private static final Object[][] TYPES = {
            {"资金账户"}, {"现金", 1, 11}, {"储蓄卡", 1, 12}, {"支付宝", 1, 13}, {"微信钱包", 1, 14},
            {"信用账户"}, {"信用卡", 2, 21}, {"花呗", 2, 22},
            {"充值账户"}, {"公交卡", 3, 31}, {"会员卡", 3, 34},
            {"投资账户"}, {"股票", 4, 41}, {"基金", 4, 42},
            {"债务"}, {"借入", 5, 51}, {"借出", 5, 52}};

    /** Banks of the bank picker: name and colour. */
    private static final String[][] BANKS = {
            {"中国工商银行", "#C7000B"}, {"中国建设银行", "#0066B3"}, {"中国农业银行", "#009882"},
            {"中国银行", "#B81C22"}, {"招商银行", "#D7000F"}, {"交通银行", "#1D2088"}};

    private AssetEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // status: 0 shown, 2 hidden.
        server.route("asset/list", call -> list(store.assetsOf(Endpoints.user(store, call),
                Endpoints.toInt(call.param("status"), 0), -1)));

        // t: 51 debts, 52 loans; status: 0 open, 1 settled.
        server.route("asset/listloan", call -> list(store.assetsOf(Endpoints.user(store, call),
                Endpoints.toInt(call.param("status"), 0), Endpoints.toInt(call.need("t"), 0))));

        server.route("asset/typelist", call -> {
            Endpoints.user(store, call);
            JsonArray list = new JsonArray();
            for (Object[] row : TYPES) {
                JsonObject entry = new JsonObject();
                entry.addProperty("name", (String) row[0]);
                if (row.length > 1) {
                    JsonObject type = new JsonObject();
                    type.addProperty("name", (String) row[0]);
                    type.addProperty("type", (int) row[1]);
                    type.addProperty("stype", (int) row[2]);
                    type.addProperty("icon", server.getBaseUrl() + "files/icon/asset_" + row[2] + ".png");
                    entry.add("type", type);
                }
                list.add(entry);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        server.route("asset/banklist", call -> {
            JsonArray list = new JsonArray();
            for (int i = 0; i < BANKS.length; i++) {
                JsonObject bank = new JsonObject();
                bank.addProperty("name", BANKS[i][0]);
                bank.addProperty("color", BANKS[i][1]);
                bank.addProperty("icon", server.getBaseUrl() + "files/icon/bank_" + i + ".png");
                bank.addProperty("sort", String.valueOf(i));
                list.add(bank);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        // v: the account as the app's Gson writes it (id -1 for a new one); withdiff 1: a changed
        // balance is booked as a bill in bookid; extra: a new debt or loan's {accountId, remark, images}.
        server.route("asset/submit", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Asset sent = Store.GSON.fromJson(call.need("v"), Store.Asset.class);
            if (sent.name == null || sent.name.trim().isEmpty()) throw new ApiError(400, "账户名称不能为空");
            JsonObject data = new JsonObject();
            Store.Asset asset;
            if (sent.id > 0) {
                asset = store.refresh(store.findAsset(user, sent.id));
                double old = asset.money;
                asset.name = sent.name.trim();
                asset.icon = sent.icon;
                asset.incount = sent.incount;
                asset.type = sent.type;
                asset.stype = sent.stype;
                asset.credit = sent.credit;
                asset.currency = sent.currency;
                if (sent.loan != null) asset.loan = sent.loan;
                double diff = sent.money - old;
                if ("1".equals(call.param("withdiff")) && diff != 0) {
                    long bookId = call.param("bookid") == null ? Store.DEFAULT_BOOK_ID : Endpoints.toLong(call.param("bookid"));
                    Store.Bill bill = newBill(store, user, diff > 0 ? 1 : 0, Math.abs(diff), "余额调整");
                    bill.assetid = asset.id;
                    bill.bookid = store.findBook(user, bookId) == null ? Store.DEFAULT_BOOK_ID : bookId;
                    bill.cateid = otherCategory(store, user.id, bill.bookid, bill.type);
                    bill.descinfo = asset.name;
                    data.add("bill", store.billsJson(List.of(bill)).get(0));
                } else {
                    store.setBase(asset, sent.money);
                }
            } else {
                asset = sent;
                asset.id = store.nextId();
                asset.userid = user.id;
                asset.name = sent.name.trim();
                asset.createtime = Store.now();
                asset.status = 0;
                asset.groupid = null;
                asset.sort = store.assetsOf(user, -1, -1).size();
                store.assets.put(asset.id, asset);
                if (asset.type == 5) {
                    // A new debt (51) or loan (52) is booked as what was borrowed or lent.
                    JsonObject extra = call.param("extra") == null ? new JsonObject()
                            : JsonParser.parseString(call.param("extra")).getAsJsonObject();
                    long accountId = extra.has("accountId") ? extra.get("accountId").getAsLong() : -1;
                    if (accountId > 0) store.findAsset(user, accountId);
                    Store.Bill bill = newBill(store, user, asset.stype == 51 ? 6 : 7, Math.abs(asset.money),
                            extra.has("remark") ? extra.get("remark").getAsString() : "");
                    bill.assetid = asset.id;
                    if (asset.stype == 51) bill.targetid = accountId;
                    else bill.fromid = accountId;
                    bill.descinfo = asset.name;
                    if (extra.has("images")) {
                        bill.images = new ArrayList<>();
                        for (JsonElement image : extra.getAsJsonArray("images")) bill.images.add(image.getAsString());
                    }
                    data.add("bill", store.billsJson(List.of(bill)).get(0));
                }
                store.setBase(asset, sent.money);
            }
            data.add("asset", Store.GSON.toJsonTree(store.refresh(asset)));
            return data;
        });

        // Replies with the accounts left shown. The account's transfers and debt records go with it,
        // its other bills stay without it; the other accounts keep their balances.
        server.route("asset/delete", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Asset asset = store.findAsset(user, Endpoints.toLong(call.need("did")));
            List<Store.Asset> others = store.assetsOf(user, -1, -1);
            others.remove(asset);
            store.bills.values().removeIf(bill -> user.id.equals(bill.userid)
                    && (((bill.type == 2 || bill.type == 3) && (bill.fromid == asset.id || bill.targetid == asset.id))
                    || (bill.type >= 4 && bill.type != 5 && bill.type < 10 && bill.assetid == asset.id)
                    || (bill.type >= 10 && bill.fromid == asset.id)));
            for (Store.Bill bill : store.bills.values()) {
                if (bill.assetid == asset.id) bill.assetid = -1;
                if (bill.fromid == asset.id) bill.fromid = -1;
                if (bill.targetid == asset.id) bill.targetid = -1;
            }
            store.assets.remove(asset.id);
            for (Store.Asset other : others) store.setBase(other, other.money);
            return list(store.assetsOf(user, 0, -1));
        });

        // A debt or loan: settled (1) or open again (0).
        server.route("asset/finish", call -> {
            Store.Asset asset = store.findAsset(Endpoints.user(store, call), Endpoints.toLong(call.need("did")));
            if (asset.type != 5) throw new ApiError(400, "只有债务账户可以结清");
            asset.status = asset.status == 1 ? 0 : 1;
            return new JsonObject();
        });

        // Hidden (2) or shown (0).
        server.route("asset/visible", call -> {
            Store.Asset asset = store.findAsset(Endpoints.user(store, call), Endpoints.toLong(call.need("did")));
            asset.status = asset.status == 2 ? 0 : 2;
            return new JsonObject();
        });

        // v: account ids; each takes its place in the list as its sort.
        server.route("asset/reorder", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonArray ids = JsonParser.parseString(call.need("v")).getAsJsonArray();
            for (int i = 0; i < ids.size(); i++) store.findAsset(user, ids.get(i).getAsLong()).sort = i;
            return new JsonObject();
        });

        // did: the account; page from 0. The account's bills newest first, and the account.
        server.route("bill/listbyasset", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Asset asset = store.refresh(store.findAsset(user, Endpoints.toLong(call.need("did"))));
            int page = Endpoints.toInt(call.param("page"), 0);
            List<Store.Bill> bills = new ArrayList<>();
            for (Store.Bill bill : store.billsOf(user)) {
                double[] d = Store.effect(bill, asset.id);
                if (d[0] != 0 || d[1] != 0 || d[2] != 0 || bill.assetid == asset.id || bill.fromid == asset.id
                        || bill.targetid == asset.id) {
                    bills.add(bill);
                }
            }
            int from = Math.min(bills.size(), page * PAGE_SIZE);
            int to = Math.min(bills.size(), from + PAGE_SIZE);
            JsonObject data = new JsonObject();
            data.add("list", store.billsJson(bills.subList(from, to)));
            data.add("asset", Store.GSON.toJsonTree(asset));
            data.addProperty("hasmore", to < bills.size() ? 1 : 0);
            return data;
        });

        server.route("assetgroup/list", call -> {
            Store.User user = Endpoints.user(store, call);
            List<Store.AssetGroup> list = new ArrayList<>();
            for (Store.AssetGroup group : store.assetGroups) {
                if (group.userid.equals(user.id)) list.add(group);
            }
            list.sort((a, b) -> Integer.compare(a.sort, b.sort));
            JsonObject data = new JsonObject();
            data.add("list", Store.GSON.toJsonTree(list));
            return data;
        });

        // name; groupid to rename, none to make a new group (last in order).
        server.route("assetgroup/submit", call -> {
            Store.User user = Endpoints.user(store, call);
            String name = call.need("name").trim();
            if (name.isEmpty()) throw new ApiError(400, "分组名称不能为空");
            Store.AssetGroup group;
            if (call.param("groupid") != null) {
                group = findGroup(store, user, call.param("groupid"));
            } else {
                group = new Store.AssetGroup();
                group.groupid = "g" + store.nextId();
                group.userid = user.id;
                for (Store.AssetGroup other : store.assetGroups) {
                    if (other.userid.equals(user.id)) group.sort = Math.max(group.sort, other.sort + 1);
                }
                store.assetGroups.add(group);
            }
            group.name = name;
            return Store.GSON.toJsonTree(group).getAsJsonObject();
        });

        // The group's accounts go back to no group.
        server.route("assetgroup/delete", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.AssetGroup group = findGroup(store, user, call.need("groupid"));
            store.assetGroups.remove(group);
            for (Store.Asset asset : store.assets.values()) {
                if (group.groupid.equals(asset.groupid)) asset.groupid = null;
            }
            return new JsonObject();
        });

        // v: account ids; they join the group behind its count accounts, in this order.
        server.route("assetgroup/addasset", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.AssetGroup group = findGroup(store, user, call.need("groupid"));
            JsonArray ids = JsonParser.parseString(call.need("v")).getAsJsonArray();
            int count = Endpoints.toInt(call.param("count"), 0);
            for (int i = 0; i < ids.size(); i++) {
                Store.Asset asset = store.findAsset(user, ids.get(i).getAsLong());
                asset.groupid = group.groupid;
                asset.sort = count + i;
            }
            return new JsonObject();
        });

        server.route("assetgroup/removeasset", call -> {
            store.findAsset(Endpoints.user(store, call), Endpoints.toLong(call.need("did"))).groupid = null;
            return new JsonObject();
        });

        // v: group ids in their new order.
        server.route("assetgroup/reorder", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonArray ids = JsonParser.parseString(call.need("v")).getAsJsonArray();
            for (int i = 0; i < ids.size(); i++) findGroup(store, user, ids.get(i).getAsString()).sort = i;
            return new JsonObject();
        });
    }

    private static JsonObject list(List<Store.Asset> assets) {
        JsonObject data = new JsonObject();
        data.add("list", Store.GSON.toJsonTree(assets));
        return data;
    }

    /** A bill made by the server, stored at once (synced) as the user's, time now. */
    private static Store.Bill newBill(Store store, Store.User user, int type, double money, String remark) {
        Store.Bill bill = new Store.Bill();
        bill.id = store.newBillId();
        bill.userid = user.id;
        bill.username = user.name;
        bill.type = type;
        bill.money = money;
        bill.remark = remark;
        bill.time = bill.createtime = bill.updatetime = Store.now();
        store.bills.put(bill.id, bill);
        return bill;
    }

    /** The book's non-editable "其它" category of the type (0 spend, 1 income), or 0. */
    private static long otherCategory(Store store, String userId, long bookId, int type) {
        for (Store.Category category : store.categories) {
            if (category.userid.equals(userId) && category.bookid == bookId && category.type == type
                    && category.level == 1 && category.editable == 0) {
                return category.id;
            }
        }
        return 0;
    }

    private static Store.AssetGroup findGroup(Store store, Store.User user, String groupId) {
        for (Store.AssetGroup group : store.assetGroups) {
            if (group.groupid.equals(groupId) && group.userid.equals(user.id)) return group;
        }
        throw new ApiError(400, "分组不存在");
    }
}
