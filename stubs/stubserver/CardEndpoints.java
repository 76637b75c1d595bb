/*
 * Stand-in for the app's own backend, which can't be had: its bank card wallet, on the cards Store
 * keeps. usercard/{mycards,submit,delete}, in the shapes of the app's CardApi and its parsers.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.ApiError;

final class CardEndpoints {

    private CardEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // The user's cards, newest first.
        server.route("usercard/mycards", call -> {
            Store.User user = Endpoints.user(store, call);
            List<Store.Card> list = new ArrayList<>();
            for (Store.Card card : store.cards.values()) {
                if (card.userid.equals(user.id)) list.add(0, card);
            }
            JsonObject data = new JsonObject();
            data.add("list", Store.GSON.toJsonTree(list));
            return data;
        });

        // v: {id, cardno, type, bank, owner, remark}; id 0 adds a card. Replies with the saved card.
        server.route("usercard/submit", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Card sent = Store.GSON.fromJson(call.need("v"), Store.Card.class);
            if (sent.cardno == null || sent.cardno.trim().isEmpty()) throw new ApiError(400, "卡号不能为空");
            Store.Card card = sent.id > 0 ? store.cards.get(sent.id) : sent;
            if (card == null || (sent.id > 0 && !card.userid.equals(user.id))) throw new ApiError(400, "卡片不存在");
            if (sent.id <= 0) {
                card.id = (int) store.nextId();
                card.userid = user.id;
                card.createtime = Store.now();
                store.cards.put(card.id, card);
            }
            card.cardno = sent.cardno.trim();
            card.type = sent.type;
            card.bank = sent.bank;
            card.owner = sent.owner;
            card.remark = sent.remark;
            return Store.GSON.toJsonTree(card).getAsJsonObject();
        });

        server.route("usercard/delete", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Card card = store.cards.get(Endpoints.toInt(call.need("did"), 0));
            if (card == null || !card.userid.equals(user.id)) throw new ApiError(400, "卡片不存在");
            store.cards.remove(card.id);
            return new JsonObject();
        });
    }
}
