/*
 * Gives the shared list parser a Gson TypeToken type so that each item is read as a User.
 */
package com.brarara.qianji.api.user;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.User;

import java.lang.reflect.Type;
import java.util.List;

public class UserListParser extends ListParser<User> {
    @Override
    protected Type getItemType() {
        return new TypeToken<List<User>>() {
        }.getType();
    }
}
