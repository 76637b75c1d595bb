/*
 * Wraps the server's book actions. Each method fills a RequestBuilder with the path "book" plus an
 * action name and adds the caller's values as text parameters. It then sends the request with a
 * parser that turns the reply into the result type. Every method wraps the caller's
 * RequestListener with ApiResponseListener.ListenerFactory before sending, and returns the Volley
 * Request so the caller can cancel it. No state is kept between calls. Numeric ids become text by
 * string concatenation, and the main payload (a code, a source book id or JSON) travels in the "v"
 * parameter.
 */
package com.brarara.qianji.book.api;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.response.SingleResponse;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.arc.http.parser.BeanParser;
import com.brarara.arc.http.parser.IntParser;
import com.brarara.arc.http.parser.StringValueParser;
import com.brarara.arc.http.parser.ValueParser;
import com.brarara.qianji.api.user.UserListParser;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.network.api.book.BookMemberInfo;
import app.net.request.RequestBuilder;
import app.net.RequestListener;

public class BookApi extends HttpParams {

    /**
     * The code is sent as "v" to the addbycode action, and BookParser turns the reply object into
     * one Book inside a ValueResponse.
     */
    public Request addbyCode(String uid, String code, RequestListener<ValueResponse<Book>> listener) {
        return new RequestBuilder()
                .path("book", "addbycode")
                .params("uid", uid)
                .params("v", code)
                .build()
                .send(new BookParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * No target value is sent, only the book id and the user id; IntParser reads the reply as an
     * integer.
     */
    public Request changeVisible(long book_id, String uid, RequestListener listener) {
        return new RequestBuilder()
                .path("book", "visible")
                .params("bookid", "" + book_id)
                .params("uid", uid)
                .build()
                .send(new IntParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Here the book id goes in "v" rather than in "bookid", and BookParser decodes the reply as a
     * single Book.
     */
    public Request copy(String uid, long book_id, RequestListener listener) {
        return new RequestBuilder()
                .path("book", "copy")
                .params("uid", uid)
                .params("v", "" + book_id)
                .build()
                .send(new BookParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * IntParser reads the reply as an integer; deleteCheck below asks the same action family
     * beforehand with identical parameters.
     */
    public Request delete(long book_id, String uid, RequestListener listener) {
        return new RequestBuilder()
                .path("book", "delete")
                .params("bookid", "" + book_id)
                .params("uid", uid)
                .build()
                .send(new IntParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Asks whether the book can be deleted: the reply tells whether the owner or the members still
     * have unresolved records in it.
     */
    public Request deleteCheck(long book_id, String uid, RequestListener listener) {
        return new RequestBuilder()
                .path("book", "deletecheck")
                .params("bookid", "" + book_id)
                .params("uid", uid)
                .build()
                .send(new ValueParser<BookMemberInfo>() {
                          // An inline ValueParser is used here: Gson maps the reply object field
                          // by field onto BookMemberInfo.
                          @Override
                          protected BookMemberInfo parseObject(JsonObject obj) {
                              return new Gson().fromJson(obj, BookMemberInfo.class);
                          }
                      },
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Takes the same parameters and parser as addbyCode but calls the infobycode action.
     */
    public Request getBookByCode(String uid, String code, RequestListener<ValueResponse<Book>> listener) {
        return new RequestBuilder()
                .path("book", "infobycode")
                .params("uid", uid)
                .params("v", code)
                .build()
                .send(new BookParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * StringValueParser delivers the reply as a plain String in the ValueResponse.
     */
    public Request inviteCode(String uid, long book_id, RequestListener<ValueResponse<String>> listener) {
        return new RequestBuilder()
                .path("book", "invitecode")
                .params("bookid", "" + book_id)
                .params("uid", uid)
                .build()
                .send(new StringValueParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * type is sent as decimal text in "t" (type 2 gives t=2), and BookListParser returns the books
     * as a list.
     */
    public Request list(String uid, int type, RequestListener listener) {
        return new RequestBuilder()
                .path("book", "list")
                .params("uid", uid)
                .params("t", "" + type)
                .build()
                .send(new BookListParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * UserListParser turns the reply into a list of users.
     */
    public Request members(String uid, long book_id, RequestListener listener) {
        return new RequestBuilder()
                .path("book", "members")
                .params("bookid", "" + book_id)
                .params("uid", uid)
                .build()
                .send(new UserListParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * books_to_join is passed through unchanged as "v", so its format is whatever the caller
     * builds; the reply goes to the generic BeanParser.
     */
    public Request quit(String uid, long book_id, String books_to_join, RequestListener listener) {
        return new RequestBuilder()
                .path("book", "quit")
                .params("uid", uid)
                .params("bookid", "" + book_id)
                .params("v", books_to_join)
                .build()
                .send(new BeanParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Saves the book's settings (such as its time range) given as a JSON object in "v".
     */
    public Request saveConfig(String uid, long book_id, JsonObject config, RequestListener listener) {
        // config must not be null; JsonObject.toString() turns it into JSON text before it is
        // sent.
        return new RequestBuilder()
                .path("book", "saveconfig")
                .params("uid", uid)
                .params("bookid", "" + book_id)
                .params("v", config.toString())
                .build()
                .send(new BeanParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * json must already be serialized by the caller; it is sent unchanged and the reply is parsed
     * back into a Book.
     */
    public Request submit(String uid, String json, RequestListener listener) {
        return new RequestBuilder()
                .path("book", "submit")
                .params("uid", uid)
                .params("v", json)
                .build()
                .send(new BookParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Only the uid is sent; BookTypeListParser returns the reply as BookType entries.
     */
    public Request typeList(String uid, RequestListener listener) {
        return new RequestBuilder()
                .path("book", "typelist")
                .params("uid", uid)
                .build()
                .send(new BookTypeListParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

}
