/*
 * Holds the budgets of one period as a list with the full budget first, plus derived totals over
 * the other entries. setBudgetList and setBudgetLimit both end in __setup, which re-sorts,
 * recomputes the totals and lifts the full budget's used and money to at least the category sums.
 * setBudgetLimit then lets the full limit follow the category limits when the two had matched.
 */
package com.brarara.qianji.data.model;

import app.ui.dialog.CollectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BudgetSet {

  /**
   * The category limits sum to 4400 under a 6000 total, with 2300 used. The list is returned
   * without passing through __setup, so it is unsorted.
   */
  public static List<Budget> generateDemo() {
    Calendar calendar = Calendar.getInstance();
    List<Budget> list = new ArrayList<>();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    String typeInfo = Budget.buildTypeInfo(year, month);

    Budget budget = Budget.newForFull(Budget.TYPE_MONTH, typeInfo);
    budget.setMoney(6000);
    list.add(budget);

    list.add(generateDemoCategoryBudget(typeInfo, "三餐", 1000, 250, 6));
    list.add(generateDemoCategoryBudget(typeInfo, "饮料", 200, 100, 12));
    list.add(generateDemoCategoryBudget(typeInfo, "烟酒", 800, 150, 10));
    list.add(generateDemoCategoryBudget(typeInfo, "请客", 500, 400, 2));
    list.add(generateDemoCategoryBudget(typeInfo, "游戏", 100, 300, 6));
    list.add(generateDemoCategoryBudget(typeInfo, "打车", 300, 100, 8));
    list.add(generateDemoCategoryBudget(typeInfo, "购物", 1500, 1000, 8));
    return list;
  }

  private static Budget generateDemoCategoryBudget(String typeInfo, String name, double money, double used, int count) {
    Category category = new Category();
    category.setName(name);
    Budget budget = Budget.newForCategory(category, Budget.TYPE_MONTH, typeInfo);
    budget.setMoney(money);
    budget.setUsed(used);
    budget.setCount(count);
    return budget;
  }

  private List<Budget> list = new ArrayList<>();
  private double totalCateLimit = 0;
  private double totalSpend;
  //总分类已消费
  private double totalCateUsed = 0;

  /**
   * Must run after every change to list, because getFullBudget and hasSet read position 0 and the
   * totals would otherwise be stale.
   */
  private void __setup() {
    Budget fullBudget = null;

    totalSpend = 0;
    totalCateLimit = 0;
    totalCateUsed = 0;
    if (CollectionUtils.isEmpty(list)) {
      return;
    }

    //排序
    Collections.sort(list, (o1, o2) -> {
      //总预算永远放在最前面
      if (o1.isFullBudget()) {
        // Full budgets rank before all others, and the rest ascend by getLeft. In the demo data
        // the entry at -200 comes right after the full budget, and ties keep their order because
        // the sort is stable.
        return o2.isFullBudget() ? 0 : -1;
      }
      if (o2.isFullBudget()) {
        return 1;
      }
      //根据剩余排序
      return Double.compare(o1.getLeft(), o2.getLeft());
    });
    for (Budget budget : list) {
      if (budget.isFullBudget()) {
        //总预算
        fullBudget = budget;
      } else {
        if (budget.isCategoryBudget()) {
          totalCateLimit += budget.getMoney();
          totalCateUsed += budget.getUsed();
        }
        totalSpend += budget.getUsed();
      }
    }

    //实际的总消费 > 预定义的总消费
    if (fullBudget != null && totalSpend > fullBudget.getUsed()) {
      // Only raises, never lowers: with category spending of 2300 and a full used of 0, used
      // becomes 2300.
      fullBudget.setUsed(totalSpend);
    }

    //实际的总限额 > 预定义的总限额
    if (fullBudget != null && totalCateLimit > fullBudget.getMoney()) {
      fullBudget.setMoney(totalCateLimit);
    }
  }

  public int getBudgetCount() {
    return list.size();
  }

  public List<Budget> getBudgetList() {
    return list;
  }

  public Budget getCategoryBudget(int position) {
    return list.get(position);
  }

  /**
   * Returns the first entry, which is the full budget only when one is present.
   */
  public Budget getFullBudget() {
    return list.size() > 0 ? list.get(0) : null;
  }

  public double getTotalCateLimit() {
    return totalCateLimit;
  }

  public boolean hasSet() {
    if (CollectionUtils.notEmpty(list)) {
      Budget budget = list.get(0);
      return budget.getMoney() > 0;
    }
    return false;
  }

  public boolean hasSetCategory() {
    return list.size() > 1;
  }

  public void parseDefault(int year, int month) {
    List<Budget> list = new ArrayList<>();
    Budget budget = Budget.newForFull(Budget.TYPE_MONTH, Budget.buildTypeInfo(year, month));
    list.add(budget);
    setBudgetList(list);
  }

  public void setBudgetLimit(Budget target, double value) {
    double oTotalCateLimit = totalCateLimit;
    Budget fullBudget = getFullBudget();
    double origin = fullBudget != null ? fullBudget.getMoney() : 0;//原先的总预算
    target.setMoney(value);
    // A different instance with the same positive key or the same category id counts as present. A
    // non-positive value removes it.
    if (list.contains(target)) {
      //更新
      if (target.getMoney() <= 0) {
        list.remove(target);
      }
    } else {
      //新增
      if (value <= 0) {//无效预算
        // A new budget with no positive limit is dropped, though its money was already changed
        // above.
        return;
      }
      if (target.isFullBudget()) {
        if (fullBudget != null) {
          fullBudget.setMoney(value);
        } else {
          list.add(0, target);
        }
      } else {
        list.add(target);
      }
    }
    //重新赋值
    __setup();

    //分类限额之和 > 已设置的总预算
    if (fullBudget != null && totalCateLimit > fullBudget.getMoney()) {
      //实际上的总预算
      fullBudget.setMoney(totalCateLimit);
    } else if (target.isCategoryBudget()) {
      //原总预算等于原分类限额之和时，总预算跟随分类限额
      if (oTotalCateLimit == origin && origin > 0) {
        // origin > 0 only holds when fullBudget was found, so it is non-null here. For example, a
        // full limit of 1000 matching category limits of 1000, with one category cut by 300, drops
        // the full limit to 700.
        fullBudget.setMoney(totalCateLimit);
      }
    }

    if (fullBudget != null) {
      fullBudget.setTotalCateUsedAndLimit(totalCateUsed, totalCateLimit);
    }
  }

  public void setBudgetList(List<Budget> budgetList) {
    list.clear();
    if (CollectionUtils.notEmpty(budgetList)) {
      list.addAll(budgetList);
    }
    __setup();
  }
}
