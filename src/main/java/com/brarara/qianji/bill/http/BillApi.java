/*
 * Builds the Volley requests for the server's "bill" endpoints, one method per endpoint, and
 * returns each Request to the caller. Every method sends the path "bill" plus an endpoint name and
 * string parameters through a RequestBuilder, then pairs the built request with a parser for the
 * reply and a listener wrapped by ApiResponseListener.ListenerFactory. Most methods read the uid
 * from AccountManager, and some read the bookid from BookManager, at call time, so whoever is
 * logged in and whichever book is current at that moment decide those values; delete, modify and
 * listByPack take uid from the caller instead. Lists, JSON bodies and filters are each flattened
 * into a single string parameter.
 */
package com.brarara.qianji.bill.http;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.IntParser;
import com.brarara.arc.http.parser.LongListParser;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.network.api.bill.BaoxiaoResult;
import com.google.gson.Gson;
import com.brarara.qianji.filter.filters.BillTypeFilter;
import com.brarara.qianji.filter.filters.BookFilter;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.filter.filters.MoneyFilter;
import com.brarara.qianji.filter.filters.TypesFilter;
import com.brarara.qianji.filter.util.FilterUtils;
import com.brarara.qianji.sync.SyncManager;
import app.net.request.RequestBuilder;
import app.net.RequestListener;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillApi extends HttpParams {

    /**
     * 报销
     */
    public Request baoxiao(JSONArray v, long did, boolean t_or_f, long bxtime, RequestListener listener) {
        // The flag is sent as "t" = "1" or "0", and the JSONArray travels as its JSON text under
        // "v".
        RequestBuilder builder = new RequestBuilder().path("bill", "baoxiao").params("uid", AccountManager.getInstance().getLoginUserID())
                .params("v", v.toString())
                .params("t", t_or_f ? "1" : "0");
        // "did" goes out only when t_or_f is true and did is positive; for example t_or_f false
        // with did 5 sends no "did" at all.
        if (t_or_f) {
            if (did > 0) {
                builder.params("did", String.valueOf(did));
            }
        }
        // Zero or negative bxtime is left out, and a positive value is sent unchanged in whatever
        // unit the caller used.
        if (bxtime > 0) {
            builder.params("bxtime", "" + bxtime);
        }
        // The reply is read as a list of longs.
        return builder.build().createRequest(new LongListParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * 报销
     */
    public Request baoxiaoV2(JSONObject v, long did, long bxtime, RequestListener listener) {
        // No "t" flag is sent on this endpoint, so "did" depends only on being positive.
        RequestBuilder builder = new RequestBuilder().path("bill", "baoxiaov2").params("uid", AccountManager.getInstance().getLoginUserID()).params("v", v.toString());
        if (did > 0) {
            builder.params("did", String.valueOf(did));
        }
        if (bxtime > 0) {
            builder.params("bxtime", "" + bxtime);
        }
        return builder.build().createRequest(new LongListParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * 报销 (v2): v maps each bill id to its share ({"money"} or {"curr"}); the server books the
     * reimbursed income into account did and answers the changed bills and account.
     */
    public Request baoxiao(long did, String v, Calendar bxtime, String remark, List<String> images, List<String> tags,
                           RequestListener listener) {
        // Here "did" is always sent, even when it is 0 or negative, and v is passed through as the
        // caller's string.
        RequestBuilder builder = new RequestBuilder().path("bill", "baoxiaov3").params("uid", AccountManager.getInstance().getLoginUserID())
                .params("v", v).params("did", String.valueOf(did));
        // The time is turned into seconds by integer division, so 1 700 000 001 500 ms becomes
        // "1700000001"; the two older overloads send their long unchanged.
        if (bxtime != null) builder.params("bxtime", "" + bxtime.getTimeInMillis() / 1000);
        // Null means leave the field out; images and tags go as Gson JSON arrays, so an empty list
        // still sends "[]".
        if (remark != null) builder.params("remark", remark);
        if (images != null) builder.params("images", new Gson().toJson(images));
        if (tags != null) builder.params("tags", new Gson().toJson(tags));
        // The reply is parsed by BaoxiaoResult.Parser rather than as a list of ids.
        return builder.build().createRequest(new BaoxiaoResult.Parser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * 撤销报销 (v2): ids is the JSON array of the source bills' ids; the server answers how many it undid.
     */
    public Request cancelBaoxiao(JsonArray ids, RequestListener listener) {
        // The reply is read as a single int.
        return new RequestBuilder().path("bill", "cancelbaoxiao").params("uid", AccountManager.getInstance().getLoginUserID())
                .params("ids", ids.toString()).build().createRequest(new IntParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * Moves the user's reimbursements to the v2 way; the server answers 1 when done.
     */
    public Request upgradeV2(RequestListener listener) {
        return new RequestBuilder().path("bill", "upgradebaoxiao").params("uid", AccountManager.getInstance().getLoginUserID())
                .build().createRequest(new IntParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * 批量删除：ids 是账单 id 的 JSON 数组，服务端回复删除的条数
     */
    public Request delete(String uid, List<Long> billIds, RequestListener listener) {
        // The bill ids become an org.json JSONArray, so an empty list is sent as "[]" rather than
        // being omitted.
        return new RequestBuilder().path("bill", "batchdelete").params("uid", uid).params("ids", new JSONArray(billIds).toString())
                .build().createRequest(new IntParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * 批量修改：v 只含用户改过的字段（category 或 bookid、remark、time、tags、flag）
     */
    public Request modify(String uid, List<Long> billIds, String v, RequestListener listener) {
        // v is sent exactly as given; only the ids are serialized here.
        return new RequestBuilder().path("bill", "batchmodify").params("uid", uid).params("ids", new JSONArray(billIds).toString())
                .params("v", v).build().createRequest(new IntParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * 查询某年某月的记录
     */
    public Request list(int year, int month, List<Bill> unsyncList, boolean needTotalBudget, RequestListener listener) {
        // bookid comes from the book that is current when the request is built, and "withbudget"
        // is "1" only when needTotalBudget is true.
        RequestBuilder builder = new RequestBuilder().path("bill", "list").params("uid", AccountManager.getInstance().getLoginUserID())
                .params("bookid", BookManager.getInstance().getCurrentBookId() + "")
                .params("year", year + "")
                .params("month", month + "")
                .params("withbudget", needTotalBudget ? "1" : "0");

        // Unsynced local bills ride along with the fetch: SyncManager.assembleUnsyncData sorts
        // them into an added array and a deleted array, and each array is sent only when it has
        // entries, so a null or empty list adds neither parameter.
        if (unsyncList != null && !unsyncList.isEmpty()) {
            JsonArray addedList = new JsonArray();
            JsonArray deletedList = new JsonArray();
            SyncManager.assembleUnsyncData(unsyncList, addedList, deletedList);
            if (addedList.size() > 0) {
                builder.params("changelist", addedList.toString());
            }
            if (deletedList.size() > 0) {
                builder.params("dellist", deletedList.toString());
            }
        }
        // BillSyncDataParser produces a BillSyncData holding the month's bills, year and month,
        // plus the sync result and budgets when the reply has them; this listener is built with
        // the flag true.
        return builder.build().createRequest(new BillSyncDataParser(), new ApiResponseListener.ListenerFactory().create(listener, true));
    }

    /**
     * 查询流水
     */
    public Request listByPack(String uid, long did, int page, String t, RequestListener listener) {
        // t is sent as the caller's string, and did and page are turned into decimal text.
        return new RequestBuilder().path("bill", "listbypack").params("uid", uid).params("did", "" + did).params("t", t).params("page", "" + page).build().createRequest(new BillListParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * 列出所有报销
     */
    public Request listbaoxiao(long mFrom, int page, RequestListener listener) {
        // mFrom is sent under "mt" and page under "t"; this listener is built with the flag false.
        return new RequestBuilder().path("bill", "listbaox2").params("uid", AccountManager.getInstance().getLoginUserID()).params("bookid", BookManager.getInstance().getCurrentBookId() + "").params("mt", mFrom + "").params("t", page + "").build().createRequest(new BillListParser(), new ApiResponseListener.ListenerFactory().create(listener, false));
    }

    /**
     * 按收支列出
     */
    public Request listbyFee(BookFilter bookFilter, DateFilter dateFilter, RequestListener listener) {
        RequestBuilder builder = new RequestBuilder().path("bill", "listbyfee")
                .params("uid", AccountManager.getInstance().getLoginUserID());
        // FilterUtils merges both filters into one JSON value sent as "flts".
        builder.params("flts", FilterUtils.buildFilterParams(bookFilter, dateFilter).toString());
        return builder.build().createRequest(new BillListParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * 按【父】分类列出
     */
    public Request listbyParentCate(DateFilter dateFilter, long pid, RequestListener listener) {
        RequestBuilder builder = new RequestBuilder().path("bill", "listbyparentcate").params("uid", AccountManager.getInstance().getLoginUserID()).params("cateid", pid + "");
        // The date filter is optional, and without it no "flts" is sent, so only the category id
        // narrows the query.
        if (dateFilter != null) {
            builder.params("flts", FilterUtils.buildFilterParams(dateFilter).toString());
        }
        return builder.build().createRequest(new BillListParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * 按【交易类型】列出
     */
    public Request listbyType(BookFilter bookFilter, DateFilter dateFilter, TypesFilter typesFilter, RequestListener listener) {
        RequestBuilder builder = new RequestBuilder().path("bill", "listbytype")
                .params("uid", AccountManager.getInstance().getLoginUserID());
        // The book, date and types filters all travel together in the one "flts" value.
        builder.params("flts", FilterUtils.buildFilterParams(bookFilter, dateFilter, typesFilter).toString());
        return builder.build().createRequest(new BillListParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * Pages through the bills of asset account did; BillListWithAssetParser returns the bills
     * together with the asset account itself, so the listener is typed to BillListWithAsset.
     */
    public Request listbyasset(long did, int page, RequestListener<BillListWithAsset> listener) {
        return new RequestBuilder().path("bill", "listbyasset").params("uid", AccountManager.getInstance().getLoginUserID()).params("did", "" + did).params("page", "" + page).build().createRequest(new BillListWithAssetParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * 按分类列出
     */
    public Request listbycate(DateFilter dateFilter, long cateID, RequestListener listener) {
        RequestBuilder builder = new RequestBuilder().path("bill", "listbycate")
                .params("uid", AccountManager.getInstance().getLoginUserID()).params("cateid", cateID + "");
        // As with listbyParentCate, a null dateFilter drops "flts" altogether.
        if (dateFilter != null) {
            builder.params("flts", FilterUtils.buildFilterParams(dateFilter).toString());
        }
        return builder.build().createRequest(new BillListParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * Posts the book and date filters as "flts" to listbydayv2, and the reply is read as a plain
     * bill list.
     */
    public Request listbyday(BookFilter bookFilter, DateFilter dateFilter, RequestListener listener) {
        RequestBuilder builder = new RequestBuilder().path("bill", "listbydayv2").params("uid", AccountManager.getInstance().getLoginUserID());
        builder.params("flts", FilterUtils.buildFilterParams(bookFilter, dateFilter).toString());
        return builder.build().createRequest(new BillListParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    /**
     * Searches listbyday-style with a keyword: page (a long here) goes as "mt", and the book,
     * date, bill-type and money filters are merged into "flts"; the listener flag is false.
     */
    public Request search(BookFilter bookFilter, DateFilter dateFilter, BillTypeFilter typeFilter, MoneyFilter moneyFilter, String key, long page, RequestListener listener) {
        RequestBuilder builder = new RequestBuilder().path("bill", "searchv3").params("uid", AccountManager.getInstance().getLoginUserID()).params("keyword", key).params("mt", page + "");
        builder.params("flts", FilterUtils.buildFilterParams(bookFilter, dateFilter, typeFilter, moneyFilter).toString());
        return builder.build().createRequest(new BillListParser(), new ApiResponseListener.ListenerFactory().create(listener, false));
    }

    /**
     * 同步本地的全部数据
     */
    public Request syncAll(JsonObject postData, RequestListener listener) {
        // The whole JsonObject is sent as its JSON text under "v", and BillSyncResultParser keeps
        // only the reply's "sync_result" as a SyncResponse.
        return new RequestBuilder().path("bill", "syncall").params("uid", AccountManager.getInstance().getLoginUserID()).params("v", postData.toString()).build().createRequest(new BillSyncResultParser(), new ApiResponseListener.ListenerFactory().create(listener, true));
    }

}
