/*
 * Builds each request of the bill-import flow for the logged-in user, whose ID every method reads
 * from AccountManager. A caller lists the available platforms, submits an uploaded file to get a
 * pack, pages through that pack's bills, then confirms or deletes the pack by its ID. Each method
 * picks its own parser for the reply, and all of them wrap the caller's listener through the
 * ApiResponseListener factory.
 */
package com.brarara.qianji.api.importbill;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.BeanParser;
import com.brarara.qianji.app.account.AccountManager;

import app.net.request.RequestBuilder;
import app.net.RequestListener;

public class ImportApi extends HttpParams {

    /**
     * Both prefixes end with a slash, so appending a name such as "a.csv" to the second one yields
     * "importfile/a.csv".
     */
    public static final String IMPORT_HEADER_IMAGE_FILE_PREFIX = "headimages/";
    public static final String IMPORT_BILL_FILE_PREFIX = "importfile/";

    //获取用户导入包的列表
    public Request getImportPacks(RequestListener responseListener) {
        return new RequestBuilder()
                .path("import", "packs")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .build()
                .createRequest(new ImportPackListParser(), new ApiResponseListener.ListenerFactory().createListener(responseListener));
    }

    //提交文件到服务器
    public Request submitFile(String path, long bookId, int payType, long assetId, RequestListener responseListener) {
        // The path argument goes out as the v parameter. In this class, only this call and
        // confirmResult pass two extra numeric arguments to createRequest.
        return new RequestBuilder()
                .path("import", "submitfile")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("bookid", bookId + "")
                .params("pt", payType + "")
                .params("assetid", assetId + "")
                .params("v", path)
                .build()
                .createRequest(new ImportPackParser(), new ApiResponseListener.ListenerFactory().createListener(responseListener), 60000, 0);
    }

    //获取平台信息
    public Request platforms(RequestListener responseListener) {
        return new RequestBuilder()
                .path("import", "platforms")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .build()
                .createRequest(new ImportPlatformListParser(), new ApiResponseListener.ListenerFactory().createListener(responseListener));
    }

    //获取Pack里面的bill
    public Request getPackBillList(int strPackId, int page, RequestListener responseListener) {
        // The pack ID is sent under the key did, the same key that deletePack and confirmResult
        // use, with the page number alongside it.
        return new RequestBuilder()
                .path("import", "packbills")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("did", strPackId + "")
                .params("page", page + "")
                .build()
                .createRequest(new ImportBillListParser(), new ApiResponseListener.ListenerFactory().createListener(responseListener));
    }

    //删除Pack
    public Request deletePack(int packId, RequestListener responseListener) {
        // The reply is handed to the generic BeanParser, so no pack data is extracted from it.
        return new RequestBuilder()
                .path("import", "deletepack")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("did", packId + "")
                .build()
                .createRequest(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(responseListener));
    }

    //确定导入Pack
    public Request confirmResult(int packId, boolean shouldCreateNewBook, boolean needToast, RequestListener responseListener) {
        // v is "1" to ask for a new book and "0" otherwise. needToast is forwarded to
        // createListener, and ImportCategoryResultParser reads back the book ID and any
        // categories.
        return new RequestBuilder()
                .path("import", "confirmresult")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("did", packId + "")
                .params("v", shouldCreateNewBook ? "1" : "0")
                .build().createRequest(new ImportCategoryResultParser(),
                        new ApiResponseListener.ListenerFactory().createListener(responseListener, needToast),
                        30000, 1);
    }

}
