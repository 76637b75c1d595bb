/*
 * Plain mutable holder that Gson fills from the matcher's JSON reply. Every field is nullable
 * because the reply form and any error decide which fields are present. AssetMatcher also builds
 * one by hand, with only error set, when a request fails.
 */
package aimatch

/**
 * Reply of the AI matcher (server "aimatch/match"). Category and sub-category are indices into
 * the lists that were sent; assets are names. The OCR form also carries the amount, fee, time
 * and bill type read from the text.
 */
class AiMatchResponse {
    var requestId: String? = null
    var error: String? = null
    var errorMsg: String? = null
    var message: String? = null
    var remainingQuota: Int? = null
    var categoryIdx: Int? = null
    var subCategoryIdx: Int? = null
    var firstAssetName: String? = null
    var secondAssetName: String? = null
    var remark: String? = null
    var amount: Double? = null
    var fee: Double? = null

    /** Bill time in milliseconds. */
    var timeMillis: Long? = null
    var billType: String? = null
}
