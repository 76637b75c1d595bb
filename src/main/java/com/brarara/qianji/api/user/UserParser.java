/*
 * Maps one JSON object to a User with Gson; VipApi reads its code-activation and payment-result
 * replies with it.
 */
package com.brarara.qianji.api.user;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.ValueParser;
import com.brarara.qianji.data.model.User;

public class UserParser extends ValueParser<User> {
    @Override
    protected User parseObject(JsonObject jsonObject) {
        return new Gson().fromJson(jsonObject, User.class);
    }
}
