/*
 * Stand-in for the app's own backend, which can't be had: the profile and account-security
 * endpoints of the profile screen, on the users Store keeps. user/update (nickname, and an avatar
 * uploaded to this server before), account/bindaccount and account/unbind (a phone or email bound
 * with a verify code, t=3 of account/getverifycode) and account/cancelaccount (the password deletes
 * the account with its books), account/loginrecords and account/removeloginrecord (the devices the
 * user logged in on; removing one ends the tokens given to that device).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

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

        // Newest login first; current is 1 for the device making the request (devid header).
        server.route("account/loginrecords", call -> {
            Store.User user = Endpoints.user(store, call);
            List<Store.LoginRecord> records = new ArrayList<>();
            for (Store.LoginRecord r : store.loginRecords) if (r.userid.equals(user.id)) records.add(r);
            records.sort(Comparator.comparingLong((Store.LoginRecord r) -> -r.time));
            JsonArray list = new JsonArray();
            for (Store.LoginRecord r : records) {
                JsonObject item = Store.GSON.toJsonTree(r).getAsJsonObject();
                item.addProperty("current", Objects.equals(r.did, call.header("devid")) ? 1 : 0);
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        // The record of id and deviceid goes, and the device's tokens with it: its next call is refused.
        server.route("account/removeloginrecord", call -> {
            Store.User user = Endpoints.user(store, call);
            long id = Endpoints.toLong(call.need("id"));
            String did = call.param("deviceid");
            if (!store.loginRecords.removeIf(r -> r.userid.equals(user.id) && r.id == id && Objects.equals(r.did, did))) {
                throw new ApiError(400, "登录记录不存在");
            }
            store.tokens.entrySet().removeIf(t -> t.getValue().equals(user.id) && Objects.equals(store.tokenDevices.get(t.getKey()), did));
            return new JsonObject();
        });
    }
}
