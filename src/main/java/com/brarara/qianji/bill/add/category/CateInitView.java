/*
 * View callback receiving a book's spend and income categories, with fromDb marking local results.
 */
package com.brarara.qianji.bill.add.category;

public interface CateInitView extends com.brarara.arc.mvp.base.XView {
    void onGetCategoryList(java.util.List<com.brarara.qianji.data.model.Category> spendCategoryList, java.util.List<com.brarara.qianji.data.model.Category> incomeCategoryList, boolean fromDb);
}
