/*
 * Stand-in for the app's own backend, which can't be had: VIP purchase and the gift address.
 * vip/config (the plans, the VIP features, the payment channels), vip/orderinfoalipay (an order for a
 * plan, as the Alipay order string the SDK takes), vip/payresult (the user, once the order is paid),
 * vip/vipcode and user/getaddress, user/submitaddress. The purchase check stays: an order is paid
 * only when the payment service reports it, which here only a test does (StubServer.reportOrderPaid),
 * and no VIP code is valid.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer.ApiError;

final class VipEndpoints {

    private VipEndpoints() {
    }

    /** The plans: type, name, price (yuan); the year plan is selected first. */
    private static final Object[][] PLANS = {
            {2, "月度会员", 12}, {3, "半年会员", 45}, {4, "年度会员", 78}, {100, "永久会员", 198}};
    /** The VIP features: the id the app opens a screen for, and its name. */
    private static final String[][] FEATURES = {
            {"multibook", "多账本"}, {"budget", "预算"}, {"billimage", "账单图片"}, {"themes", "主题"},
            {"repeat_task", "周期记账"}, {"advance_export", "高级导出"}};

    static void register(StubServer server) {
        Store store = server.store;

        server.route("vip/config", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonArray types = new JsonArray();
            for (Object[] plan : PLANS) {
                JsonObject type = new JsonObject();
                type.addProperty("id", "vip" + plan[0]);
                type.addProperty("type", (Integer) plan[0]);
                type.addProperty("name", (String) plan[1]);
                type.addProperty("money", (Integer) plan[2]);
                type.addProperty("desc", Store.vipDays((Integer) plan[0]) + "天");
                type.addProperty("default", (Integer) plan[0] == 4 ? 1 : 0);
                types.add(type);
            }
            JsonArray items = new JsonArray();
            for (String[] feature : FEATURES) {
                JsonObject item = new JsonObject();
                item.addProperty("id", feature[0]);
                item.addProperty("name", feature[1]);
                items.add(item);
            }
            JsonObject config = new JsonObject();
            config.add("userinfo", Store.GSON.toJsonTree(user));
            config.add("types", types);
            config.add("items", items);
            config.addProperty("enable_alipay", true);
            config.addProperty("enable_code", true);
            config.addProperty("enable_address", true);
            JsonObject data = new JsonObject();
            data.add("config", config);
            return data;
        });

        // v: the plan type. The order string is the form the Alipay SDK takes; out_trade_no is the order id.
        server.route("vip/orderinfoalipay", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.VipOrder order = new Store.VipOrder();
            order.viptype = Endpoints.toInt(call.need("v"), 0);
            Store.vipDays(order.viptype);
            order.id = "vip" + store.nextId();
            order.userid = user.id;
            store.vipOrders.put(order.id, order);
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", order.id);
            biz.addProperty("subject", "会员 " + order.viptype);
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            String text = "app_id=stub&biz_content=" + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + Store.now() + "&version=1.0";
            JsonObject data = new JsonObject();
            // The sign is only an MD5 of the parameter string, with no sign_type, unlike a real
            // Alipay app-pay order string, which the merchant signs with its RSA private key and
            // marks with a sign_type such as RSA2, so Alipay would not accept this order.
            data.addProperty("v", text + "&sign=" + Store.md5(text));
            return data;
        });

        // payid: the channel, v: the order id; the VIP was granted when the order was reported paid.
        server.route("vip/payresult", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.VipOrder order = store.vipOrders.get(call.need("v"));
            if (order == null || !order.userid.equals(user.id)) throw new ApiError(400, "订单不存在");
            if (!order.paid) throw new ApiError(400, "订单未支付");
            return Store.GSON.toJsonTree(user).getAsJsonObject();
        });

        // No code is issued by this server, so none is valid.
        server.route("vip/vipcode", call -> {
            Endpoints.user(store, call);
            call.need("v");
            throw new ApiError(400, "会员码无效");
        });

        server.route("user/getaddress", call -> {
            JsonObject address = store.addresses.get(Endpoints.user(store, call).id);
            JsonObject data = new JsonObject();
            data.add("v", address == null ? new JsonObject() : address.deepCopy());
            return data;
        });

        server.route("user/submitaddress", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonObject address = new JsonObject();
            for (String key : new String[]{"name", "phone", "address"}) address.addProperty(key, call.need(key));
            store.addresses.put(user.id, address);
            return new JsonObject();
        });
    }
}
