/*
 * Turns a login reply object into a LoginResult, reading each field by hand with Gson after the
 * base class's fillResult has run.
 */
package com.brarara.qianji.account.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.BaseParser;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.User;

import java.util.List;

/**
 * 登录结果自解析
 */

public class LoginResultParser extends BaseParser<LoginResult> {
    @Override
    protected LoginResult createBean() {
        return new LoginResult();
    }

    @Override
    protected void fillResult(LoginResult bean, JsonObject object) {
        super.fillResult(bean, object);

        Gson gson = new Gson();

        // Read without a check: when "user" is absent, Gson receives null and returns null, so the
        // user is null.
        bean.setUser(gson.fromJson(object.get("user"), User.class));

        // Each optional key is checked first, so an absent one keeps the bean's default of false
        // or null; e.g. "is_new": 1 gives true, 0 gives false.
        if (object.has("is_new")) {
            bean.setNewUser(object.get("is_new").getAsInt() == 1);
        }
        if (object.has("books")) {
            bean.setBookList(gson.fromJson(object.get("books").getAsJsonArray(), (new TypeToken<List<Book>>() {
            }).getType()));
        }
        if (object.has("token")) {
            bean.setToken(object.get("token").getAsString());
        }

    }
}
