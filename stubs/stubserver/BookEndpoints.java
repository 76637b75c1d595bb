/*
 * Stand-in for the app's own backend, which can't be had: its book and category endpoints,
 * answered from the books, members, invite codes and categories in Store. book/{submit,typelist,
 * visible,copy,delete,invitecode,infobycode,addbycode,members,quit} and category/{submitv2,
 * iconlist,changelevel,movesubcate,reorder3,deletecheck,delete}, with the params and reply shapes
 * of the app's BookApi and CategoryApi.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

final class BookEndpoints {

    /** The book types a new book is made as: type, name and description (type -1 is the default book). */
    private static final Object[][] BOOK_TYPES = {
            {1, "旅行账本", "旅途中的每一笔花销"}, {2, "装修账本", "装修材料和人工"}, {3, "结婚账本", "婚礼筹备的开销"},
            {4, "人情账本", "礼金往来"}, {5, "出差账本", "差旅费用，便于报销"}, {6, "公司账本", "公司的收支"},
            {7, "生意账本", "生意的进货和营收"}, {0, "其它账本", "其它用途"}};

    /** The icon groups of the category editor, each with its icons' names. */
    private static final String[][] ICON_GROUPS = {
            {"餐饮", "早餐", "午餐", "晚餐", "水果", "零食", "饮料"}, {"出行", "公交", "地铁", "打车", "加油", "停车"},
            {"生活", "购物", "日用", "居住", "水电", "通讯", "宠物"}, {"娱乐", "电影", "游戏", "运动", "旅游"},
            {"收入", "工资", "奖金", "理财", "红包", "兼职"}};

    private BookEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // v: JSON {name, type} of a new book, or {bookid, name, cover} of an edited one.
        server.route("book/submit", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonObject v = JsonParser.parseString(call.need("v")).getAsJsonObject();
            String name = text(v, "name");
            if (name == null || name.isEmpty()) throw new ApiError(400, "账本名称不能为空");
            Store.Book book;
            if (v.has("bookid")) {
                book = ownBook(store, user, v.get("bookid").getAsLong());
                book.name = name;
                book.updatetime = Store.now();
            } else {
                needVip(user);
                int type = v.has("type") ? v.get("type").getAsInt() : 0;
                book = store.newBook(user, name, type, null);
                book.typename = typeName(type);
            }
            if (v.has("cover")) book.cover = text(v, "cover");
            return tree(book);
        });

        server.route("book/typelist", call -> {
            Endpoints.user(store, call);
            JsonArray list = new JsonArray();
            for (Object[] type : BOOK_TYPES) {
                JsonObject item = new JsonObject();
                item.addProperty("type", (Integer) type[0]);
                item.addProperty("name", (String) type[1]);
                item.addProperty("desc", (String) type[2]);
                list.add(item);
            }
            return list(list);
        });

        // Hides a shown book, shows a hidden one; the reply is the new visible flag.
        server.route("book/visible", call -> {
            Store.Book book = ownBook(store, Endpoints.user(store, call), Endpoints.toLong(call.need("bookid")));
            if (book.bookid == Store.DEFAULT_BOOK_ID) throw new ApiError(400, "默认账本不能隐藏");
            book.visible = book.visible == 1 ? 0 : 1;
            return value(book.visible);
        });

        // v: id of the book whose categories the new book takes.
        server.route("book/copy", call -> {
            Store.User user = Endpoints.user(store, call);
            needVip(user);
            Store.Book from = store.findBook(user, Endpoints.toLong(call.need("v")));
            if (from == null) throw new ApiError(400, "账本不存在");
            Store.Book book = store.newBook(user, from.name + "（副本）", from.type, from);
            book.typename = from.typename;
            book.cover = from.cover;
            return tree(book);
        });

        server.route("book/delete", call -> {
            Store.Book book = ownBook(store, Endpoints.user(store, call), Endpoints.toLong(call.need("bookid")));
            if (book.bookid == Store.DEFAULT_BOOK_ID) throw new ApiError(400, "默认账本不能删除");
            store.deleteBook(book);
            return value(1);
        });

        // One code a book, made when its owner first asks for it.
        server.route("book/invitecode", call -> {
            Store.Book book = ownBook(store, Endpoints.user(store, call), Endpoints.toLong(call.need("bookid")));
            if (book.bookid == Store.DEFAULT_BOOK_ID) throw new ApiError(400, "默认账本不能共享");
            for (Map.Entry<String, Long> code : store.inviteCodes.entrySet()) {
                if (code.getValue() == book.bookid) return value(code.getKey());
            }
            String code;
            do {
                code = String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
            } while (store.inviteCodes.containsKey(code));
            store.inviteCodes.put(code, book.bookid);
            return value(code);
        });

        server.route("book/infobycode", call -> tree(bookToJoin(store, Endpoints.user(store, call), call.need("v"))));

        server.route("book/addbycode", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Book book = bookToJoin(store, user, call.need("v"));
            store.bookMembers.computeIfAbsent(book.bookid, id -> new ArrayList<>()).add(user.id);
            book.membercount++;
            return tree(Store.asSeenBy(book, user));
        });

        // The owner first, then the members in the order they joined.
        server.route("book/members", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Book book = store.findBook(user, Endpoints.toLong(call.need("bookid")));
            if (book == null) throw new ApiError(400, "账本不存在");
            JsonArray list = new JsonArray();
            list.add(Store.GSON.toJsonTree(store.users.get(book.userid)));
            for (String id : store.bookMembers.getOrDefault(book.bookid, new ArrayList<>())) {
                list.add(Store.GSON.toJsonTree(store.users.get(id)));
            }
            return list(list);
        });

        // v: the member who leaves: the caller itself, or one the owner removes.
        server.route("book/quit", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Book book = store.findBook(user, Endpoints.toLong(call.need("bookid")));
            String member = call.need("v");
            List<String> members = book == null ? null : store.bookMembers.get(book.bookid);
            if (members == null || !members.contains(member)) throw new ApiError(400, "该用户不是账本成员");
            if (!member.equals(user.id) && !book.userid.equals(user.id)) throw new ApiError(400, "只有账本创建者可以移除成员");
            members.remove(member);
            book.membercount--;
            return new JsonObject();
        });

        // v: name, t: type; did: the category edited; parentid: the parent of a new sub-category.
        server.route("category/submitv2", call -> {
            Store.User user = Endpoints.user(store, call);
            String name = call.need("v");
            String icon = call.param("icon");
            long id = optLong(call, "did");
            if (id > 0) {
                Store.Category category = store.findCategory(user, id);
                category.name = name;
                if (icon != null) category.icon = icon;
                return tree(category);
            }
            Store.Book book = store.findBook(user, Endpoints.toLong(call.need("bookid")));
            if (book == null) throw new ApiError(400, "账本不存在");
            long parentId = optLong(call, "parentid");
            Store.Category parent = parentId > 0 ? store.findCategory(user, parentId) : null;
            if (parent != null && parent.level != 1) throw new ApiError(400, "只能在一级分类下添加子分类");
            int type = parent != null ? parent.type : Endpoints.toInt(call.param("t"), 0);
            return tree(store.addCategory(book, type, name, icon, parent));
        });

        server.route("category/iconlist", call -> {
            Endpoints.user(store, call);
            JsonArray list = new JsonArray();
            int n = 0;
            for (String[] group : ICON_GROUPS) {
                JsonObject header = new JsonObject();
                header.addProperty("group", group[0]);
                list.add(header);
                for (int i = 1; i < group.length; i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("icon", icon(n++));
                    item.addProperty("name", group[i]);
                    list.add(item);
                }
            }
            return list(list);
        });

        // parentid: the parent the category goes under; none makes a sub-category a parent one.
        server.route("category/changelevel", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Category category = store.findCategory(user, Endpoints.toLong(call.need("did")));
            long parentId = optLong(call, "parentid");
            if (parentId > 0) {
                if (!store.subCategories(category).isEmpty()) throw new ApiError(400, "该分类下有子分类，不能成为子分类");
                moveUnder(store, user, category, otherCategory(store, user, category, parentId, true));
            } else {
                category.sort = store.nextSort(store.findBook(user, category.bookid), category.type, 0);
                category.parentid = 0;
                category.level = 1;
            }
            return tree(category);
        });

        server.route("category/movesubcate", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Category category = store.findCategory(user, Endpoints.toLong(call.need("did")));
            if (category.level != 2) throw new ApiError(400, "只能移动子分类");
            moveUnder(store, user, category, otherCategory(store, user, category, Endpoints.toLong(call.need("parentid")), true));
            return tree(category);
        });

        // The number of bills of the category, which the app asks before it deletes one.
        server.route("category/deletecheck", call -> {
            Store.Category category = store.findCategory(Endpoints.user(store, call), Endpoints.toLong(call.need("did")));
            int count = 0;
            for (Store.Bill bill : store.bills.values()) if (bill.cateid == category.id) count++;
            return value(count);
        });

        // newcateid: the category that takes the deleted one's bills.
        server.route("category/delete", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Category category = store.findCategory(user, Endpoints.toLong(call.need("did")));
            if (category.editable == 0) throw new ApiError(400, "该分类不能删除");
            if (!store.subCategories(category).isEmpty()) throw new ApiError(400, "请先删除该分类的子分类");
            long target = optLong(call, "newcateid");
            if (target > 0) target = otherCategory(store, user, category, target, false).id;
            for (Store.Bill bill : store.bills.values()) {
                if (bill.cateid != category.id) continue;
                if (target <= 0) throw new ApiError(400, "请选择账单移到的分类");
                bill.cateid = target;
                bill.updatetime = Store.now();
            }
            store.categories.remove(category);
            return new JsonObject();
        });

        // v: JSON array of id arrays; each array's order is the new order of its categories.
        server.route("category/reorder3", call -> {
            Store.User user = Endpoints.user(store, call);
            for (JsonElement ids : JsonParser.parseString(call.need("v")).getAsJsonArray()) {
                int sort = 0;
                for (JsonElement id : ids.getAsJsonArray()) store.findCategory(user, id.getAsLong()).sort = sort++;
            }
            return new JsonObject();
        });
    }

    /** Only the owner may change a book. */
    private static Store.Book ownBook(Store store, Store.User user, long bookId) {
        Store.Book book = store.findBook(user, bookId);
        if (book == null) throw new ApiError(400, "账本不存在");
        if (!book.userid.equals(user.id)) throw new ApiError(400, "只有账本创建者可以修改账本");
        return book;
    }

    private static Store.Book bookToJoin(Store store, Store.User user, String code) {
        Long bookId = store.inviteCodes.get(code.trim());
        if (bookId == null) throw new ApiError(400, "邀请码无效");
        for (Store.Book book : store.books) {
            if (book.bookid != bookId) continue;
            if (book.userid.equals(user.id) || store.joined(user, book)) throw new ApiError(400, "你已在该账本中");
            return book;
        }
        throw new ApiError(400, "邀请码无效");
    }

    /** Another category (a parent one when onlyParent) of the same book and type as the category. */
    private static Store.Category otherCategory(Store store, Store.User user, Store.Category category, long parentId, boolean onlyParent) {
        Store.Category parent = store.findCategory(user, parentId);
        if ((onlyParent && parent.level != 1) || parent.id == category.id || parent.type != category.type
                || parent.bookid != category.bookid || !parent.userid.equals(category.userid)) {
            throw new ApiError(400, "不能移到该分类下");
        }
        return parent;
    }

    private static void moveUnder(Store store, Store.User user, Store.Category category, Store.Category parent) {
        category.sort = store.nextSort(store.findBook(user, parent.bookid), parent.type, parent.id);
        category.parentid = parent.id;
        category.level = 2;
    }

    private static void needVip(Store.User user) {
        if (user.vipend < Store.now()) throw new ApiError(400, "开通会员后才能创建更多账本");
    }

    private static String typeName(int type) {
        for (Object[] t : BOOK_TYPES) if ((Integer) t[0] == type) return (String) t[1];
        return null;
    }

    /** Icon n of the editor: a small image of one solid colour, as a data URL the app's image loader reads. */
    private static String icon(int n) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(n * 0.13f % 1f, 0.6f, 0.85f);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static long optLong(Call call, String key) {
        String value = call.param(key);
        return value == null || value.isEmpty() ? 0 : Endpoints.toLong(value);
    }

    private static JsonObject tree(Object model) {
        return Store.GSON.toJsonTree(model).getAsJsonObject();
    }

    private static JsonObject value(Object v) {
        JsonObject data = new JsonObject();
        data.add("v", Store.GSON.toJsonTree(v));
        return data;
    }

    private static JsonObject list(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
