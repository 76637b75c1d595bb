package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.data.bill.CategoryManager;

/**
 * The category store under the name the category pickers use.
 */
public class CategoryDbHelper extends CategoryManager {
}
