/*
 * Stand-in for the app's own backend, which can't be had: its feedback endpoints, on the feedback
 * Store keeps. feedback/post (a user's feedback of a type) and feedback/list (newest first, 20 a
 * page from page 0; ismy=1 the caller's own, else everyone's), in the shape of the app's Feedback.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.StubServer.ApiError;

final class FeedbackEndpoints {

    private static final int PAGE_SIZE = 20;

    private FeedbackEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        // The web feedback page of the remote config ("tucao_url") can't be had: with none, the
        // settings row opens the app's own feedback page, which posts here.
        store.configs.addProperty("tucao_url", "");

        // t: 1 manual, 2 complaint, 3 error, else a question; cont: the text.
        server.route("feedback/post", call -> {
            Store.Feedback feedback = new Store.Feedback();
            feedback.user = Endpoints.user(store, call);
            feedback.type = Endpoints.toInt(call.param("t"), 4);
            feedback.content = call.need("cont").trim();
            if (feedback.content.isEmpty()) throw new ApiError(400, "反馈内容不能为空");
            feedback.time = Store.now();
            store.feedbacks.add(feedback);
            JsonObject data = new JsonObject();
            data.add("feedback", Store.GSON.toJsonTree(feedback));
            return data;
        });

        server.route("feedback/list", call -> {
            Store.User user = "1".equals(call.param("ismy")) ? Endpoints.user(store, call) : null;
            int page = Endpoints.toInt(call.param("page"), 0);
            JsonArray all = new JsonArray();
            for (int i = store.feedbacks.size() - 1; i >= 0; i--) {
                Store.Feedback feedback = store.feedbacks.get(i);
                if (user == null || feedback.user == user) all.add(Store.GSON.toJsonTree(feedback));
            }
            JsonArray list = new JsonArray();
            for (int i = page * PAGE_SIZE; i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) list.add(all.get(i));
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("hasmore", all.size() > (page + 1) * PAGE_SIZE ? 1 : 0);
            return data;
        });
    }
}
