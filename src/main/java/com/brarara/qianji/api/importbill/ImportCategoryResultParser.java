/*
 * Creates an ImportCategoryResult and, once the base class has processed the reply, adds the
 * categories and book ID read from the same JSON object.
 */
package com.brarara.qianji.api.importbill;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.BaseParser;
import com.brarara.qianji.data.model.Category;

import java.util.ArrayList;
import java.util.List;

public class ImportCategoryResultParser extends BaseParser<ImportCategoryResult> {

    @Override
    protected ImportCategoryResult createBean() {
        return new ImportCategoryResult();
    }

    @Override
    protected void onDataParsed(ImportCategoryResult importCategoryResult, JsonObject jsonObject) {
        super.onDataParsed(importCategoryResult, jsonObject);
        Gson gson = new Gson();
        // cates is optional; when it is absent, the category list stays null.
        if (jsonObject.has("cates")) {
            List<Category> categoryList = gson.fromJson(jsonObject.get("cates"), new TypeToken<ArrayList<Category>>() {
            }.getType());
            importCategoryResult.setCategoryList(categoryList);
        }
        // bookid is read without a presence check, so the reply must carry it: if it is missing,
        // get returns null and getAsLong throws.
        long bookId = jsonObject.get("bookid").getAsLong();
        importCategoryResult.setBookId(bookId);
    }

}
