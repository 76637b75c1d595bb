package com.brarara.qianji.auto.ocr

import aimatch.AiMatchResponse
import aimatch.AssetMatcher
import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper
import com.brarara.qianji.data.db.dbhelper.CategoryDbHelper
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Category
import com.google.gson.Gson
import config.BillImageConfig

/** Turns the AI matcher's reply to a shared screenshot into a bill draft for the add-bill screen. */
object OcrDraftBuilder {

    /** The user's categories (expense and income, with sub-categories) and accounts the match refers to. */
    class MatchContext(
        val userId: String,
        val bookId: Long,
        val expense: List<Category>,
        val income: List<Category>,
        val assets: List<AssetAccount>
    ) {
        /** Income (1) sends the income categories, every other type the expense ones. */
        fun categoriesFor(billType: Int): List<Category> = if (billType == 1) income else expense

        fun categoryTreeFor(billType: Int): List<AssetMatcher.CategoryInfo> = categoriesFor(billType).map { c ->
            AssetMatcher.CategoryInfo(c.name, c.subList?.mapNotNull { it.name } ?: emptyList())
        }

        fun assetCandidates(): List<AssetMatcher.AssetInfo> = assets.map { AssetMatcher.AssetInfo(it.name, BillImageConfig.getBaseCurrency()) }
    }

    class Draft(val bill: Bill)

    private val gson = Gson()

    @JvmStatic
    fun loadContext(userId: String, bookId: Long): MatchContext {
        val categories = CategoryDbHelper()
        return MatchContext(
            userId, bookId,
            categories.getByType(userId, bookId, 0, false, true),
            categories.getByType(userId, bookId, 1, false, true),
            AssetAccountDbHelper().listAll(userId, 0, false, -1, -1)
        )
    }

    @JvmStatic
    fun responseJson(match: AiMatchResponse): String = gson.toJson(match)

    /**
     * The bill type is the reply's when it names one, else the one read from the text. Category and
     * sub-category indices pick from the list that was sent (out of range picks nothing, or the
     * parent); assets are matched by exact name. Null when the reply has no amount.
     */
    @JvmStatic
    fun toDraft(match: AiMatchResponse, context: MatchContext, detectedType: Int): Draft? {
        val amount = match.amount ?: return null
        if (amount <= 0) return null
        val type = when (match.billType) {
            "income" -> 1
            "transfer" -> 2
            "credit_pay" -> 3
            "reimburse" -> 5
            "expense" -> 0
            else -> detectedType
        }
        val bill = Bill()
        bill.setType(type)
        bill.setMoney(amount)
        bill.setUserid(context.userId)
        bill.setBookId(context.bookId)
        bill.setTimeInSec((match.timeMillis ?: System.currentTimeMillis()) / 1000L)
        match.remark?.let { bill.setRemark(it) }
        val first = match.firstAssetName?.let { name -> context.assets.firstOrNull { it.name == name } }
        val second = match.secondAssetName?.let { name -> context.assets.firstOrNull { it.name == name } }
        if (Bill.isAllTransfer(type)) {
            if (first != null && second != null && first.id != second.id) {
                bill.setTransferAsset(first, second, match.fee ?: 0.0)
            }
        } else {
            val categories = context.categoriesFor(type)
            val index = match.categoryIdx
            if (index != null && index >= 0 && index < categories.size) {
                val parent = categories[index]
                val subs = parent.subList
                val sub = match.subCategoryIdx
                bill.setCategory(if (sub != null && subs != null && sub >= 0 && sub < subs.size) subs[sub] else parent)
            }
            if (first != null) bill.setAsset(first)
        }
        return Draft(bill)
    }
}
