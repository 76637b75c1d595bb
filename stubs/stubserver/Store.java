/*
 * Stand-in for the app's own backend, which can't be had: its state, kept in memory. Users with
 * their tokens, verify codes and user configs; books; categories; bills; the remote config. The model
 * classes carry the app's Gson keys as their field names (transient fields stay on the server).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.Objects;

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
        String userid, name, cover = "", memberid, typename;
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
    /** The automatic-bookkeeping trial of each user id (TrialEndpoints). */
    final Map<String, Trial> trials = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastId = 10000;
    /** The currencies currency/list sends, with their prices; tag groups of all users. */
    final List<Currency> currencies = defaultCurrencies();
    final List<TagGroup> tagGroups = new ArrayList<>();
    /** Who joined each shared book (user ids by book id; the owner is not among them), and each book's invite code. */
    final Map<Long, List<String>> bookMembers = new HashMap<>();
    final Map<String, Long> inviteCodes = new HashMap<>();

    /** Bills by id (ids are made by the app), each kept with every field the app sends. */
    final Map<Long, Bill> bills = new LinkedHashMap<>();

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
        tokenDevices.put(token, device);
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
     * The user's books and the books the user joined, all or only those with the given visible
     * flag. The default book is left out while the user never had VIP: the app shows its own
     * built-in default book then.
     */
    List<Book> booksOf(User user, int visible) {
        List<Book> list = new ArrayList<>();
        for (Book book : books) {
            if ((book.userid.equals(user.id) || joined(user, book)) && (visible == -1 || book.visible == visible)
                    && (book.bookid != DEFAULT_BOOK_ID || user.vipend > 0)) {
                list.add(asSeenBy(book, user));
            }
        }
        list.sort(Comparator.comparingInt((Book b) -> b.sort).thenComparingLong(b -> b.createtime));
        return list;
    }

    Book findBook(User user, long bookId) {
        for (Book book : books) {
            if (book.bookid == bookId && (book.userid.equals(user.id) || joined(user, book))) return book;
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

    boolean joined(User user, Book book) {
        List<String> members = bookMembers.get(book.bookid);
        return members != null && members.contains(user.id);
    }

    /** The book as the user sees it: a member gets a copy whose memberid names the member. */
    static Book asSeenBy(Book book, User user) {
        if (book.userid.equals(user.id)) return book;
        Book copy = GSON.fromJson(GSON.toJson(book), Book.class);
        copy.memberid = user.id;
        return copy;
    }

    /** A new book of the user, with the default categories or with a copy of those of the given book. */
    Book newBook(User user, String name, int type, Book from) {
        Book book = new Book();
        book.bookid = nextId();
        book.userid = user.id;
        book.name = name;
        book.type = type;
        book.createtime = book.updatetime = now();
        if (from == null) {
            addCategories(book, 0, SPEND_CATEGORIES);
            addCategories(book, 1, INCOME_CATEGORIES);
        } else {
            Map<Long, Long> newIds = new HashMap<>();
            List<Category> old = new ArrayList<>(categories);
            old.sort(Comparator.comparingInt(c -> c.level));
            for (Category c : old) {
                if (c.bookid != from.bookid || !c.userid.equals(from.userid)) continue;
                Category copy = newCategory(book, c.type, c.name, c.sort, c.parentid == 0 ? 0 : newIds.get(c.parentid), c.level);
                copy.icon = c.icon;
                copy.editable = c.editable;
                newIds.put(c.id, copy.id);
            }
        }
        books.add(book);
        return book;
    }

    /** A new category at the end of its level, under the parent when one is given. */
    Category addCategory(Book book, int type, String name, String icon, Category parent) {
        long parentId = parent == null ? 0 : parent.id;
        Category category = newCategory(book, type, name, nextSort(book, type, parentId), parentId, parent == null ? 1 : 2);
        if (icon != null) category.icon = icon;
        return category;
    }

    /** The sort value after the last of the book's categories of this type under this parent (0: parent categories). */
    int nextSort(Book book, int type, long parentId) {
        int sort = 0;
        for (Category c : categories) {
            if (c.bookid == book.bookid && c.userid.equals(book.userid) && c.type == type && c.parentid == parentId) {
                sort = Math.max(sort, c.sort + 1);
            }
        }
        return sort;
    }

    /** The category with this id in a book the user owns or joined, else an error. */
    Category findCategory(User user, long id) {
        for (Category c : categories) {
            if (c.id != id) continue;
            Book book = findBook(user, c.bookid);
            if (book != null && book.userid.equals(c.userid)) return c;
        }
        throw new StubServer.ApiError(400, "分类不存在");
    }

    List<Category> subCategories(Category parent) {
        List<Category> list = new ArrayList<>();
        for (Category c : categories) if (c.parentid == parent.id) list.add(c);
        return list;
    }

    /** The book with its bills, categories, members and invite code. */
    void deleteBook(Book book) {
        books.remove(book);
        bills.values().removeIf(b -> b.bookid == book.bookid && (b.bookid != DEFAULT_BOOK_ID || b.userid.equals(book.userid)));
        categories.removeIf(c -> c.bookid == book.bookid && c.userid.equals(book.userid));
        bookMembers.remove(book.bookid);
        inviteCodes.values().remove(book.bookid);
    }

    /**
     * A bill as the app sends it in a sync (Bill.toSyncJson): all its keys but the local "_id".
     * Stored ones are synced (status 1); "category" is added when they are sent (billsJson).
     */
    static class Bill {
        long id, time, cateid, updatetime, createtime, packid;
        long assetid = -1, fromid = -1, targetid = -1, bookid = -1;
        String userid, remark, descinfo, username;
        int type, status = 1, platform;
        double money;
        List<String> images;
        JsonObject extra;
    }

    /** The answer to a sync, as the app's BillSyncResult reads it. */
    static class BillSyncResult {
        String userid;
        final List<Long> new_ids = new ArrayList<>(), update_ids = new ArrayList<>(), del_ids = new ArrayList<>();
        boolean has_failed;
    }

    /** All bills of the user, in every book, newest first. */
    List<Bill> billsOf(User user) {
        List<Bill> list = new ArrayList<>();
        for (Bill bill : bills.values()) {
            if (user.id.equals(bill.userid)) list.add(bill);
        }
        return newestFirst(list);
    }

    /**
     * The bills of a book with time in [start, end] (seconds), newest first: in the default book
     * the user's own, in another book every member's. An error when the user has no such book.
     */
    List<Bill> billsOf(User user, long bookId, long start, long end) {
        Book book = findBook(user, bookId);
        if (book == null) throw new StubServer.ApiError(400, "账本不存在");
        List<Bill> list = new ArrayList<>();
        for (Bill bill : bills.values()) {
            if (bill.bookid == bookId && bill.time >= start && bill.time <= end
                    && (bookId != DEFAULT_BOOK_ID || user.id.equals(bill.userid))) {
                list.add(bill);
            }
        }
        return newestFirst(list);
    }

    private static List<Bill> newestFirst(List<Bill> list) {
        list.sort(Comparator.comparingLong((Bill b) -> -b.time).thenComparingLong(b -> -b.createtime));
        return list;
    }

    /** The bills as the app's parsers read them: each with its "category" object when it has one. */
    JsonArray billsJson(List<Bill> list) {
        JsonArray array = new JsonArray();
        for (Bill bill : list) {
            JsonObject item = GSON.toJsonTree(bill).getAsJsonObject();
            for (Category category : categories) {
                if (category.id == bill.cateid) item.add("category", GSON.toJsonTree(category));
            }
            array.add(item);
        }
        return array;
    }

    /**
     * Applies the user's unsynced bills: each of changes (bill objects) is added or replaces the
     * stored one, each of deletes (ids) is removed. A bill of another user is not touched and
     * marks the result failed; an id to delete that is not stored counts as deleted.
     */
    BillSyncResult syncBills(User user, JsonArray changes, JsonArray deletes) {
        BillSyncResult result = new BillSyncResult();
        result.userid = user.id;
        for (JsonElement element : changes == null ? new JsonArray() : changes) {
            Bill bill = GSON.fromJson(element, Bill.class);
            Bill stored = bills.get(bill.id);
            if (stored != null && !user.id.equals(stored.userid)) {
                result.has_failed = true;
                continue;
            }
            bill.userid = user.id;
            bill.status = 1;
            bills.put(bill.id, bill);
            (stored == null ? result.new_ids : result.update_ids).add(bill.id);
        }
        for (JsonElement element : deletes == null ? new JsonArray() : deletes) {
            long id = element.getAsLong();
            Bill stored = bills.get(id);
            if (stored != null && !user.id.equals(stored.userid)) {
                result.has_failed = true;
                continue;
            }
            bills.remove(id);
            result.del_ids.add(id);
        }
        return result;
    }

    /**
     * An asset account, with the app's AssetAccount keys. "loan" is the LoanInfo of a debt or loan
     * ({startdate, enddate, money: principal, totalpay: repaid}), "credit" the CreditInfo of a credit
     * account. The balance and the loan's principal and repaid sums are not kept as sent: they are
     * the base values (what the last submit set) moved by every stored bill of the owner (balances).
     */
    static class Asset {
        long id, createtime;
        String userid, name, icon, color, remark, groupid, currency;
        double money;
        int incount = 1, type, stype, status, sort;
        JsonObject loan, credit, extra;
        transient double baseMoney, basePrincipal, basePaid;
    }

    static class AssetGroup {
        String groupid, userid, name;
        int sort;
    }

    /** A bank card of the card wallet, with the app's Card keys. */
    static class Card {
        int id, type;
        String userid, cardno, bank, owner, remark;
        long createtime;
    }

    final Map<Long, Asset> assets = new LinkedHashMap<>();
    final List<AssetGroup> assetGroups = new ArrayList<>();
    final Map<Integer, Card> cards = new LinkedHashMap<>();
    private long lastBillId;

    /** A bill id in the app's own format (microseconds), for bills this server makes. */
    long newBillId() {
        lastBillId = Math.max(System.currentTimeMillis() * 1000, lastBillId + 1);
        return lastBillId;
    }

    /**
     * What a bill does to an account, as the app books it: {balance, loan principal, loan repaid}.
     * Spend (0), reimbursable spend (5) and interest paid (10) take from assetid, income (1) and
     * interest received (11) add to it, a reimbursed bill (5) adds what was paid back to targetid;
     * a transfer or credit repayment (2, 3) moves money and fee
     * out of fromid and money into targetid. Debts and loans keep the debt account in assetid: a
     * debt taken (6) lowers it and pays targetid, a loan given (7) raises it and takes from fromid,
     * a debt repaid (9) raises it from fromid, a loan collected (4) lowers it into targetid.
     */
    static double[] effect(Bill bill, long id) {
        double m = Math.abs(bill.money);
        double fee = bill.extra != null && bill.extra.has("transfee") ? bill.extra.get("transfee").getAsDouble() : 0;
        double[] d = new double[3];
        boolean own = bill.assetid == id;
        switch (bill.type) {
            case 0: case 5: case 10:
                if (own) d[0] = -m;
                if (bill.type == 5 && bill.targetid == id && StatEndpoints.number(bill.extra, "baoxiaoed") == 1) {
                    d[0] += StatEndpoints.reimbursed(bill);
                }
                break;
            case 1: case 11: if (own) d[0] = m; break;
            case 2: case 3:
                if (bill.fromid == id) d[0] -= m + fee;
                if (bill.targetid == id) d[0] += m;
                break;
            case 6: if (own) d[0] = d[1] = -m; else if (bill.targetid == id) d[0] = m; break;
            case 7: if (own) d[0] = d[1] = m; else if (bill.fromid == id) d[0] = -m; break;
            case 9: if (own) d[0] = d[2] = m; else if (bill.fromid == id) d[0] = -m; break;
            case 4: if (own) { d[0] = -m; d[2] = m; } else if (bill.targetid == id) d[0] = m; break;
            default: break;
        }
        return d;
    }

    /** The sums of effect(...) of all stored bills of the asset's owner. */
    private double[] billEffects(Asset asset) {
        double[] sum = new double[3];
        for (Bill bill : bills.values()) {
            if (!asset.userid.equals(bill.userid)) continue;
            double[] d = effect(bill, asset.id);
            for (int i = 0; i < 3; i++) sum[i] += d[i];
        }
        return sum;
    }

    /**
     * Brings the asset's shown values up to its bills: balance, and for a debt or loan its
     * principal and repaid sums. A debt never goes above 0 nor a loan below (settled).
     */
    Asset refresh(Asset asset) {
        double[] sum = billEffects(asset);
        asset.money = round(asset.baseMoney + sum[0]);
        if (asset.stype == 51) asset.money = Math.min(0, asset.money);
        if (asset.stype == 52) asset.money = Math.max(0, asset.money);
        if (asset.loan != null) {
            asset.loan.addProperty("money", round(asset.basePrincipal + sum[1]));
            asset.loan.addProperty("totalpay", round(asset.basePaid + sum[2]));
        }
        return asset;
    }

    /** Makes the asset show the given balance (and loan sums, when it has a loan) with the bills stored now. */
    void setBase(Asset asset, double money) {
        double[] sum = billEffects(asset);
        asset.baseMoney = money - sum[0];
        if (asset.loan != null) {
            asset.basePrincipal = number(asset.loan, "money") - sum[1];
            asset.basePaid = number(asset.loan, "totalpay") - sum[2];
        }
    }

    private static double number(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The user's accounts, each refreshed, of a status (-1: any), optionally of one stype (-1: any), in sort order. */
    List<Asset> assetsOf(User user, int status, int stype) {
        List<Asset> list = new ArrayList<>();
        for (Asset asset : assets.values()) {
            if (asset.userid.equals(user.id) && (status == -1 || asset.status == status)
                    && (stype == -1 || asset.stype == stype)) {
                list.add(refresh(asset));
            }
        }
        list.sort(Comparator.comparingInt((Asset a) -> a.sort).thenComparingLong(a -> a.createtime).thenComparingLong(a -> a.id));
        return list;
    }

    /** The user's account of this id, or an error. */
    Asset findAsset(User user, long id) {
        Asset asset = assets.get(id);
        if (asset == null || !asset.userid.equals(user.id)) throw new StubServer.ApiError(400, "账户不存在");
        return asset;
    }

    /** A VIP order made by vip/orderinfoalipay; paid once the payment service reports it. */
    static class VipOrder {
        String id, userid;
        int viptype;
        boolean paid;
    }

    /** Feedback sent by a user (feedback/post), with the reply once there is one. */
    static class Feedback {
        User user;
        int type;
        String content, reply;
        long time, replytime;
    }

    /** VIP orders by id, gift addresses by user id, feedback oldest first. */
    final Map<String, VipOrder> vipOrders = new LinkedHashMap<>();
    final Map<String, JsonObject> addresses = new HashMap<>();
    final List<Feedback> feedbacks = new ArrayList<>();

    /** Days of VIP each plan type gives; super VIP (100) does not end. */
    static int vipDays(int type) {
        switch (type) {
            case 2: return 31;
            case 3: return 183;
            case 4: return 366;
            case 100: return 365 * 100;
            default: throw new StubServer.ApiError(400, "没有这种会员：" + type);
        }
    }

    /** Adds the days of a plan to the user's VIP, after the time still left; the higher type stays. */
    void addVip(User user, int type) {
        long now = now();
        if (user.vipend < now) user.vipstart = user.vipend = now;
        user.vipend += vipDays(type) * 24L * 3600;
        user.viptype = Math.max(user.viptype, type);
    }

    /** The user's login account for a platform (2 phone, 6 email), bound to the user or, with null, unbound. */
    void bindAccount(User user, int platform, String account) {
        String old = platform == 2 ? user.phone : user.email;
        if (old != null) accounts.remove(old);
        if (platform == 2) user.phone = account;
        else user.email = account;
        if (account != null) accounts.put(account, user);
    }

    /** Removes the user with the tokens, accounts, books and categories that are theirs. */
    void deleteUser(User user) {
        users.remove(user.id);
        accounts.values().removeIf(u -> u == user);
        tokens.values().removeIf(id -> id.equals(user.id));
        books.removeIf(b -> b.userid.equals(user.id));
        categories.removeIf(c -> user.id.equals(c.userid));
    }

    /** A currency; baseprice is the price of one unit in the reference currency (CNY), pricetime in seconds. */
    static class Currency {
        String symbol, name, sign, logo = "";
        int type, iscommon;
        double baseprice;
        long pricetime;
    }

    /** A user's tag group with its tags; updatetime in milliseconds, as the app's "since" param. */
    static class TagGroup {
        String id, name;
        List<Tag> taglist = new ArrayList<>();
        transient String userid;
        transient long updatetime;
    }

    /** A tag; status 1 in use, 0 archived. */
    static class Tag {
        String id, name;
        int status = 1;
    }

    /** Fiat currencies (type 1) and one crypto currency (type 2) with their prices in CNY. */
    private static List<Currency> defaultCurrencies() {
        Object[][] rows = {{"CNY", "人民币", "¥", 1, 1.0}, {"USD", "美元", "$", 1, 7.1}, {"EUR", "欧元", "€", 1, 7.7},
                {"HKD", "港币", "HK$", 1, 0.91}, {"JPY", "日元", "¥", 1, 0.047}, {"GBP", "英镑", "£", 1, 9.0},
                {"BTC", "比特币", "₿", 2, 700000.0}};
        List<Currency> list = new ArrayList<>();
        for (Object[] row : rows) {
            Currency currency = new Currency();
            currency.symbol = (String) row[0];
            currency.name = (String) row[1];
            currency.sign = (String) row[2];
            currency.type = (Integer) row[3];
            currency.baseprice = (Double) row[4];
            currency.iscommon = list.size() < 2 ? 1 : -1;
            currency.pricetime = now();
            list.add(currency);
        }
        return list;
    }

    /** The user's tag group with this id, or null. */
    TagGroup findTagGroup(User user, String id) {
        for (TagGroup group : tagGroups) {
            if (group.userid.equals(user.id) && group.id.equals(id)) return group;
        }
        return null;
    }

    /** Length of an automatic-bookkeeping trial. */
    static final int TRIAL_DAYS = 7;

    /** One user's automatic-bookkeeping trial; times in seconds. */
    static class Trial {
        long startAt, expiredAt;

        Trial(long startAt) {
            this.startAt = startAt;
            this.expiredAt = startAt + TRIAL_DAYS * 24L * 3600;
        }
    }

    /** A category by id, or null. */
    Category findCategory(long id) {
        for (Category category : categories) {
            if (category.id == id) return category;
        }
        return null;
    }

    /** The top category a bill of the category counts under: its parent for a sub category. */
    Category topCategory(Category category) {
        Category parent = category == null || category.level != 2 ? null : findCategory(category.parentid);
        return parent == null ? category : parent;
    }

    /**
     * A month budget of a book (typeinfo "year,month"), as the app submits it: the whole book's
     * (flag 1) or one top category's (flag 2). What it used is computed when it is sent.
     */
    static class Budget {
        Long budgetid;
        long bookid = -1, cateid = -1, createtime;
        String userid, typeinfo;
        int type = 1, flag;
        double money;
    }

    final List<Budget> budgets = new ArrayList<>();

    /** The budgets of a book for one typeinfo: in the default book the user's own, in another every member's. */
    List<Budget> budgetsOf(User user, long bookId, String typeInfo) {
        List<Budget> list = new ArrayList<>();
        for (Budget budget : budgets) {
            if (budget.bookid == bookId && budget.typeinfo.equals(typeInfo)
                    && (bookId != DEFAULT_BOOK_ID || user.id.equals(budget.userid))) {
                list.add(budget);
            }
        }
        list.sort(Comparator.comparingInt((Budget b) -> b.flag).thenComparingLong(b -> b.createtime));
        return list;
    }

    // Repeat tasks, installments and saving plans (RepeatEndpoints, SavingPlanEndpoints).

    /**
     * A repeat task with the app's RepeatTask keys; data is the task's RepeatTaskData as the app
     * sends it. lastday (yyyy-MM-dd) is the last day the task has made its bill for.
     */
    static class RepeatTask {
        Long id;
        String userid;
        long createtime, updatetime, packid;
        int type, count, status;
        JsonObject data;
        transient String lastday;
    }

    /** An installment with the app's Installment keys; data is its InstallmentData as the app sends it. */
    static class Installment {
        Long id;
        String name, userid;
        long assetid, starttime, createtime, updatetime, packid;
        int type = 1, totalcount, count, status, incount = 1;
        double totalmoney, totalfee, money, fee;
        JsonObject data;
    }

    /** A saving plan with its deposits; rule is its DepositRule as the app sends it. */
    static class SavingPlan {
        String planid, userid, icon, name, color, remark, currency;
        long createtime, updatetime;
        int sort, status = 1;
        JsonObject rule;
        List<SavingTransaction> transactions = new ArrayList<>();
    }

    /** One deposit into a saving plan; billid is the transfer bill made with it, or -1. */
    static class SavingTransaction {
        String transid, planid, userid, remark;
        double amount;
        long time, billid = -1;
    }

    final List<RepeatTask> repeatTasks = new ArrayList<>();
    final List<Installment> installments = new ArrayList<>();
    final List<SavingPlan> savingPlans = new ArrayList<>();

    /** A bill the server makes for the user (for a task, an installment or a deposit), kept with the synced ones. */
    Bill newBill(User user, int type, long time, double money, long bookId, int platform) {
        Bill bill = new Bill();
        bill.id = nextId();
        bill.userid = user.id;
        bill.username = user.name;
        bill.type = type;
        bill.time = time;
        bill.money = money;
        bill.bookid = bookId;
        bill.platform = platform;
        bill.createtime = bill.updatetime = now();
        bills.put(bill.id, bill);
        return bill;
    }

    /** The user's bills of one pack (a repeat task's or an installment's), newest first. */
    List<Bill> billsOfPack(User user, long packId) {
        List<Bill> list = new ArrayList<>();
        for (Bill bill : billsOf(user)) {
            if (bill.packid == packId) list.add(bill);
        }
        return list;
    }

    /** An error log the app uploaded with client/log. */
    static class ErrorLog {
        String uid, did, v;
        long time;
    }

    /**
     * An import of an uploaded file (import/submitfile), under the keys of the app's ImportPack. Its
     * bills wait in the pack, each with the name of its category, until import/confirmresult adds
     * them to the book; import/deletepack takes them out again.
     */
    static class ImportPack {
        int id, platform, count, spend_count, income_count;
        String name;
        long time;
        final List<String> new_spend_cates = new ArrayList<>(), new_income_cates = new ArrayList<>(),
                exist_spend_cates = new ArrayList<>(), exist_income_cates = new ArrayList<>();
        transient String userid;
        transient long bookid;
        transient boolean confirmed;
        transient final List<Bill> bills = new ArrayList<>();
        transient final List<String> catenames = new ArrayList<>();
    }

    /** Import packs of all users, oldest first. */
    final List<ImportPack> importPacks = new ArrayList<>();

    /**
     * A balance snapshot of an account for the asset records, with the app's AssetSnapshot keys;
     * dataid is the account id and the day (yyyyMMdd) it was taken. recorded is the balance this
     * server took (null for a snapshot the user added), value what the user set, else recorded.
     */
    static class Snapshot {
        String dataid, userid;
        long assetid, time;
        double value;
        transient Double recorded;
        transient boolean edited;
    }

    final Map<String, Snapshot> snapshots = new LinkedHashMap<>();
    /** When each user's asset record started (seconds), by user id. */
    final Map<String, Long> assetRecordStarts = new HashMap<>();

    /** Takes each account's balance of the user at the time (seconds) as its snapshot of that day; the user's own values stay. */
    void takeSnapshots(User user, long time) {
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(time * 1000));
        for (Asset asset : assetsOf(user, -1, -1)) {
            Snapshot snap = snapshots.computeIfAbsent(asset.id + day, id -> new Snapshot());
            snap.dataid = asset.id + day;
            snap.userid = user.id;
            snap.assetid = asset.id;
            snap.time = time;
            snap.recorded = asset.money;
            if (!snap.edited) snap.value = asset.money;
        }
    }

    /** A device a user logged in on, with the app's LoginRecord keys; time of its last login, in seconds. */
    static class LoginRecord {
        long id, time;
        String did, devname;
        transient String userid;
    }

    final List<LoginRecord> loginRecords = new ArrayList<>();
    /** The device id (devid header) of the call being answered, and the device each token was given to. */
    String device;
    final Map<String, String> tokenDevices = new HashMap<>();

    /** A login of the user on the device: its record, made on the device's first login, takes the name and time. */
    void logIn(User user, String did, String devname) {
        LoginRecord record = null;
        for (LoginRecord r : loginRecords) if (r.userid.equals(user.id) && Objects.equals(r.did, did)) record = r;
        if (record == null) {
            record = new LoginRecord();
            record.id = nextId();
            record.userid = user.id;
            record.did = did;
            loginRecords.add(record);
        }
        record.devname = devname;
        record.time = now();
    }
}
