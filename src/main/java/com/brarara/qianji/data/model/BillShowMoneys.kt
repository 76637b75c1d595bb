/*
 * Groups five nullable CharSequence money texts for one bill; each defaults to null and can be
 * reassigned.
 */
package com.brarara.qianji.data.model

data class BillShowMoneys(
    var totalMoney: CharSequence? = null,
    // 金额（无币种、符号等）
    var totalMoneyOnly: CharSequence? = null,
    // 记账金额
    var baseMoney: CharSequence? = null,
    // 其他币种金额
    var otherCurrencyMoney: CharSequence? = null,
    var descMoney: CharSequence? = null
)
