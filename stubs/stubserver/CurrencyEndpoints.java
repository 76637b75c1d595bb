/*
 * Stand-in for the app's own backend, which can't be had: the currency list with the prices the
 * app converts amounts by (currency/list), and user/updateconfig, which keeps the keys the app
 * sends (the base currency "basecur" among them) in the user config that client/init hands back.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class CurrencyEndpoints {

    private CurrencyEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        server.route("currency/list", call -> {
            Endpoints.user(store, call);
            JsonObject data = new JsonObject();
            data.add("list", Store.GSON.toJsonTree(store.currencies));
            return data;
        });

        // v: a JSON object of config keys and their new values.
        server.route("user/updateconfig", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonObject config = JsonParser.parseString(call.need("v")).getAsJsonObject();
            for (String key : config.keySet()) {
                user.configs.add(key, config.get(key));
            }
            return new JsonObject();
        });
    }
}
