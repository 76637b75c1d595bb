package com.brarara.qianji.auto.floatview.fillmode

import aimatch.AiMatchResponse
import aimatch.AssetMatcher
import aimatch.Hasher
import aimatch.LineExtractor
import aimatch.LineFilter
import aimatch.MatchCache
import aimatch.MatchContext
import aimatch.TextLimiter
import aimatch.TextTruncator
import android.content.Context
import android.os.SystemClock
import app.base.context.AppContextHolder
import billfill.BillDraft
import billfill.BillFillMode
import billfill.FillRequest
import com.google.gson.Gson
import config.BillImageConfig
import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper
import com.brarara.qianji.data.db.dbhelper.CategoryDbHelper
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Category
import app.log.Logger
import text.TextSanitizer
import com.brarara.qianji.app.account.AccountManager
import java.util.TimeZone

class AiBillFillMode @JvmOverloads constructor(
    private val context: Context = AppContextHolder.getContext()
) : BillFillMode {
    private val gson = Gson()
    private val cacheWindowMillis = 60_000L
    var lastMatchContext: MatchContext? = null

    override suspend fun fill(request: FillRequest): BillDraft? {
        // Cleared first so callers never read the context of an earlier fill after an early
        // return.
        lastMatchContext = null
        val nodes = request.billInfo.nodeList
        Logger.info("======AiBillFillMode AI匹配开始，nodeList count=${nodes?.size}")
        if (nodes.isNullOrEmpty()) {
            Logger.info("======AiBillFillMode billInfo.nodeList 为空，放弃AI匹配")
            return null
        }

        val userId = AccountManager.getInstance().loginUserID
        val billType = billTypeToKey(request.finalBillType)
        // A zero or negative bill time falls back to now, so cache windows still have a reference
        // time.
        val recordTimeMillis = request.billInfo.timeMillis.takeIf { it > 0 } ?: System.currentTimeMillis()
        val startRealtime = SystemClock.elapsedRealtime()
        val lines = LineExtractor.extractLines(
            nodes,
            maxTextLength = 400,
            maxChunkLength = 400
        )
        // The raw text keeps every extracted line, untrimmed and unfiltered, and is only recorded
        // for diagnostics; the matcher never sees it.
        val rawText = TextTruncator.truncate(lines.joinToString(separator = "\n"), 4096)
        // Limit the text, keep non-empty trimmed lines and drop the filtered ones
        val cleanedText = TextTruncator.truncate(
            LineFilter.filterLines(
                TextLimiter.truncate(
                    lines.joinToString(separator = "\n"),
                    request.billInfo.textLimit,
                    request.billInfo.textMin
                )
                    .lines()
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
            ).joinToString(separator = "\n"),
            4096
        )
        // Truncated again because sanitizing may lengthen the text past 4096 characters.
        val queueText = TextTruncator.truncate(TextSanitizer.sanitize(cleanedText), 4096)

        // Blank means filtering or sanitizing removed everything; the matcher is not called and
        // the timings record zero analysis time.
        if (queueText.isBlank()) {
            Logger.info("======AiBillFillMode 文本为空，放弃匹配")
            lastMatchContext = MatchContext(
                source = "ai",
                clientOrderId = null,
                timingsJson = gson.toJson(
                    mapOf(
                        "total" to (SystemClock.elapsedRealtime() - startRealtime),
                        "analyze_ai" to 0L
                    )
                ),
                textRaw = rawText,
                textSanitized = queueText,
                responseJson = null,
                sourceText = runCatching { request.billInfo.sourceText }.getOrNull(),
                errorMsg = "text_blank_after_filter_or_sanitize"
            )
            return null
        }

        // The key hashes the sanitized text actually sent, so texts that differ only in lines
        // removed by filtering or sanitizing share one entry.
        val cacheKey = MatchCache.makeKey(
            userId = userId,
            bookId = request.currentBookId,
            billType = billType,
            sourceId = request.billInfo.sourceId,
            textHash8 = Hasher.sha256Hex8(queueText)
        )
        // The window is measured against the bill's record time, not the wall clock, so two reads
        // of the same bill within 60 seconds of record time share one result.
        val cached = MatchCache.getRecentSuccess(cacheKey, recordTimeMillis, cacheWindowMillis)
        if (cached != null) {
            val cachedMatchContext = cached.matchContext ?: MatchContext(source = "ai")
            // Timings, request id and response come from the cached context; only the texts are
            // refreshed, and the error marks the cache hit.
            lastMatchContext = cachedMatchContext.copy(
                source = "ai",
                textRaw = rawText,
                textSanitized = queueText,
                sourceText = runCatching { request.billInfo.sourceText }.getOrNull(),
                errorMsg = "cache_hit"
            )
            return cached.output
        }

        // Runs only after the success cache missed, so a recent success is always served; a recent
        // attempt with no cached success returns null without calling the matcher.
        if (MatchCache.shouldSkipAttempt(cacheKey, recordTimeMillis, cacheWindowMillis)) {
            Logger.info("======AiBillFillMode shouldSkipAttempt 放弃匹配")
            lastMatchContext = MatchContext(
                source = "ai",
                clientOrderId = null,
                timingsJson = gson.toJson(
                    mapOf(
                        "total" to (SystemClock.elapsedRealtime() - startRealtime),
                        "analyze_ai" to 0L
                    )
                ),
                textRaw = rawText,
                textSanitized = queueText,
                responseJson = null,
                sourceText = runCatching { request.billInfo.sourceText }.getOrNull(),
                errorMsg = "skipped_recent_attempt"
            )
            return null
        }

        val analyzeStartRealtime = SystemClock.elapsedRealtime()
        // Categories are loaded once and reused for both the request indices and resolving the
        // returned indices, so both refer to the same ordering.
        val categoryPair = loadCategoryPair(userId, request.currentBookId)
        val response = AssetMatcher.matchA11yTextSync(
            context = context,
            userId = userId,
            bookId = request.currentBookId,
            biType = billType,
            text = queueText,
            categories = buildCategoryInfos(categoryPair, billType),
            assets = getAssetAccountInfos(userId),
            // The local zone's offset from UTC, not the text limit, is the timezone the server reads.
            clientSystemTimezoneOffsetMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis()),
            clientType = "android"
        )
        val analyzeAiDurationMillis = SystemClock.elapsedRealtime() - analyzeStartRealtime

        if (response == null) {
            // Clearing the attempt for this key lets the same text be sent again at once instead
            // of being skipped for the rest of the window.
            MatchCache.clearAttempt(cacheKey)
            lastMatchContext = MatchContext(
                source = "ai",
                clientOrderId = null,
                timingsJson = gson.toJson(
                    mapOf(
                        "total" to (SystemClock.elapsedRealtime() - startRealtime),
                        "analyze_ai" to analyzeAiDurationMillis
                    )
                ),
                textRaw = rawText,
                textSanitized = queueText,
                responseJson = null,
                sourceText = runCatching { request.billInfo.sourceText }.getOrNull(),
                errorMsg = "resp_null"
            )
            return null
        }

        val respError = response.error
        val errorMsg = response.errorMsg
        val respMessage = response.message
        // A message only counts as a failure when the quota is used up
        val shouldClear =
            !respError.isNullOrBlank() || !errorMsg.isNullOrBlank() ||
                (!respMessage.isNullOrBlank() && response.remainingQuota?.let { it <= 0 } == true)
        if (shouldClear) {
            MatchCache.clearAttempt(cacheKey)
            lastMatchContext = MatchContext(
                source = "ai",
                clientOrderId = response.requestId,
                timingsJson = gson.toJson(
                    mapOf(
                        "total" to (SystemClock.elapsedRealtime() - startRealtime),
                        "analyze_ai" to analyzeAiDurationMillis
                    )
                ),
                textRaw = rawText,
                textSanitized = queueText,
                responseJson = runCatching { gson.toJson(response) }.getOrNull(),
                sourceText = runCatching { request.billInfo.sourceText }.getOrNull(),
                errorMsg = response.errorMsg ?: response.error ?: response.message ?: "ai_failed"
            )
            return null
        }

        val totalDurationMillis = SystemClock.elapsedRealtime() - startRealtime
        lastMatchContext = MatchContext(
            source = "ai",
            clientOrderId = response.requestId,
            timingsJson = gson.toJson(
                mapOf(
                    "total" to totalDurationMillis,
                    "analyze_ai" to analyzeAiDurationMillis
                )
            ),
            textRaw = rawText,
            textSanitized = queueText,
            responseJson = gson.toJson(response),
            sourceText = runCatching { request.billInfo.sourceText }.getOrNull(),
            errorMsg = null
        )
        val categoryPairResult = buildBillResult(request, response, categoryPair, userId)
        // A draft with no remark, category, asset, amount or time counts as no match: the attempt
        // is cleared and nothing is cached, so later calls retry.
        return if (categoryPairResult.isEmptyBillDraft()) {
            MatchCache.clearAttempt(cacheKey)
            null
        } else {
            MatchCache.saveSuccess(cacheKey, recordTimeMillis, categoryPairResult, lastMatchContext)
            categoryPairResult
        }
    }

    fun getAssetAccountInfos(userId: String): List<AssetMatcher.AssetInfo> {
        return AssetAccountDbHelper().listAll(userId, 0, false, -1, -1).map {
            AssetMatcher.AssetInfo(
                name = it.name,
                // Accounts hold no currency of their own: their money is in the base currency.
                currency = BillImageConfig.getBaseCurrency()
            )
        }
    }

    // First holds the expense categories, second the income categories
    fun loadCategoryPair(userId: String, bookId: Long): Pair<List<Category>, List<Category>> {
        val categoryDbHelper = CategoryDbHelper()
        // Any failure reading a category type gives an empty list, so the other type can still be
        // matched.
        val expenseCategory = try {
            categoryDbHelper.getByType(userId, bookId, 0, false, true)
        } catch (e: Throwable) {
            emptyList()
        }
        val incomeCategory = try {
            categoryDbHelper.getByType(userId, bookId, 1, false, true)
        } catch (e: Throwable) {
            emptyList()
        }
        return Pair(expenseCategory, incomeCategory)
    }

    fun buildCategoryInfos(
        categoryPair: Pair<List<Category>, List<Category>>,
        billType: String
    ): List<AssetMatcher.CategoryInfo> {
        // Every type other than income, including transfer and reimburse, sends the expense
        // categories.
        val categories = if (billType == "income") categoryPair.second else categoryPair.first
        return categories.map { category ->
            val subCats = category.getSubList()?.mapNotNull { it.name } ?: emptyList()
            AssetMatcher.CategoryInfo(category.name, subCats)
        }
    }

    fun matchAssets(
        userId: String,
        response: AiMatchResponse
    ): Pair<AssetAccount?, AssetAccount?> {
        val assets = AssetAccountDbHelper().listAll(userId, 0, false, -1, -1)
        // Assets are matched by exact name; the first account with that name wins, and an unknown
        // name gives null.
        val firstAsset = response.firstAssetName?.let { name -> assets.firstOrNull { it.name == name } }
        val secondAsset = response.secondAssetName?.let { name -> assets.firstOrNull { it.name == name } }
        return Pair(if (firstAsset != null) firstAsset else null, secondAsset)
    }

    fun matchCategory(
        categoryPair: Pair<List<Category>, List<Category>>,
        response: AiMatchResponse,
        billType: Int
    ): Category? {
        // Must pick the same list as buildCategoryInfos, because the returned index points into
        // the list that was sent.
        val categories = if (billTypeToKey(billType) == "income") categoryPair.second else categoryPair.first
        val categoryIdx = response.categoryIdx ?: return null
        // An index outside the list yields no category rather than an exception.
        if (categoryIdx < 0 || categoryIdx >= categories.size) return null
        val category = categories[categoryIdx]
        // A missing sub-index picks the parent; an out-of-range one also falls back to the parent.
        val subCategoryIdx = response.subCategoryIdx ?: return category
        val subList = category.getSubList()
        return if (subCategoryIdx >= 0 && !subList.isNullOrEmpty() && subCategoryIdx < subList.size) {
            subList[subCategoryIdx]
        } else {
            category
        }
    }

    fun buildBillResult(
        request: FillRequest,
        response: AiMatchResponse,
        categoryPair: Pair<List<Category>, List<Category>>,
        userId: String
    ): BillDraft {
        val billType = request.finalBillType
        val assets = matchAssets(userId, response)
        return BillDraft(
            outAsset = assets.first,
            inAsset = assets.second,
            remark = response.remark,
            selectedCategory = matchCategory(categoryPair, response, billType),
            fromAi = true
        )
    }

    /**
     * Type 4 and any unlisted value map to expense; these keys are also part of the cache key.
     */
    fun billTypeToKey(type: Int): String {
        return when (type) {
            1 -> "income"
            2 -> "transfer"
            3 -> "credit_pay"
            5 -> "reimburse"
            else -> "expense"
        }
    }

    /**
     * Amount and time are never set by buildBillResult, so here emptiness depends on remark,
     * category and assets.
     */
    fun BillDraft.isEmptyBillDraft(): Boolean {
        return remark.isNullOrBlank() &&
            selectedCategory == null &&
            outAsset == null &&
            inAsset == null &&
            amount == null &&
            timeMillis == null
    }
}
