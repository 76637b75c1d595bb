/*
 * Stand-in for the app's own backend, which can't be had: its state, kept in memory. Users with
 * their tokens, verify codes and user configs; books; categories; the remote config. The model
 * classes carry the app's Gson keys as their field names (transient fields stay on the server).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

    static final Gson GSON = new Gson();

    /** Id of each user's built-in default book (Book.DEFAULT_BOOK_ID in the app). */
    static final long DEFAULT_BOOK_ID = -1L;

    static class User {
        String id, name, avatar, phone, email, weixinid;
        long vipstart, vipend, time;
        int viptype = -1, platform;
        transient String account, pwd;
        transient JsonObject configs = new JsonObject();
    }

    static class Book {
        long bookid;
        String userid, name, cover = "", memberid;
        long createtime, updatetime;
        int type = -1, visible = 1, sort, membercount = 1;
    }

    static class Category {
        long id, bookid, parentid;
        String name, icon = "", userid;
        int type, sort, editable = 1, level;
    }

    /** A verify code sent for one account and action; expire in seconds. */
    static class Code {
        final String code;
        final long expire;

        Code(String code, long expire) {
            this.code = code;
            this.expire = expire;
        }
    }

    /** Default categories of a new book: each row is a parent and its sub-categories; the last row stays non-editable. */
    private static final String[][] SPEND_CATEGORIES = {
            {"餐饮", "早餐", "午餐", "晚餐"}, {"交通", "公交地铁", "打车"}, {"购物"}, {"居住"},
            {"娱乐"}, {"医疗"}, {"通讯"}, {"其它"}};
    private static final String[][] INCOME_CATEGORIES = {{"工资"}, {"奖金"}, {"理财"}, {"红包"}, {"其它"}};

    final JsonObject configs = new JsonObject();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> accounts = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final List<Book> books = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    /** Upload tokens given out (token to user id) and the uploaded files by key. */
    final Map<String, String> uploadTokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** The newest app version that client/init names (null: the one the client runs), and the uploaded error logs. */
    JsonObject newestVersion;
    final List<ErrorLog> errorLogs = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long lastId = 10000;

    Store() {
        configs.addProperty("version", 1);
        // No WeChat, QQ or Weibo backend stands behind this server: the app hides those logins.
        configs.addProperty("qq_login_enable", 0);
        configs.addProperty("wechat_login_enable", 0);
        configs.addProperty("weibo_login_enable", 0);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    long nextId() {
        return ++lastId;
    }

    String newToken(User user) {
        String token = new BigInteger(128, random).toString(16);
        tokens.put(token, user.id);
        return token;
    }

    String newCode(String account, int action) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(account + "#" + action, new Code(code, now() + 600));
        return code;
    }

    /** Uses up the code sent for this account and action; an error when it is wrong or expired. */
    void takeCode(String account, int action, String code) {
        Code sent = codes.get(account + "#" + action);
        if (sent == null || sent.expire < now() || !sent.code.equals(code)) {
            throw new StubServer.ApiError(400, "验证码错误或已过期");
        }
        codes.remove(account + "#" + action);
    }

    /** A new user with a default book and its default categories. */
    User createUser(String account, String name, String avatar, String pwd) {
        User user = new User();
        user.id = "u" + nextId();
        user.account = account;
        user.name = name;
        user.avatar = avatar;
        user.pwd = pwd;
        user.time = now();
        boolean email = account.contains("@");
        user.platform = email ? 6 : 2;
        if (email) user.email = account;
        else user.phone = account;
        users.put(user.id, user);
        accounts.put(account, user);

        Book book = new Book();
        book.bookid = DEFAULT_BOOK_ID;
        book.userid = user.id;
        book.name = "日常账本";
        book.createtime = book.updatetime = user.time;
        books.add(book);
        addCategories(book, 0, SPEND_CATEGORIES);
        addCategories(book, 1, INCOME_CATEGORIES);
        return user;
    }

    private void addCategories(Book book, int type, String[][] rows) {
        for (int i = 0; i < rows.length; i++) {
            Category parent = newCategory(book, type, rows[i][0], i, 0L, 1);
            parent.editable = i == rows.length - 1 ? 0 : 1;
            for (int j = 1; j < rows[i].length; j++) newCategory(book, type, rows[i][j], j - 1, parent.id, 2);
        }
    }

    private Category newCategory(Book book, int type, String name, int sort, long parentId, int level) {
        Category category = new Category();
        category.id = nextId();
        category.bookid = book.bookid;
        category.userid = book.userid;
        category.name = name;
        category.type = type;
        category.sort = sort;
        category.parentid = parentId;
        category.level = level;
        categories.add(category);
        return category;
    }

    /**
     * The user's books, all or only those with the given visible flag. The default book is left
     * out while the user never had VIP: the app shows its own built-in default book then.
     */
    List<Book> booksOf(User user, int visible) {
        List<Book> list = new ArrayList<>();
        for (Book book : books) {
            if (book.userid.equals(user.id) && (visible == -1 || book.visible == visible)
                    && (book.bookid != DEFAULT_BOOK_ID || user.vipend > 0)) {
                list.add(book);
            }
        }
        list.sort(Comparator.comparingInt((Book b) -> b.sort).thenComparingLong(b -> b.createtime));
        return list;
    }

    Book findBook(User user, long bookId) {
        for (Book book : books) {
            if (book.bookid == bookId && book.userid.equals(user.id)) return book;
        }
        return null;
    }

    /** The book's parent categories of a type (-1: all), each with its sub-categories under "sublist". */
    JsonArray categoriesOf(Book book, int type) {
        List<Category> sorted = new ArrayList<>();
        for (Category category : categories) {
            if (category.bookid == book.bookid && category.userid.equals(book.userid)
                    && (type == -1 || category.type == type)) {
                sorted.add(category);
            }
        }
        sorted.sort(Comparator.comparingInt((Category c) -> c.sort).thenComparingLong(c -> c.id));
        JsonArray list = new JsonArray();
        for (Category parent : sorted) {
            if (parent.level != 1) continue;
            JsonArray subs = new JsonArray();
            for (Category sub : sorted) {
                if (sub.parentid == parent.id) subs.add(GSON.toJsonTree(sub));
            }
            JsonObject item = GSON.toJsonTree(parent).getAsJsonObject();
            item.add("sublist", subs);
            list.add(item);
        }
        return list;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An error log the app uploaded with client/log. */
    static class ErrorLog {
        String uid, did, v;
        long time;
    }
}
