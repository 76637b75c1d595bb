/*
 * Stand-in for the app's own backend, which can't be had: importing bills from a file, on the bills
 * Store keeps. import/platforms lists Alipay, WeChat and the one kind of file it reads, a CSV table
 * of date, type (支出 or 收入), category, amount and remark, with or without a header row.
 * import/submitfile reads the file the app uploaded under the key "v" into a pack of bills for the
 * book, without adding them yet; import/confirmresult adds them (categories it doesn't know are
 * added to the book) or, with v 0, drops the pack; import/packs lists the packs added,
 * import/packbills pages the bills of one, import/deletepack removes a pack with its bills.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.ApiError;

final class ImportEndpoints {

    /** The platform import/platforms lists (PayChannel: id, name, icon). */
    private static final int CSV_PLATFORM = 1;
    private static final String CSV_NAME = "通用表格（CSV）";
    /** Bills of a pack sent with its preview, and per page of import/packbills. */
    private static final int PREVIEW = 100, PAGE = 20;
    private static final DateTimeFormatter DATE = new DateTimeFormatterBuilder().appendPattern("uuuu-M-d")
            .optionalStart().appendPattern(" H:mm").optionalStart().appendPattern(":ss").optionalEnd().optionalEnd()
            .parseDefaulting(ChronoField.HOUR_OF_DAY, 0).parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
            .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0).toFormatter();

    private ImportEndpoints() {
    }

    /** One source of import/platforms: its id and name, with no icon. */
    private static JsonObject platform(int id, String name) {
        JsonObject platform = new JsonObject();
        platform.addProperty("id", id);
        platform.addProperty("name", name);
        platform.addProperty("icon", "");
        return platform;
    }

    static void register(StubServer server) {
        Store store = server.store;

        server.route("import/platforms", call -> {
            Endpoints.user(store, call);
            JsonArray list = new JsonArray();
            list.add(platform(CSV_PLATFORM, CSV_NAME));
            // Alipay's and WeChat's bills, for which the app offers an account; submitfile refuses them.
            list.add(platform(66, "支付宝"));
            list.add(platform(102, "微信"));
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        // bookid, pt: the platform, assetid: the account the bills go to (-1: none), v: the upload key.
        server.route("import/submitfile", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Book book = store.findBook(user, Endpoints.toLong(call.need("bookid")));
            if (book == null) throw new ApiError(400, "账本不存在");
            if (Endpoints.toInt(call.need("pt"), 0) != CSV_PLATFORM) throw new ApiError(400, "不支持这个导入来源");
            byte[] file = store.files.get(call.need("v"));
            if (file == null) throw unreadable("文件没有上传成功，请重新导入");
            long assetId = call.param("assetid") == null ? -1 : Endpoints.toLong(call.param("assetid"));

            Store.ImportPack pack = new Store.ImportPack();
            pack.id = (int) store.nextId();
            pack.userid = user.id;
            pack.bookid = book.bookid;
            pack.platform = CSV_PLATFORM;
            pack.name = CSV_NAME;
            pack.time = Store.now();
            String[] lines = new String(file, StandardCharsets.UTF_8).replace("\uFEFF", "").split("\r?\n|\r");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].trim().isEmpty()) continue;
                List<String> fields = fields(lines[i]);
                Long time = fields.size() < 4 ? null : time(fields.get(0));
                // A first row that holds no date is the header.
                if (time == null && i == firstLine(lines)) continue;
                int type = fields.size() < 4 ? -1 : "支出".equals(fields.get(1)) ? 0 : "收入".equals(fields.get(1)) ? 1 : -1;
                Double money = fields.size() < 4 ? null : money(fields.get(3));
                String cate = fields.size() < 4 ? "" : fields.get(2);
                if (time == null || type < 0 || money == null || cate.isEmpty()) {
                    throw unreadable("第" + (i + 1) + "行无法识别：" + lines[i].trim());
                }
                Store.Bill bill = new Store.Bill();
                bill.id = store.nextId();
                bill.userid = user.id;
                bill.username = user.name;
                bill.bookid = book.bookid;
                bill.assetid = assetId > 0 ? assetId : -1;
                bill.packid = pack.id;
                bill.time = time;
                bill.type = type;
                bill.money = money;
                bill.remark = fields.size() > 4 ? fields.get(4) : "";
                bill.createtime = bill.updatetime = pack.time;
                Store.Category category = category(store, book, type, cate, false);
                bill.cateid = category == null ? 0 : category.id;
                List<String> names = category != null ? (type == 0 ? pack.exist_spend_cates : pack.exist_income_cates)
                        : (type == 0 ? pack.new_spend_cates : pack.new_income_cates);
                if (!names.contains(cate)) names.add(cate);
                if (type == 0) pack.spend_count++;
                else pack.income_count++;
                pack.bills.add(bill);
                pack.catenames.add(cate);
            }
            if (pack.bills.isEmpty()) throw unreadable("文件里没有账单");
            pack.count = pack.bills.size();
            store.importPacks.add(pack);
            JsonObject data = new JsonObject();
            data.add("pack", packJson(pack, pack.bills.subList(0, Math.min(PREVIEW, pack.count))));
            return data;
        });

        // did: the pack; v: 1 adds its bills, 0 drops it.
        server.route("import/confirmresult", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.ImportPack pack = pack(store, user, call.need("did"));
            if (pack.confirmed) throw new ApiError(400, "这些账单已经导入");
            JsonObject data = new JsonObject();
            data.addProperty("bookid", pack.bookid);
            if (!"1".equals(call.param("v"))) {
                store.importPacks.remove(pack);
                return data;
            }
            Store.Book book = store.findBook(user, pack.bookid);
            if (book == null) throw new ApiError(400, "账本不存在");
            for (int i = 0; i < pack.bills.size(); i++) {
                Store.Bill bill = pack.bills.get(i);
                if (bill.cateid == 0) bill.cateid = category(store, book, bill.type, pack.catenames.get(i), true).id;
                store.bills.put(bill.id, bill);
            }
            pack.confirmed = true;
            data.add("cates", store.categoriesOf(book, -1));
            return data;
        });

        server.route("import/packs", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonArray list = new JsonArray();
            for (Store.ImportPack pack : store.importPacks) {
                if (pack.confirmed && pack.userid.equals(user.id)) list.add(Store.GSON.toJsonTree(pack));
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) newestFirst.add(list.get(i));
            JsonObject data = new JsonObject();
            data.add("list", newestFirst);
            return data;
        });

        // did: the pack, page: from 0.
        server.route("import/packbills", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.ImportPack pack = pack(store, user, call.need("did"));
            return DataEndpoints.page(store, store.billsOfPack(user, pack.id), call, PAGE);
        });

        server.route("import/deletepack", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.ImportPack pack = pack(store, user, call.need("did"));
            store.bills.values().removeIf(bill -> bill.packid == pack.id && user.id.equals(bill.userid));
            store.importPacks.remove(pack);
            return new JsonObject();
        });
    }

    /** An error the import screen shows as it is (ec 8888 with {"msg"}). */
    private static ApiError unreadable(String message) {
        JsonObject em = new JsonObject();
        em.addProperty("msg", message);
        return new ApiError(8888, em.toString());
    }

    private static Store.ImportPack pack(Store store, Store.User user, String id) {
        for (Store.ImportPack pack : store.importPacks) {
            if (String.valueOf(pack.id).equals(id) && pack.userid.equals(user.id)) return pack;
        }
        throw new ApiError(400, "导入记录不存在");
    }

    /** The pack with the given bills under "billlist", each with its category's name under "catename". */
    private static JsonObject packJson(Store.ImportPack pack, List<Store.Bill> bills) {
        JsonObject json = Store.GSON.toJsonTree(pack).getAsJsonObject();
        JsonArray list = new JsonArray();
        for (int i = 0; i < bills.size(); i++) {
            JsonObject bill = Store.GSON.toJsonTree(bills.get(i)).getAsJsonObject();
            bill.addProperty("catename", pack.catenames.get(i));
            list.add(bill);
        }
        json.add("billlist", list);
        return json;
    }

    /** The book's category of the type with the name, parent or sub category; a new parent one when asked for and missing. */
    private static Store.Category category(Store store, Store.Book book, int type, String name, boolean create) {
        for (Store.Category category : store.categories) {
            if (category.bookid == book.bookid && category.userid.equals(book.userid) && category.type == type
                    && category.name.equals(name)) {
                return category;
            }
        }
        return create ? store.addCategory(book, type, name, null, null) : null;
    }

    private static int firstLine(String[] lines) {
        int i = 0;
        while (i < lines.length && lines[i].trim().isEmpty()) i++;
        return i;
    }

    /** Seconds of a date such as 2024-03-05, 2024/3/5 12:30 or 2024-03-05 12:30:15, or null. */
    private static Long time(String text) {
        try {
            return LocalDateTime.parse(text.replace('/', '-'), DATE).atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** A positive amount, or null. */
    private static Double money(String text) {
        try {
            double money = Math.abs(Double.parseDouble(text.replace("¥", "").replace(",", "")));
            return money > 0 ? money : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The fields of a CSV line; a quoted field may hold commas and doubled quotes. */
    private static List<String> fields(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted && c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                field.append('"');
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString().trim());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString().trim());
        return fields;
    }
}
