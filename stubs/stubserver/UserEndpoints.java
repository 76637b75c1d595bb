/*
 * Stand-in for the app's own backend, which can't be had: the profile and account-security
 * endpoints of the profile screen, on the users Store keeps. user/update (nickname, and an avatar
 * uploaded to this server before), account/bindaccount and account/unbind (a phone or email bound
 * with a verify code, t=3 of account/getverifycode) and account/cancelaccount (the password deletes
 * the account with its books).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer.ApiError;

final class UserEndpoints {

    private UserEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // v: JSON {name, avatar}; avatar is the key the app uploaded it under, the reply gives its URL.
        server.route("user/update", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonObject v = JsonParser.parseString(call.need("v")).getAsJsonObject();
            String name = Endpoints.text(v, "name");
            String avatar = Endpoints.text(v, "avatar");
            if (name != null && name.trim().isEmpty()) throw new ApiError(400, "昵称不能为空");
            if (avatar != null && !store.files.containsKey(avatar)) throw new ApiError(400, "头像未上传");
            if (name != null) user.name = name.trim();
            if (avatar != null) user.avatar = store.configs.get("bill_image_host").getAsString() + avatar;
            JsonObject data = new JsonObject();
            data.addProperty("avatar", user.avatar);
            return data;
        });

        // pwd: only taken by a user who has none yet (one who logs in through another platform).
        server.route("account/bindaccount", call -> {
            Store.User user = Endpoints.user(store, call);
            String account = call.need("account");
            if (store.accounts.containsKey(account)) throw new ApiError(400, "该账号已被绑定");
            store.takeCode(account, 3, call.param("code"));
            store.bindAccount(user, account.contains("@") ? 6 : 2, account);
            if (user.pwd == null) user.pwd = call.param("pwd");
            return Endpoints.loginResult(store, user, false);
        });

        // pt: 2 phone, 6 email, 7 WeChat; the account the user registered with stays.
        server.route("account/unbind", call -> {
            Store.User user = Endpoints.user(store, call);
            int platform = Endpoints.toInt(call.need("pt"), 0);
            if (platform == user.platform) throw new ApiError(400, "不能解绑注册时的账号");
            if (platform == 2 || platform == 6) store.bindAccount(user, platform, null);
            else if (platform == 7) user.weixinid = null;
            else throw new ApiError(400, "不支持的平台：" + platform);
            return Endpoints.loginResult(store, user, false);
        });

        // pwd is compared as the app sends it, as at login.
        server.route("account/cancelaccount", call -> {
            Store.User user = Endpoints.user(store, call);
            if (user.pwd == null || !user.pwd.equals(call.param("pwd"))) throw new ApiError(400, "密码错误");
            store.deleteUser(user);
            return new JsonObject();
        });
    }
}
