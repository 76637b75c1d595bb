package com.brarara.qianji.bill.group;

import com.brarara.qianji.data.model.Bill;

/**
 * 辅助类，用于封装列表中的一行，可能是组头（group）也可能是账单（bill）。
 *
 * 分组列表在生成 {@code items} 时，会根据具体的账单隶属情况创建相应的 {@link BillItem}。
 *
 * 注意：组和账单不会同时存在，若要判断则使用 {@link #isBill()} 或 {@link #isGroup()}。
 *
 * @param <T> 自定义组类型，需继承 {@link BillGroup}。
 */
public class BillItem<T extends BillGroup> {
    /**
     * 此实例如果装载的是账单，则非空。
     */
    public Bill bill;
    /**
     * 此实例如果装载的是组，则非空。
     */
    public T group;

    /** 构造装载账单的 item。 */
    public BillItem(Bill bill) {
        // Exactly one of bill and group is set, depending on which constructor was used.
        this.bill = bill;
    }

    /** 构造装载组的 item。 */
    public BillItem(T group) {
        this.group = group;
    }

    /**
     * isBill and isGroup depend only on which field is non-null. They never both hold for rows
     * built by the constructors.
     */
    public boolean isBill() {
        return bill != null;
    }

    public boolean isGroup() {
        return group != null;
    }

    /** 重置缓存的金额字符串或组内汇总字符串。 */
    public void reset() {
        // One item can hold a bill or a group, so both null checks are needed.
        if (bill != null) {
            bill.resetMoneyStr();
        }
        if (group != null) {
            group.reset();
        }
    }
}
