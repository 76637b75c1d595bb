/*
 * Feeds CategoryAssembler rows in level order. Only the top-level categories must come back, in
 * input order, each holding its own sub categories, and a sub whose parent id matches no row is
 * dropped. It then checks Category.addSubCategory's sorted insert and its skipping of a duplicate.
 */
package com.brarara.qianji.data.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brarara.qianji.data.model.Category;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * CategoryManager.getByType reads categories sorted by level and hands them to the assembler,
 * which hangs each sub category under its parent.
 */
public class CategoryAssemblerTest {

  private static Category category(long id, String name, int sort, long parentId, int level) {
    // Every constructor argument except id, name, sort, parent id and level is fixed, so only
    // these five differ between rows.
    return new Category(id, name, 0, sort, null, 1, 5L, "u1", parentId, level);
  }

  @Test
  public void groupsSubCategoriesUnderTheirParentsAndDropsOrphans() {
    Category food = category(1, "餐饮", 0, -1, 1);
    Category traffic = category(2, "交通", 1, -1, 1);
    List<Category> rows = Arrays.asList(food, traffic,
        category(12, "晚餐", 2, 1, 2), category(11, "午餐", 1, 1, 2),
        category(31, "无父分类", 0, 3, 2));

    List<Category> parents = CategoryAssembler.INSTANCE.assembleCategories(rows);

    assertEquals(Arrays.asList(food, traffic), parents);
    assertEquals(2, food.getSubList().size());
    assertFalse(traffic.hasSubList());
    // a sub category added with sorting goes to its place by sort; one already there is not added twice
    food.addSubCategory(category(10, "早餐", 0, 1, 2), true);
    food.addSubCategory(category(11, "午餐", 1, 1, 2), true);
    assertEquals(Arrays.asList(10L, 11L, 12L), Arrays.asList(food.getSubList().get(0).getId(),
        food.getSubList().get(1).getId(), food.getSubList().get(2).getId()));
  }
}
