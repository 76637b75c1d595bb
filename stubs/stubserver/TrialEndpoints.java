/*
 * Stand-in for the app's own backend, which can't be had: the automatic-bookkeeping trial
 * (trial/status, trial/start) that TrialApi calls, and the bill-text matcher (aimatch/match) that
 * VIP or a running trial opens. A trial runs from its start for Store.TRIAL_DAYS and is taken once
 * per user; it is stored with its dates and grants nothing past its end. No model stands behind
 * the matcher: it finds the names it was sent in the text, and the amount it holds.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.ApiError;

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

        // text against categories [{name, subs}] and assets [{name, currency}]: the indices of the
        // category (and sub-category) and the asset names found in the text, longest name first.
        server.route("aimatch/match", call -> {
            Store.User user = Endpoints.user(store, call);
            String status = trialInfo(store, user).get("status").getAsString();
            if (!status.equals("vip") && !status.equals("trial")) throw new ApiError(403, "试用已结束，开通会员后可继续使用");
            String text = call.need("text");
            JsonObject data = new JsonObject();
            data.addProperty("requestId", "m" + store.nextId());
            int bestLength = 0;
            JsonArray categories = JsonParser.parseString(call.need("categories")).getAsJsonArray();
            for (int i = 0; i < categories.size(); i++) {
                JsonObject category = categories.get(i).getAsJsonObject();
                JsonArray subs = category.getAsJsonArray("subs");
                for (int j = -1; j < subs.size(); j++) {
                    JsonElement name = j < 0 ? category.get("name") : subs.get(j);
                    if (name == null || name.isJsonNull() || !text.contains(name.getAsString()) || name.getAsString().length() <= bestLength) continue;
                    bestLength = name.getAsString().length();
                    data.addProperty("categoryIdx", i);
                    if (j < 0) data.remove("subCategoryIdx");
                    else data.addProperty("subCategoryIdx", j);
                }
            }
            List<String> assets = new ArrayList<>();
            for (JsonElement asset : JsonParser.parseString(call.need("assets")).getAsJsonArray()) {
                JsonElement name = asset.getAsJsonObject().get("name");
                if (name != null && !name.isJsonNull() && !name.getAsString().isEmpty() && text.contains(name.getAsString())) assets.add(name.getAsString());
            }
            assets.sort(Comparator.comparingInt(String::length).reversed());
            if (assets.size() > 0) data.addProperty("firstAssetName", assets.get(0));
            if (assets.size() > 1) data.addProperty("secondAssetName", assets.get(1));
            // The amount: the first figure with two decimals (a screenshot's "¥1,032.50").
            Matcher amount = Pattern.compile("\\d[\\d,]*\\.\\d{2}(?!\\d)").matcher(text);
            if (amount.find()) data.addProperty("amount", Double.parseDouble(amount.group().replace(",", "")));
            return data;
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
