/*
 * Builds a two-level category tree from a flat list. Parents become the entries of the returned
 * list, and each sub category is attached to a parent that appeared earlier in the same list. A
 * sub category whose parent is absent, or comes later, is not in the result.
 */
package com.brarara.qianji.data.bill;

import com.brarara.qianji.data.model.Category;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class CategoryAssembler {
    public static final CategoryAssembler INSTANCE = new CategoryAssembler();

    private CategoryAssembler() {
    }

    // Groups sub categories under their parent, keeping the parents' order
    public final List<Category> assembleCategories(List<? extends Category> sourceList) {
        // Maps parent id to parent. Insertion order fixes the result's order, and a repeated
        // parent id replaces the stored parent but keeps its first position.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (Category category : sourceList) {
            if (category.isParentCategory()) {
                linkedHashMap.put(category.getId(), category);
            } else if (category.isSubCategory()) {
                // This finds only parents already seen, so the input must list level-1 rows before
                // their subs; getByType orders by Level ascending for this reason.
                Category parent = (Category) linkedHashMap.get(category.getParentId());
                if (parent != null) {
                    parent.addSubCategory(category, false);
                }
            }
        }
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(linkedHashMap.values());
        return arrayList;
    }
}
