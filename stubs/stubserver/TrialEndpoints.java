/*
 * Stand-in for the app's own backend, which can't be had: the automatic-bookkeeping trial
 * (trial/status, trial/start) that TrialApi calls. A trial runs from its start for Store.TRIAL_DAYS
 * and is taken once per user; it is stored with its dates and grants nothing past its end.
 */
package stubserver;

import com.google.gson.JsonObject;

final class TrialEndpoints {

    private TrialEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // data.trial{status: vip|trial|expired|not, startAt, expiredAt}, times in seconds.
        server.route("trial/status", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonObject data = new JsonObject();
            data.add("trial", trialInfo(store, user));
            return data;
        });

        // Starts the user's trial now; a trial already taken is returned with its own dates.
        server.route("trial/start", call -> {
            Store.User user = Endpoints.user(store, call);
            store.trials.computeIfAbsent(user.id, id -> new Store.Trial(Store.now()));
            return trialInfo(store, user);
        });
    }

    private static JsonObject trialInfo(Store store, Store.User user) {
        Store.Trial trial = store.trials.get(user.id);
        long now = Store.now();
        JsonObject info = trial == null ? new JsonObject() : Store.GSON.toJsonTree(trial).getAsJsonObject();
        String status;
        if (user.vipend > now) status = "vip";
        else if (trial == null) status = "not";
        else status = now < trial.expiredAt ? "trial" : "expired";
        info.addProperty("status", status);
        return info;
    }
}
