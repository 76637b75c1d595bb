/*
 * Stand-in for the app's own backend, which can't be had: the currency list with the prices the
 * app converts amounts by (currency/list). The base currency "basecur" goes into the user config
 * with user/updateconfig (SettingsEndpoints), which client/init hands back.
 */
package stubserver;

import com.google.gson.JsonObject;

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
    }
}
