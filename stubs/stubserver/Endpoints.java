/*
 * Stand-in for the app's own backend, which can't be had: its endpoints, answered from the state
 * in Store. client/init, account/{getverifycode,register,login,setpwd,refreshtoken}, book/list and
 * category/listv2, with the params and reply shapes that the app's API wrappers and parsers use.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

final class Endpoints {

    private Endpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        server.route("client/init", call -> {
            Store.User user = optionalUser(store, call);
            JsonObject data = new JsonObject();
            data.add("configs", store.configs.deepCopy());
            data.add("userconfigs", user == null ? new JsonObject() : user.configs.deepCopy());
            // The newest version is the one the client runs, so the app offers no update, unless a
            // test has released a newer one (StubServer.releaseVersion).
            JsonObject update = new JsonObject();
            update.addProperty("new_version_code", toInt(call.header("vs"), 0));
            update.addProperty("new_version_name", call.header("vsn") == null ? "" : call.header("vsn"));
            update.add("changes", new JsonArray());
            data.add("updateinfo", store.newestVersion == null ? update : store.newestVersion.deepCopy());
            if (user != null) {
                data.add("userinfo", Store.GSON.toJsonTree(user));
                data.add("books", Store.GSON.toJsonTree(store.booksOf(user, -1)));
            }
            return data;
        });

        // t: 1 register, 2 reset password, 3 bind, 4 old account of a change, 5 new account of a change.
        // No SMS or mail goes out: the code comes back in "em", which the app shows. "v" carries
        // MD5(account + "&_8" + code), which the app's VerifyCode.validate checks the input against.
        server.route("account/getverifycode", call -> {
            String account = call.need("v");
            int action = toInt(call.param("t"), 1);
            boolean registered = store.accounts.containsKey(account);
            if (!registered && (action == 2 || action == 4)) throw new ApiError(400, "该账号未注册");
            if (registered && (action == 1 || action == 3 || action == 5)) {
                JsonObject em = new JsonObject();
                em.addProperty("code", 70001);
                em.addProperty("msg", "该账号已注册");
                throw new ApiError(8888, em.toString());
            }
            String code = store.newCode(account, action);
            call.message = "验证码：" + code;
            JsonObject data = new JsonObject();
            data.addProperty("v", Store.md5(account + "&_8" + code));
            data.addProperty("expire", store.codes.get(account + "#" + action).expire);
            return data;
        });

        server.route("account/register", call -> {
            JsonObject v = JsonParser.parseString(call.need("v")).getAsJsonObject();
            String account = text(v, "account");
            if (account == null || account.isEmpty()) throw new ApiError(400, "账号不能为空");
            if (store.accounts.containsKey(account)) throw new ApiError(400, "该账号已注册");
            store.takeCode(account, 1, text(v, "code"));
            Store.User user = store.createUser(account, text(v, "name"), text(v, "avatar"), text(v, "pwd"));
            store.logIn(user, call.header("devid"), call.header("devname"));
            return loginResult(store, user, true);
        });

        // pwd is compared as the app sends it (already hashed on the client).
        server.route("account/login", call -> {
            Store.User user = store.accounts.get(call.need("v"));
            if (user == null || user.pwd == null || !user.pwd.equals(call.param("pwd"))) {
                throw new ApiError(400, "账号或密码错误");
            }
            store.logIn(user, call.header("devid"), call.header("devname"));
            return loginResult(store, user, false);
        });

        server.route("account/setpwd", call -> {
            String account = call.need("account");
            Store.User user = store.accounts.get(account);
            if (user == null) throw new ApiError(400, "该账号未注册");
            String pwd = call.need("pwd");
            store.takeCode(account, 2, call.param("code"));
            user.pwd = pwd;
            return new JsonObject();
        });

        server.route("account/refreshtoken", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("v", store.newToken(user(store, call)));
            return data;
        });

        // t: visible flag of the books to list, -1 for all.
        server.route("book/list", call -> {
            Store.User user = user(store, call);
            JsonObject data = new JsonObject();
            data.add("list", Store.GSON.toJsonTree(store.booksOf(user, toInt(call.param("t"), -1))));
            return data;
        });

        // t: 0 spend, 1 income, -1 both.
        server.route("category/listv2", call -> {
            Store.User user = user(store, call);
            Store.Book book = store.findBook(user, toLong(call.need("bookid")));
            if (book == null) throw new ApiError(400, "账本不存在");
            JsonObject data = new JsonObject();
            data.add("list", store.categoriesOf(book, toInt(call.param("t"), -1)));
            return data;
        });

        UploadEndpoints.register(server);
        BillEndpoints.register(server);
        UserEndpoints.register(server);
        VipEndpoints.register(server);
        FeedbackEndpoints.register(server);
        CurrencyEndpoints.register(server);
        TagEndpoints.register(server);
        TrialEndpoints.register(server);
        BookEndpoints.register(server);
        StatEndpoints.register(server);
        BudgetEndpoints.register(server);
        AssetEndpoints.register(server);
        CardEndpoints.register(server);
        RepeatEndpoints.register(server);
        SavingPlanEndpoints.register(server);
        SettingsEndpoints.register(server);
        ImportEndpoints.register(server);
        DataEndpoints.register(server);
        BatchEndpoints.register(server);
        BillQueryEndpoints.register(server);
        RefundEndpoints.register(server);
        BaoxiaoV2Endpoints.register(server);
        AssetRecordEndpoints.register(server);
    }

    /**
     * The calling user: the owner of the "utoken" header when one is sent (and then a "uid" param
     * must name the same user), else the user named by "uid"; the app sends no token between
     * registering and its first account/refreshtoken.
     */
    static Store.User user(Store store, Call call) {
        String token = call.header("utoken");
        String uid = call.param("uid");
        if (token != null && !token.isEmpty()) {
            Store.User user = store.users.get(store.tokens.get(token));
            if (user == null || (uid != null && !uid.isEmpty() && !uid.equals(user.id))) {
                throw new ApiError(401, "登录已失效，请重新登录");
            }
            return user;
        }
        Store.User user = uid == null ? null : store.users.get(uid);
        if (user == null) throw new ApiError(401, "请先登录");
        return user;
    }

    /** The calling user, or null for a call made while logged out. */
    private static Store.User optionalUser(Store store, Call call) {
        try {
            return user(store, call);
        } catch (ApiError e) {
            return null;
        }
    }

    /** The login result {user, token, is_new, books} that LoginResultParser reads. */
    static JsonObject loginResult(Store store, Store.User user, boolean isNew) {
        JsonObject data = new JsonObject();
        data.add("user", Store.GSON.toJsonTree(user));
        data.addProperty("token", store.newToken(user));
        data.addProperty("is_new", isNew ? 1 : 0);
        data.add("books", Store.GSON.toJsonTree(store.booksOf(user, -1)));
        return data;
    }

    static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static int toInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数格式错误：" + value);
        }
    }

    static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数格式错误：" + value);
        }
    }
}
