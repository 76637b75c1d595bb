/*
 * Sends the user-card requests. delete and submit take the user id from the logged-in account
 * through AccountManager, while list takes it from the caller. Each request is sent with a wrapped
 * listener and parsed by BeanParser, CardListParser or CardParser.
 */
package com.brarara.qianji.card.api;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.BeanParser;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.model.Card;
import app.net.request.RequestBuilder;
import app.net.RequestListener;

public class CardApi extends HttpParams {

    /**
     * The int card id is sent as decimal text in "did".
     */
    public Request delete(int card_id, RequestListener listener) {
        return new RequestBuilder()
                .path("usercard", "delete")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("did", "" + card_id)
                .build()
                .send(new BeanParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    public Request list(String uid, RequestListener listener) {
        return new RequestBuilder()
                .path("usercard", "mycards")
                .params("uid", uid)
                .build()
                .send(new CardListParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * The card is sent as the JSON text from toSubmitJson(), and CardParser reads the reply back
     * as one Card.
     */
    public Request submit(Card card, RequestListener listener) {
        return new RequestBuilder()
                .path("usercard", "submit")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("v", card.toSubmitJson().toString())
                .build()
                .send(new CardParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }
}
