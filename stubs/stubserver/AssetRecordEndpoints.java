/*
 * Stand-in for the app's own backend, which can't be had: its asset record endpoints (the app's
 * AssetLineApi and AssetLineRequest). assetline/init starts a user's record, and from then on
 * each assetline/list takes the balances of the user's stored accounts as that day's snapshots;
 * assetline/submit sets snapshot values, assetline/reset gives them the balance taken back.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class AssetRecordEndpoints {

    private AssetRecordEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // The reply is the time the record started, the first call's.
        server.route("assetline/init", call -> {
            Store.User user = Endpoints.user(store, call);
            long start = store.assetRecordStarts.computeIfAbsent(user.id, id -> Store.now());
            store.takeSnapshots(user, Store.now());
            JsonObject data = new JsonObject();
            data.addProperty("v", start);
            return data;
        });

        // did: one account's snapshots, or -1 all; start, end (seconds): only those taken between.
        server.route("assetline/list", call -> {
            Store.User user = Endpoints.user(store, call);
            if (store.assetRecordStarts.containsKey(user.id)) store.takeSnapshots(user, Store.now());
            long assetId = Endpoints.toLong(call.need("did"));
            long start = call.param("start") == null ? 0 : Endpoints.toLong(call.param("start"));
            long end = call.param("end") == null ? Long.MAX_VALUE : Endpoints.toLong(call.param("end"));
            List<Store.Snapshot> list = new ArrayList<>();
            for (Store.Snapshot snap : store.snapshots.values()) {
                if (snap.userid.equals(user.id) && (assetId == -1 || snap.assetid == assetId)
                        && snap.time >= start && snap.time <= end) {
                    list.add(snap);
                }
            }
            return list(list);
        });

        // v: the snapshots as the app's Gson writes them; the reply holds all of their accounts' snapshots.
        server.route("assetline/submit", call -> {
            Store.User user = Endpoints.user(store, call);
            Set<Long> assetIds = new HashSet<>();
            for (JsonElement element : JsonParser.parseString(call.need("v")).getAsJsonArray()) {
                Store.Snapshot sent = Store.GSON.fromJson(element, Store.Snapshot.class);
                store.findAsset(user, sent.assetid);
                Store.Snapshot snap = store.snapshots.computeIfAbsent(sent.dataid, id -> new Store.Snapshot());
                snap.dataid = sent.dataid;
                snap.userid = user.id;
                snap.assetid = sent.assetid;
                snap.time = sent.time;
                snap.value = sent.value;
                snap.edited = true;
                assetIds.add(sent.assetid);
            }
            List<Store.Snapshot> list = new ArrayList<>();
            for (Store.Snapshot snap : store.snapshots.values()) {
                if (assetIds.contains(snap.assetid)) list.add(snap);
            }
            return list(list);
        });

        // v: snapshot ids; a taken one gets its balance back, one the user added goes.
        server.route("assetline/reset", call -> {
            Store.User user = Endpoints.user(store, call);
            for (JsonElement id : JsonParser.parseString(call.need("v")).getAsJsonArray()) {
                Store.Snapshot snap = store.snapshots.get(id.getAsString());
                if (snap == null || !snap.userid.equals(user.id)) continue;
                if (snap.recorded == null) {
                    store.snapshots.remove(snap.dataid);
                } else {
                    snap.value = snap.recorded;
                    snap.edited = false;
                }
            }
            return new JsonObject();
        });
    }

    /** {"list": [...]}, oldest first. */
    private static JsonObject list(List<Store.Snapshot> snapshots) {
        snapshots.sort(Comparator.comparingLong(s -> s.time));
        JsonArray list = new JsonArray();
        for (Store.Snapshot snap : snapshots) list.add(Store.GSON.toJsonTree(snap));
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }
}
