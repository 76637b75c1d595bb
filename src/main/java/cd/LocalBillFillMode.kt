/*
 * Fills the floating card from local data and combines that with optional AI matching. Assets come
 * from a lazily loaded list cached until reload, categories from recent bills of the same book and
 * type with the same merchant, and each fill records a MatchContext. match tries AiBillFillMode
 * first, falls back to fill, stores a MatchSnapshot of the attempts and turns the draft into a
 * BillMatchResult.
 */
package cd

import aimatch.MatchContext
import app.base.context.AppContextHolder
import billfill.BillDraft
import billfill.BillFillMode
import billfill.FillRequest
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.auto.floatview.fillmode.AiBillFillMode
import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper
import com.brarara.qianji.data.db.dbhelper.BillDbHelper
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Bill
import e9.AutoRecordPrefs
import ed.MatchSnapshot
import tc.AutoServiceManager

/**
 * Fills the floating card from the device's own data: the payment method text picks the asset
 * whose name it contains (longest name first), and the latest bill of the same type with the same
 * merchant in the last 90 days gives the category. [match] asks the AI matcher first when the user
 * turned it on and may use it, and falls back to these rules.
 */
class LocalBillFillMode : BillFillMode {

    /**
     * Replaced on every fill, so read it right after the call it describes.
     */
    var lastMatchContext: MatchContext? = null
    var lastSnapshot: MatchSnapshot? = null

    /**
     * Volatile so a list loaded on one thread is seen by others; two loads at once both read the
     * database and the last one is kept.
     */
    @Volatile
    private var assets: List<AssetAccount>? = null

    /** Drops the cached asset list, so the next match reads it again. */
    fun reload() {
        // Loads the new list at once rather than on the next match.
        assets = null
        loadAssets()
    }

    private fun loadAssets(): List<AssetAccount> =
        assets ?: AssetAccountDbHelper().listAll(AccountManager.getInstance().loginUserID, 0, false, -1, -1)
            .also { assets = it }

    override suspend fun fill(request: FillRequest): BillDraft? {
        val info = request.billInfo
        val start = System.currentTimeMillis()
        // An explicit asset text wins over the matcher text; both null means no asset.
        val out = findAsset(info.outAsset ?: info.outAssetMatcher)
        val inAsset = findAsset(info.inAsset ?: info.inAssetMatcher)
        // The merchant falls back to the description and is also proposed as the remark.
        val merchant = info.merchantName ?: info.description
        var category = if (merchant.isNullOrBlank()) null else lastBillOf(merchant, request)?.category
        // A remembered category of another type is dropped, for example an income category on an
        // expense card.
        if (category != null && category.type != request.finalBillType) {
            category = null
        }
        lastMatchContext = MatchContext(
            source = "local",
            timingsJson = "{\"total\":" + (System.currentTimeMillis() - start) + "}",
            sourceText = info.description
        )
        // Null only when there is no asset, no category and no merchant text to propose.
        if (out == null && inAsset == null && category == null && merchant.isNullOrBlank()) {
            return null
        }
        return BillDraft(outAsset = out, inAsset = inAsset, remark = merchant, selectedCategory = category)
    }

    private fun findAsset(text: String?): AssetAccount? {
        if (text.isNullOrBlank()) return null
        // Among assets whose name appears in the text the longest name wins, so "Bank Card" beats
        // "Bank" in "Bank Card 1234"; unnamed assets never match.
        return loadAssets().filter { !it.name.isNullOrEmpty() && text.contains(it.name) }
            .maxByOrNull { it.name.length }
    }

    private fun lastBillOf(merchant: String, request: FillRequest): Bill? {
        val now = System.currentTimeMillis() / 1000L
        // The window is the last 90 days, 7,776,000 seconds; the first returned bill whose remark
        // equals the merchant exactly and that has a category is used.
        return BillDbHelper().getListByTime(
            request.currentBookId, request.finalBillType, now - 90 * 86_400L, now,
            AccountManager.getInstance().loginUserID, -1, true, null
        ).firstOrNull { it.remark == merchant && it.category != null }
    }

    /** AI first when allowed, then the local rules; the snapshot records both attempts. */
    suspend fun match(request: BillMatchRequest): BillMatchResult? {
        val fillRequest = FillRequest(request.billInfo, request.bookId, request.billType)
        val context = AppContextHolder.getContext()
        var aiContext: MatchContext? = null
        // AI runs only when the user setting is on and the service allows it.
        if (AutoRecordPrefs.isAiMatchEnabled(context) && AutoServiceManager.canUseAiMatch()) {
            val ai = AiBillFillMode(context)
            val draft = ai.fill(fillRequest)
            // Kept even when the AI returns nothing, so the fallback snapshot can record the AI
            // attempt.
            aiContext = ai.lastMatchContext
            if (draft != null) {
                // An AI hit stores its context in the first two slots and no local one.
                lastSnapshot = MatchSnapshot(aiContext, aiContext, null)
                return toResult(draft)
            }
        }
        val draft = fill(fillRequest)
        // The local context goes in the first and third slots and aiContext, null when AI was not
        // tried, in the second.
        lastSnapshot = MatchSnapshot(lastMatchContext, aiContext, lastMatchContext)
        return draft?.let { toResult(it) }
    }

    /**
     * The fee and timeStr of the result stay null, since a draft has no such values.
     */
    private fun toResult(draft: BillDraft) = BillMatchResult(
        matchByAi = draft.fromAi,
        billType = draft.billType,
        amount = draft.amount,
        timeMillis = draft.timeMillis,
        remark = draft.remark,
        selectedCategory = draft.selectedCategory,
        outAsset = draft.outAsset,
        inAsset = draft.inAsset
    )
}
