/*
 * Holds the result of confirming an import, namely the book ID and the category list.
 * ImportCategoryResultParser fills both through these setters, on top of BaseResponse's fields.
 */
package com.brarara.qianji.api.importbill;

import com.brarara.arc.http.response.BaseResponse;
import com.brarara.qianji.data.model.Category;

import java.util.List;

public class ImportCategoryResult extends BaseResponse {

    private long bookId;
    private List<Category> categoryList;

    public long getBookId() {
        return this.bookId;
    }

    public List<Category> getCategoryList() {
        return this.categoryList;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }
}
