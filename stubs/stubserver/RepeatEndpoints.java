/*
 * Stand-in for the app's own backend, which can't be had: repeat tasks and installments, and the
 * bills they make. repeat_task/{list,submit,delete}, installment/{list,listbills,submit,delete} and
 * bill/listbypack, in the shapes of the app's RepeatTask/Installment parsers. The bills go into
 * the bill store under the task's or installment's pack id: a task's one on each day its rule
 * gives from its start date, an installment's one each month from its start time, each as its day
 * comes. Each call of these endpoints first makes the bills that have come due, as the server's
 * daily run would.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

final class RepeatEndpoints {

    private static final int PAGE_SIZE = 50;
    /** Bill platforms the app reads as "made by a repeat task" and "made by an installment". */
    private static final int PLATFORM_REPEAT_TASK = 120, PLATFORM_INSTALLMENT = 121;

    private RepeatEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        server.route("repeat_task/list", call -> {
            Store.User user = Endpoints.user(store, call);
            List<Store.RepeatTask> list = new ArrayList<>();
            for (Store.RepeatTask task : store.repeatTasks) {
                if (task.userid.equals(user.id)) {
                    runTask(store, user, task);
                    list.add(task);
                }
            }
            return list(page(list, call));
        });

        // v: the task as JSON, without id when new. Reply: the task and the bills made now.
        server.route("repeat_task/submit", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.RepeatTask sent = Store.GSON.fromJson(call.need("v"), Store.RepeatTask.class);
            if (sent.data == null || !sent.data.has("repeat") || text(sent.data, "start") == null) {
                throw new ApiError(400, "请设置重复规则和开始日期");
            }
            Store.RepeatTask task = sent.id == null ? null : findTask(store, user, sent.id);
            if (sent.id != null && task == null) throw new ApiError(400, "周期记账不存在");
            if (task == null) {
                task = new Store.RepeatTask();
                task.id = store.nextId();
                task.packid = store.nextId();
                task.userid = user.id;
                task.createtime = Store.now();
                task.status = 1;
                store.repeatTasks.add(task);
            }
            task.type = sent.type;
            task.data = sent.data;
            task.updatetime = Store.now();
            List<Store.Bill> made = runTask(store, user, task);
            JsonObject data = new JsonObject();
            data.add("task", Store.GSON.toJsonTree(task));
            data.add("bills", store.billsJson(made));
            return data;
        });

        // The bills the task made stay.
        server.route("repeat_task/delete", call -> {
            Store.RepeatTask task = findTask(store, Endpoints.user(store, call), Endpoints.toLong(call.need("did")));
            if (task == null) throw new ApiError(400, "周期记账不存在");
            store.repeatTasks.remove(task);
            return new JsonObject();
        });

        // did: an installment id to list that one only.
        server.route("installment/list", call -> {
            Store.User user = Endpoints.user(store, call);
            long id = call.param("did") == null ? -1 : Endpoints.toLong(call.param("did"));
            List<Store.Installment> list = new ArrayList<>();
            for (Store.Installment plan : store.installments) {
                if (plan.userid.equals(user.id) && (id <= 0 || plan.id == id)) {
                    runInstallment(store, user, plan);
                    list.add(plan);
                }
            }
            return list(page(list, call));
        });

        server.route("installment/listbills", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Installment plan = findInstallment(store, user, Endpoints.toLong(call.need("did")));
            if (plan == null) throw new ApiError(400, "分期不存在");
            runInstallment(store, user, plan);
            JsonObject data = new JsonObject();
            data.add("list", store.billsJson(page(store.billsOfPack(user, plan.packid), call)));
            return data;
        });

        // v: the installment as JSON, without id when new; count is the periods paid before it.
        // Reply: the installment with its amounts a period and the bills made now.
        server.route("installment/submit", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.Installment sent = Store.GSON.fromJson(call.need("v"), Store.Installment.class);
            if (sent.totalmoney <= 0 || sent.totalcount <= 0 || sent.data == null) {
                throw new ApiError(400, "请填写分期总额和期数");
            }
            Store.Installment plan = sent.id == null ? null : findInstallment(store, user, sent.id);
            if (sent.id != null && plan == null) throw new ApiError(400, "分期不存在");
            if (plan == null) {
                plan = sent;
                plan.id = store.nextId();
                plan.packid = store.nextId();
                plan.createtime = Store.now();
                store.installments.add(plan);
            } else {
                plan.name = sent.name;
                plan.assetid = sent.assetid;
                plan.type = sent.type;
                plan.starttime = sent.starttime;
                plan.totalcount = sent.totalcount;
                plan.count = sent.count;
                plan.totalmoney = sent.totalmoney;
                plan.totalfee = sent.totalfee;
                plan.incount = sent.incount;
                plan.data = sent.data;
            }
            plan.userid = user.id;
            plan.updatetime = Store.now();
            plan.status = 1;
            String leftType = text(plan.data, "lefttype");
            plan.money = average(plan.totalmoney, plan.totalcount, leftType);
            plan.fee = "ave".equals(text(plan.data, "feetype")) ? average(plan.totalfee, plan.totalcount, leftType) : 0;
            List<Store.Bill> made = runInstallment(store, user, plan);
            JsonObject data = new JsonObject();
            data.add("install", Store.GSON.toJsonTree(plan));
            data.add("bills", store.billsJson(made));
            return data;
        });

        // The bills the installment made stay.
        server.route("installment/delete", call -> {
            Store.Installment plan = findInstallment(store, Endpoints.user(store, call), Endpoints.toLong(call.need("did")));
            if (plan == null) throw new ApiError(400, "分期不存在");
            store.installments.remove(plan);
            return new JsonObject();
        });

        // did: the pack id of a task or installment; t: the pack type ("repeattask", "installment").
        server.route("bill/listbypack", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonObject data = new JsonObject();
            data.add("list", store.billsJson(page(store.billsOfPack(user, Endpoints.toLong(call.need("did"))), call)));
            return data;
        });
    }

    /**
     * Makes the task's bills of the days from its start to today that its rule gives and that it
     * has not made yet, and returns them. A running task (status 1) only; it is complete (status -2)
     * once its end (a count of bills or a last date) is reached.
     */
    private static List<Store.Bill> runTask(Store store, Store.User user, Store.RepeatTask task) {
        List<Store.Bill> made = new ArrayList<>();
        if (task.status != 1) return made;
        JsonObject data = task.data;
        JsonObject end = data.has("end") && data.get("end").isJsonObject() ? data.getAsJsonObject("end") : null;
        int endCount = end != null && end.has("count") ? end.get("count").getAsInt() : -1;
        String endDate = end == null ? null : text(end, "date");
        String today = format(Calendar.getInstance());
        Calendar start = parse(text(data, "start"));
        for (Calendar day = (Calendar) start.clone(); format(day).compareTo(today) <= 0; day.add(Calendar.DAY_OF_YEAR, 1)) {
            String date = format(day);
            if ((endCount > 0 && task.count >= endCount) || (endDate != null && !endDate.isEmpty() && date.compareTo(endDate) > 0)) {
                task.status = -2;
                break;
            }
            if ((task.lastday != null && date.compareTo(task.lastday) <= 0) || !ruleGives(data.getAsJsonObject("repeat"), start, day)) {
                continue;
            }
            made.add(taskBill(store, user, task, day));
            task.count++;
            task.lastday = date;
        }
        if (endCount > 0 && task.count >= endCount) task.status = -2;
        return made;
    }

    /** Whether the rule {type, value[]} gives the day: day, bystep (every n days from the start), week (1 Monday..7), month (days), year ("M-D"). */
    private static boolean ruleGives(JsonObject rule, Calendar start, Calendar day) {
        List<String> values = new ArrayList<>();
        if (rule.has("value") && rule.get("value").isJsonArray()) {
            for (JsonElement value : rule.getAsJsonArray("value")) values.add(value.getAsString());
        }
        String type = text(rule, "type");
        switch (type == null ? "" : type) {
            case "day":
                return true;
            case "bystep":
                long days = Math.round((day.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
                return days % Integer.parseInt(values.get(0)) == 0;
            case "week":
                return values.contains(String.valueOf((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
            case "month":
                return values.contains(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            case "year":
                return values.contains((day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH));
            default:
                return false;
        }
    }

    /** The task's bill of one day, at its time of day ("H:M", noon when unset). */
    private static Store.Bill taskBill(Store store, Store.User user, Store.RepeatTask task, Calendar day) {
        JsonObject data = task.data;
        String time = text(data, "time");
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, time == null ? 12 : Integer.parseInt(time.split(":")[0]));
        at.set(Calendar.MINUTE, time == null ? 0 : Integer.parseInt(time.split(":")[1]));
        double money = data.has("money") ? data.get("money").getAsDouble() : 0;
        Store.Bill bill = store.newBill(user, task.type, at.getTimeInMillis() / 1000, money,
                data.has("bookid") ? data.get("bookid").getAsLong() : Store.DEFAULT_BOOK_ID, PLATFORM_REPEAT_TASK);
        bill.packid = task.packid;
        bill.remark = text(data, "remark");
        bill.images = images(data);
        long from = data.has("fromid") ? data.get("fromid").getAsLong() : -1;
        if (task.type == 2 || task.type == 3) {
            bill.fromid = from;
            bill.targetid = data.has("targetid") ? data.get("targetid").getAsLong() : -1;
            bill.extra = new JsonObject();
            bill.extra.addProperty("transfee", data.has("fee") ? data.get("fee").getAsDouble() : 0);
        } else {
            bill.assetid = from;
            bill.cateid = data.has("cateid") ? data.get("cateid").getAsLong() : 0;
        }
        return bill;
    }

    /**
     * Gives the installment's data the account's name ("asset"), as the server fills it, and
     * makes the installment's bills of the periods after its paid count whose time (period i: i
     * months after the start time) has come, and returns them; status -1 once all are made. A
     * period's amount is its share of the total and of the fee, the remainder in the first period
     * ("first", "rndf") or the last; the fee shared ("ave") or all in the first or last period.
     */
    private static List<Store.Bill> runInstallment(Store store, Store.User user, Store.Installment plan) {
        List<Store.Bill> made = new ArrayList<>();
        if (store.assets.containsKey(plan.assetid)) plan.data.addProperty("asset", store.assets.get(plan.assetid).name);
        if (plan.status != 1) return made;
        String leftType = text(plan.data, "lefttype"), feeType = text(plan.data, "feetype");
        int remainderAt = "first".equals(leftType) || "rndf".equals(leftType) ? 0 : plan.totalcount - 1;
        JsonObject category = plan.data.has("category") && plan.data.get("category").isJsonObject() ? plan.data.getAsJsonObject("category") : null;
        Calendar time = Calendar.getInstance();
        for (int i = plan.count; i < plan.totalcount; i++) {
            time.setTimeInMillis(plan.starttime * 1000);
            time.set(Calendar.MONTH, time.get(Calendar.MONTH) + i);
            if (time.getTimeInMillis() / 1000 > Store.now()) break;
            double capital = i == remainderAt ? left(plan.totalmoney, plan.totalcount, leftType) : average(plan.totalmoney, plan.totalcount, leftType);
            double fee = "ave".equals(feeType) ? (i == remainderAt ? left(plan.totalfee, plan.totalcount, leftType) : average(plan.totalfee, plan.totalcount, leftType))
                    : ("first".equals(feeType) && i == 0) || ("last".equals(feeType) && i == plan.totalcount - 1) ? plan.totalfee : 0;
            Store.Bill bill = store.newBill(user, 0, time.getTimeInMillis() / 1000, Math.round((capital + fee) * 100) / 100.0,
                    category != null && category.has("bookid") ? category.get("bookid").getAsLong() : Store.DEFAULT_BOOK_ID, PLATFORM_INSTALLMENT);
            bill.packid = plan.packid;
            bill.assetid = plan.assetid;
            bill.cateid = category != null ? category.get("id").getAsLong() : plan.data.has("cateid") ? plan.data.get("cateid").getAsLong() : 0;
            bill.remark = text(plan.data, "remark") == null || text(plan.data, "remark").isEmpty() ? plan.name : text(plan.data, "remark");
            bill.images = images(plan.data);
            made.add(bill);
            plan.count = i + 1;
        }
        if (plan.count >= plan.totalcount) plan.status = -1;
        return made;
    }

    /** One period's share: cut to cents, or rounded to cents for the "rnd"/"rndf" remainder rules. */
    private static double average(double total, int count, String leftType) {
        if ("rnd".equals(leftType) || "rndf".equals(leftType)) return Math.round(total / count * 100) / 100.0;
        return (int) (total / count * 100) / 100.0;
    }

    /** The period that takes the remainder: the total less the other periods' shares. */
    private static double left(double total, int count, String leftType) {
        double average = average(total, count, leftType);
        return average * count == total ? average : total - average * (count - 1);
    }

    private static Store.RepeatTask findTask(Store store, Store.User user, long id) {
        for (Store.RepeatTask task : store.repeatTasks) {
            if (task.id == id && task.userid.equals(user.id)) return task;
        }
        return null;
    }

    private static Store.Installment findInstallment(Store store, Store.User user, long id) {
        for (Store.Installment plan : store.installments) {
            if (plan.id == id && plan.userid.equals(user.id)) return plan;
        }
        return null;
    }

    /** The page "page" (from 0) of the list. */
    static <T> List<T> page(List<T> list, Call call) {
        int from = Endpoints.toInt(call.param("page"), 0) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static JsonObject list(Object items) {
        JsonObject data = new JsonObject();
        data.add("list", Store.GSON.toJsonTree(items));
        return data;
    }

    private static List<String> images(JsonObject data) {
        List<String> images = new ArrayList<>();
        if (data.has("images") && data.get("images").isJsonArray()) {
            for (JsonElement image : data.getAsJsonArray("images")) images.add(image.getAsString());
        }
        return images;
    }

    static String text(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String format(Calendar day) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    private static Calendar parse(String date) {
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            return day;
        } catch (ParseException e) {
            throw new ApiError(400, "日期格式错误：" + date);
        }
    }
}
