/*
 * Gives Gson the runtime type List<IconItem> for parsing the cached icon list.
 */
package com.brarara.qianji.ui.category.submit;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class IconListType extends TypeToken<List<IconItem>> {
    IconListType(SubmitCatePresenterImpl presenter) { }
}
