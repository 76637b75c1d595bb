/*
 * Keeps one period's budgets in a single ordered list and rebuilds it whenever its contents
 * change. __setup groups category budgets by parent category and orders the list: the full budget
 * first, then each parent budget followed by its sub-category budgets, then sub budgets whose
 * parent has no budget. It raises each parent's amount to at least the sum of its subs and the
 * full amount to at least the total category limit. refresh, parseDefault and addCategory all run
 * __setup, while addFull only updates the full budget in place. The getters return the live list
 * and id sets that __setup refills.
 */
package com.brarara.qianji.data.model;

import com.brarara.qianji.filter.filters.DateFilter;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import app.ui.dialog.ArithUtils;
import app.ui.dialog.CollectionUtils;

public final class BudgetSetNew {

  /**
   * Pairs one parent-category budget with the budgets of its sub-categories while __setup builds
   * the ordered list.
   */
  public static final class BudgetGroup {
    private Budget parentBudget;
    private ArrayList<Budget> subList;

    public BudgetGroup(Budget parentBudget, ArrayList<Budget> subList) {
      Intrinsics.checkNotNullParameter(subList, "subList");
      this.parentBudget = parentBudget;
      this.subList = subList;
    }

    // Bit 1 of mask defaults parentBudget to null, bit 2 defaults subList to an empty list
    public BudgetGroup(Budget parentBudget, ArrayList<Budget> subList, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? null : parentBudget, (mask & 2) != 0 ? new ArrayList<>() : subList);
    }

    public Budget getParentBudget() {
      return parentBudget;
    }

    public void setParentBudget(Budget parentBudget) {
      this.parentBudget = parentBudget;
    }

    public ArrayList<Budget> getSubList() {
      return subList;
    }

    public void setSubList(ArrayList<Budget> subList) {
      Intrinsics.checkNotNullParameter(subList, "<set-?>");
      this.subList = subList;
    }

    public BudgetGroup() {
      this(null, new ArrayList<>());
    }

    /**
     * Accepts only category budgets whose category is a sub-category and ignores all others. A
     * budget already present, found through indexOf and so through Budget.equals, has its data
     * overwritten by copyData instead of being added twice.
     */
    public void addSub(Budget budget) {
      if (budget == null || !budget.isCategoryBudget() || budget.getCategory() == null || !budget.getCategory().isSubCategory()) {
        return;
      }

      int index = subList.indexOf(budget);
      if (index >= 0) {
        subList.get(index).copyData(budget);
      } else {
        subList.add(budget);
      }
    }
  }

  public static final Companion Companion = new Companion(null);

  public static final class Companion {
    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    private Companion() {
    }

    /**
     * Returns a Pair of (used, limit) totals across category budgets. Parent budgets are summed
     * first and their ids recorded. A sub budget is then added only if its parent has no budget,
     * because a parent's amount already covers its subs. For example, parent 700 (used 200) with
     * subs 300 and 400, plus an orphan sub of 100 (used 50), gives used 250 and limit 800.
     */
    public final Pair getUsedAndLimitOfCategory(List<? extends Budget> list) {
      Intrinsics.checkNotNullParameter(list, "sourceList");
      LinkedHashMap parentGroups = new LinkedHashMap();
      double used = 0.0;
      double limit = 0.0;
      for (Budget budget : list) {
        if (!(!budget.isCategoryBudget() || budget.getCategory() == null || !budget.getCategory().isParentCategory())) {
          Category category = budget.getCategory();
          Intrinsics.checkNotNull(category);
          // Here the group only marks the parent id as present; its contents are never read in
          // this method.
          parentGroups.put(category.getId(), new BudgetGroup(budget, null, 2, null));
          limit = ArithUtils.add(limit, budget.getMoney());
          used = ArithUtils.add(used, budget.getUsed());
        }
      }
      for (Budget subBudget : list) {
        if (subBudget.isCategoryBudget() && subBudget.getCategory() != null && subBudget.getCategory().isSubCategory()) {
          Category subCategory = subBudget.getCategory();
          Intrinsics.checkNotNull(subCategory);
          if (!parentGroups.containsKey(Long.valueOf(subCategory.getParentId()))) {
            limit = ArithUtils.add(limit, subBudget.getMoney());
            used = ArithUtils.add(used, subBudget.getUsed());
          }
        }
      }
      return new Pair((double) used, (double) limit);
    }
  }

  private ArrayList<Budget> sourceList = new ArrayList<>();
  private HashSet<Long> parentCateBudgetSet = new HashSet<>();
  private HashSet<Long> noParentCateBudgetSet = new HashSet<>();

  /**
   * Sums the money of the given budgets; __setup uses it to bring a parent up to its subs' total.
   */
  private final double getTotalSubList(ArrayList<Budget> list) {
    Iterator<Budget> iterator = list.iterator();
    double total = 0.0;
    while (iterator.hasNext()) {
      total += iterator.next().getMoney();
    }
    return total;
  }

  /**
   * The first pass picks the full budget and keys a group by each parent category id. If several
   * full budgets are present, the last one wins and the others are dropped. A later parent with
   * the same id replaces an earlier one. Budgets that are neither full nor parent or sub category
   * budgets never reach the result.
   */
  public final void __setup(DateFilter dateFilter) {
    Intrinsics.checkNotNullParameter(dateFilter, "dateFilter");
    LinkedHashMap parentGroups = new LinkedHashMap();
    ArrayList orphanBudgets = new ArrayList();
    this.noParentCateBudgetSet.clear();
    Iterator<Budget> it = this.sourceList.iterator();
    Budget fullBudget = null;
    while (it.hasNext()) {
      Budget next = it.next();
      if (next.isFullBudget()) {
        fullBudget = next;
      } else if (next.isCategoryBudget()) {
        Category category = next.getCategory();
        if (category != null && category.isParentCategory()) {
          Category parentCategory = next.getCategory();
          Intrinsics.checkNotNull(parentCategory);
          parentGroups.put(parentCategory.getId(), new BudgetGroup(next, null, 2, null));
        }
      }
    }
    // The second pass attaches each sub-category budget to its parent's group. When the parent has
    // no budget, it records the sub as an orphan under its category id.
    Iterator<Budget> subIterator = this.sourceList.iterator();
    while (subIterator.hasNext()) {
      Budget subBudget = subIterator.next();
      if (subBudget.isCategoryBudget()) {
        Category category = subBudget.getCategory();
        if (category != null && category.isSubCategory()) {
          Category subCategory = subBudget.getCategory();
          Intrinsics.checkNotNull(subCategory);
          BudgetGroup budgetGroup = (BudgetGroup)parentGroups.get(subCategory.getParentId());
          if (budgetGroup != null) {
            // Reset before grouping; only the last sub of each group is set back to true below.
            subBudget.isLastSubCateBudget = false;
            budgetGroup.addSub(subBudget);
          } else {
            orphanBudgets.add(subBudget);
            this.noParentCateBudgetSet.add(subBudget.getCategoryId());
          }
        }
      }
    }
    ArrayList result = new ArrayList<>();
    // Creates a full budget when category budgets exist but none was given, so after setup
    // category budgets always follow a leading full budget.
    if (!parentGroups.isEmpty() || !orphanBudgets.isEmpty()) {
      if (fullBudget == null) {
        fullBudget = Budget.newForFull(dateFilter);
      }
    }
    if (fullBudget != null) {
      result.add(fullBudget);
    }
    Iterator groupIterator = parentGroups.entrySet().iterator();
    while (groupIterator.hasNext()) {
      BudgetGroup group = (BudgetGroup) ((Map.Entry) groupIterator.next()).getValue();
      // Raises the parent amount to at least the sum of its subs and writes it back; for example,
      // parent 500 with subs 300 and 400 becomes 700.
      double parentMoney = RangesKt.coerceAtLeast(
          group.getParentBudget().getMoney(),
          getTotalSubList(group.getSubList()));
      group.getParentBudget().setMoney(parentMoney);
      result.add(group.getParentBudget());
      if (CollectionUtils.isNotEmpty(group.getSubList())) {
        result.addAll(group.getSubList());
        group.getSubList().get(group.getSubList().size() - 1).isLastSubCateBudget = true;
      }
    }
    result.addAll(orphanBudgets);
    this.sourceList.clear();
    this.sourceList.addAll(result);
    this.parentCateBudgetSet.clear();
    this.parentCateBudgetSet.addAll(parentGroups.keySet());
    // Computed after the rebuild so parents already carry their raised amounts; for example, a
    // full budget of 600 against a category limit of 800 becomes 800.
    if (fullBudget != null) {
      Companion companion = Companion;
      ArrayList<Budget> sources = this.sourceList;
      Pair usedAndLimitOfCategory = companion.getUsedAndLimitOfCategory(sources);
      fullBudget.setMoney(RangesKt.coerceAtLeast(fullBudget.getMoney(), ((Number) usedAndLimitOfCategory.getSecond()).doubleValue()));
      fullBudget.setTotalCateUsedAndLimit(((Number) usedAndLimitOfCategory.getFirst()).doubleValue(), ((Number) usedAndLimitOfCategory.getSecond()).doubleValue());
    }
  }

  /**
   * Sets money on the given budget, then updates or inserts it when money is positive, or removes
   * the matching entry when money is zero or less. A non-positive amount for an absent budget
   * changes nothing. The list is always rebuilt afterwards. Returns false only for a null budget,
   * a non-category budget or one with no category.
   */
  public final boolean addCategory(Budget budget, double money, DateFilter dateFilter) {
    Intrinsics.checkNotNullParameter(dateFilter, "dateFilter");
    if (budget == null || !budget.isCategoryBudget() || budget.getCategory() == null) {
      return false;
    }
    int indexOf = this.sourceList.indexOf(budget);
    boolean keep = money > 0.0;
    budget.setMoney(money);
    if (indexOf >= 0) {
      if (keep) {
        this.sourceList.get(indexOf).copyData(budget);
      } else {
        Intrinsics.checkNotNull(this.sourceList.remove(indexOf));
      }
    } else if (keep) {
      this.sourceList.add(budget);
    }
    __setup(dateFilter);
    return true;
  }

  /**
   * Updates the first full budget in the list, or inserts the given one at the front if there is
   * none. The amount is raised to at least the current category limit; for example, 500 against a
   * limit of 800 stores 800. Unlike addCategory, this does not run __setup, so the rest of the
   * list stays as it is.
   */
  public final boolean addFull(Budget budget, double money) {
    if (budget == null || !budget.isFullBudget()) {
      return false;
    }
    Budget existingFull = null;
    Iterator<Budget> it = this.sourceList.iterator();
    Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
    while (true) {
      if (!it.hasNext()) {
        break;
      }
      Budget next = it.next();
      Intrinsics.checkNotNullExpressionValue(next, "next(...)");
      Budget candidate = next;
      if (candidate.isFullBudget()) {
        existingFull = candidate;
        break;
      }
    }
    Companion companion = Companion;
    ArrayList<Budget> sources = this.sourceList;
    Pair usedAndLimitOfCategory = companion.getUsedAndLimitOfCategory(sources);
    double fullMoney = RangesKt.coerceAtLeast(money, ((Number) usedAndLimitOfCategory.getSecond()).doubleValue());
    if (existingFull == null) {
      this.sourceList.add(0, budget);
    } else {
      budget = existingFull;
    }
    budget.setMoney(fullMoney);
    budget.setTotalCateUsedAndLimit(((Number) usedAndLimitOfCategory.getFirst()).doubleValue(), ((Number) usedAndLimitOfCategory.getSecond()).doubleValue());
    return true;
  }

  public final int getBudgetCount() {
    return this.sourceList.size();
  }

  /**
   * Returns the live list, the same one getSourceList returns, so changes to it alter this set's
   * state directly.
   */
  public final ArrayList<Budget> getBudgetList() {
    return this.sourceList;
  }

  public final Budget getFullBudget() {
    Iterator<Budget> it = this.sourceList.iterator();
    Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
    while (it.hasNext()) {
      Budget next = it.next();
      Intrinsics.checkNotNullExpressionValue(next, "next(...)");
      Budget budget = next;
      if (budget.isFullBudget()) {
        return budget;
      }
    }
    return null;
  }

  public final HashSet<Long> getNoParentCateBudgetSet() {
    return this.noParentCateBudgetSet;
  }

  public final HashSet<Long> getParentCateBudgetSet() {
    return this.parentCateBudgetSet;
  }

  public final ArrayList<Budget> getSourceList() {
    return this.sourceList;
  }

  public final boolean hasSet() {
    return !this.sourceList.isEmpty();
  }

  public final boolean hasSetButDelete() {
    Budget fullBudget = getFullBudget();
    if (fullBudget != null) {
      return fullBudget.hasSetButDelete();
    }
    return false;
  }

  /**
   * After __setup any category budget comes with a full budget, so more than one entry means at
   * least one category budget is set.
   */
  public final boolean hasSetCategory() {
    return this.sourceList.size() > 1;
  }

  public final boolean isNoParentCateBudget(long categoryId) {
    return this.noParentCateBudgetSet.contains(Long.valueOf(categoryId));
  }

  /**
   * Resets to a list that holds only a new full budget for the period.
   */
  public final void parseDefault(DateFilter dateFilter) {
    Intrinsics.checkNotNullParameter(dateFilter, "dateFilter");
    refresh(CollectionsKt.listOf(new Budget[]{Budget.newForFull(dateFilter)}), dateFilter);
  }

  /**
   * A null list is treated as empty, which leaves the set empty after __setup.
   */
  public final void refresh(List<? extends Budget> list, DateFilter dateFilter) {
    Intrinsics.checkNotNullParameter(dateFilter, "dateFilter");
    this.sourceList.clear();
    if (list != null) {
      this.sourceList.addAll(list);
    }
    __setup(dateFilter);
  }

  public final void setNoParentCateBudgetSet(HashSet<Long> noParentCateBudgetSet) {
    Intrinsics.checkNotNullParameter(noParentCateBudgetSet, "<set-?>");
    this.noParentCateBudgetSet = noParentCateBudgetSet;
  }

  public final void setParentCateBudgetSet(HashSet<Long> parentCateBudgetSet) {
    Intrinsics.checkNotNullParameter(parentCateBudgetSet, "<set-?>");
    this.parentCateBudgetSet = parentCateBudgetSet;
  }

  public final void setSourceList(ArrayList<Budget> sourceList) {
    Intrinsics.checkNotNullParameter(sourceList, "<set-?>");
    this.sourceList = sourceList;
  }
}
