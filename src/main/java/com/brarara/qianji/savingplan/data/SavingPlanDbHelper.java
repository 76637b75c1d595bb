package com.brarara.qianji.savingplan.data;

/**
 * The saving plan store under the name the deposit screen uses.
 */
public class SavingPlanDbHelper extends SavingPlanDao2 {
}
