/*
 * Holds what a login-style reply yields: the user, that user's books, a session token and whether
 * the account is new. LoginResultParser fills it through the setters.
 */
package com.brarara.qianji.account.api;

import com.google.gson.annotations.SerializedName;
import com.brarara.arc.http.response.BaseResponse;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.User;

import java.util.List;

/**
 * 登录结果
 */
public class LoginResult extends BaseResponse {

    private User user;
    @SerializedName("books")
    private List<Book> bookList;
    @SerializedName("token")
    private String token;
    /**
     * Stays false unless the parser sees "is_new"; the parser maps an integer 1 to true and any
     * other number to false.
     */
    @SerializedName("is_new")
    private boolean newUser = false;

    public List<Book> getBookList() {
        return bookList;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setBookList(List<Book> bookList) {
        this.bookList = bookList;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Reports a fixed count of 1, whatever the size of the book list.
     */
    @Override
    public int trackDataCount() {
        return 1;
    }
}
