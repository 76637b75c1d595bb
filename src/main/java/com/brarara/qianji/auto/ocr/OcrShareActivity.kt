/*
 * Takes an image shared to the app, or one the user picks, reads its text with OCR, sends that
 * text to a matcher, and opens the add-bill screen with the draft bill that comes back. Both
 * onCreate and onNewIntent go through handleIntent. That checks the prerequisites, resolves a
 * readable image URI and calls startRecognition, which runs recognizeImage as a coroutine. Two
 * fields persist between attempts: pendingIntent, which the retry button replays, and ocrJob, of
 * which at most one runs at a time. Every failure inside recognition is written to a failure log
 * with the stage timings and shown through showError.
 */
package com.brarara.qianji.auto.ocr

import com.brarara.qianji.book.manager.BookManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import text.TextSanitizer
import com.google.gson.Gson
import com.brarara.qianji.R
import com.brarara.qianji.bill.add.AddBillActivity
import e9.AutoRecordPrefs
import com.brarara.qianji.app.account.AccountManager
import gd.BillTypeDetector
import gd.BitmapDecoder
import gd.OcrInput
import gd.OcrRecognizer
import gd.ShareImageResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.brarara.qianji.ui.base.BaseActivity
import tc.AutoServiceManager
import aimatch.AssetMatcher
import aimatch.LineFilter
import aimatch.TextLimiter
import app.log.Logger

class OcrShareActivity : BaseActivity() {
    /**
     * Thrown when the matcher's error text reads as a rate limit. Its own message "rate_limit"
     * also satisfies isRateLimitMessage, so the catch block treats it as a rate limit either way
     * and hides the retry button.
     */
    class RateLimitException : IllegalStateException("rate_limit")

    private val gson = Gson()

    private lateinit var progressView: View
    private lateinit var statusView: TextView
    private lateinit var errorView: TextView
    private lateinit var retryButton: View

    /**
     * The recognition in flight. startRecognition cancels and replaces it, and onDestroy cancels
     * it, so a stale run cannot open the add-bill screen.
     */
    private var ocrJob: Job? = null
    /**
     * The last intent given to handleIntent. Retry replays it, which reruns the prerequisite
     * checks and URI resolution from the start.
     */
    private var pendingIntent: Intent? = null

    /**
     * Registered as a field because activity-result launchers must be registered before the
     * activity starts. GetContent returns a null URI when the user cancels.
     */
    private val imagePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        onImagePicked(uri)
    }

    override fun getLayout(): Int = R.layout.activity_ocr_share

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.ocr_share_title)
        toolbar.setNavigationIcon(R.drawable.ic_arroback)

        progressView = fview(R.id.ocr_progress)
        statusView = fview<TextView>(R.id.ocr_status) as TextView
        errorView = fview<TextView>(R.id.ocr_error) as TextView
        retryButton = fview(R.id.ocr_retry)
        retryButton.setOnClickListener { onRetryClick(it) }

        handleIntent(intent)
    }

    /**
     * Only a non-null intent replaces the current one. It is stored with setIntent so that
     * getIntent matches the request being processed.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
            handleIntent(intent)
        }
    }

    override fun onDestroy() {
        ocrJob?.cancel()
        super.onDestroy()
    }

    /**
     * Resets the UI and then stops at the first failed step. Each early return leaves its error
     * showing for the user.
     */
    private fun handleIntent(intent: Intent) {
        pendingIntent = intent
        progressView.visibility = View.VISIBLE
        retryButton.visibility = View.GONE
        errorView.text = null
        setStatus(R.string.ocr_status_preparing)

        if (!checkPrerequisites()) return

        val imageUris = ShareImageResolver.resolve(intent)
        val resolvedUri = ShareImageResolver.firstReadable(contentResolver, imageUris)
        // If the share held URIs but none could be read, the picker opens so the user can grant
        // access by choosing the image again. If the share held no URIs, only the error is shown.
        if (resolvedUri == null) {
            if (imageUris.isNotEmpty()) {
                showError(getString(R.string.ocr_error_no_access))
                imagePicker.launch("image/*")
            } else {
                showError(getString(R.string.ocr_error_no_image))
            }
            return
        }

        if (!ShareImageResolver.isImage(contentResolver, resolvedUri, intent.type)) {
            showError(getString(R.string.ocr_error_not_image))
            return
        }

        startRecognition(resolvedUri)
    }

    private fun onRetryClick(view: View) {
        val intent = pendingIntent
        if (intent != null) {
            handleIntent(intent)
        } else {
            imagePicker.launch("image/*")
        }
    }

    private fun onImagePicked(uri: Uri?) {
        if (uri == null) {
            showError(getString(R.string.ocr_error_no_access))
            return
        }
        startRecognition(uri)
    }

    /**
     * Cancelling the earlier job first keeps two recognitions from both finishing and launching
     * AddBillActivity.
     */
    private fun startRecognition(uri: Uri) {
        progressView.visibility = View.VISIBLE
        retryButton.visibility = View.GONE
        errorView.text = null
        setStatus(R.string.ocr_status_recognizing)
        ocrJob?.cancel()
        ocrJob = lifecycleScope.launch {
            recognizeImage(uri)
        }
    }

    /**
     * Each stage timer stays 0 until its stage completes, so the failure log shows how far the run
     * got. For example, if the matcher throws, decodeMs and ocrMs are filled in while matchMs and
     * resultBuildMs stay 0.
     */
    private suspend fun recognizeImage(uri: Uri) {
        val startTime = SystemClock.elapsedRealtime()
        var decodeMs = 0L
        var ocrMs = 0L
        var matchMs = 0L
        var resultBuildMs = 0L
        var requestId: String? = null
        var responseJson: String? = null
        var ocrText: String? = null
        var normalizedText: String? = null

        try {
            val userId = AccountManager.getInstance().loginUserID
            val book = BookManager.getInstance().currentBook

            setStatus(R.string.ocr_status_recognizing)
            // Decoding and OCR run on the IO dispatcher. The finally block recycles the bitmap
            // even when recognize throws. decodeMs is assigned inside this block, before OCR
            // starts.
            val ocrResult = withContext(Dispatchers.IO) {
                val decodeStart = SystemClock.elapsedRealtime()
                val bitmap = BitmapDecoder.decode(this@OcrShareActivity, uri)
                decodeMs = SystemClock.elapsedRealtime() - decodeStart
                try {
                    OcrRecognizer().recognize(OcrInput(bitmap, uri))
                } finally {
                    bitmap.recycle()
                }
            }
            // This is the duration the recognizer reports, not one measured here. It is also
            // passed to the matcher.
            ocrMs = ocrResult.durationMs

            ocrText = normalizeText(ocrResult.text)
            // Text that is empty after normalizeText becomes an error whose message is shown to
            // the user.
            if (ocrText.isBlank()) {
                throw IllegalStateException(getString(R.string.ocr_error_empty_text))
            }

            if (Logger.isEnabled()) {
                Logger.log("OCR原始文本\n$ocrText")
            }

            // The text is truncated first and filtered second. The log line appears only when
            // filtering actually removed something.
            val truncatedText = TextLimiter.truncate(ocrText)
            val filteredText = LineFilter.filterText(truncatedText)
            if (filteredText != truncatedText) {
                Logger.log("=====OCR 已过滤多余文本，原长度=${truncatedText.length}，过滤后=${filteredText.length}")
            }

            normalizedText = TextSanitizer.sanitize(filteredText)
            setStatus(R.string.ocr_status_analyzing)

            val matchContext = withContext(Dispatchers.IO) {
                OcrDraftBuilder.loadContext(userId, book.bookId)
            }
            // The detected bill type decides which category tree is sent to the matcher, and it is
            // later passed to the draft builder.
            val billType = BillTypeDetector.detect(normalizedText ?: "")

            val match = run {
                val matchStart = SystemClock.elapsedRealtime()
                val result = withContext(Dispatchers.IO) {
                    AssetMatcher.matchOcrTextSync(
                        this@OcrShareActivity,
                        userId,
                        book.bookId,
                        BillTypeDetector.toApiString(billType),
                        normalizedText ?: "",
                        matchContext.categoryTreeFor(billType),
                        matchContext.assetCandidates(),
                        ocrMs
                    )
                }
                matchMs = SystemClock.elapsedRealtime() - matchStart
                result
            }

            // A null result means the matcher gave no response. It is reported with its own
            // message.
            if (match == null) {
                throw IllegalStateException(getString(R.string.ocr_error_no_response))
            }

            // requestId and responseJson are captured before the error check so the failure log
            // still contains them when the response carries an error.
            requestId = match.requestId
            responseJson = OcrDraftBuilder.responseJson(match)
            // Takes the first non-null of the three error fields.
            val errorMsg = match.errorMsg ?: match.error ?: match.message
            if (!errorMsg.isNullOrBlank()) {
                if (isRateLimitMessage(errorMsg)) {
                    throw RateLimitException()
                }
                throw IllegalStateException(errorMsg)
            }

            val resultBuildStart = SystemClock.elapsedRealtime()
            val draft = OcrDraftBuilder.toDraft(match, matchContext, billType) ?: throw IllegalStateException(
                getString(R.string.ocr_error_no_draft)
            )
            resultBuildMs = SystemClock.elapsedRealtime() - resultBuildStart
            val totalMs = SystemClock.elapsedRealtime() - startTime
            val timingJson = buildTimingJson(decodeMs, ocrMs, matchMs, resultBuildMs, totalMs)
            val nativeLog = OcrNativeLog.buildNativeLogJson(
                ocrText,
                normalizedText,
                responseJson,
                requestId,
                timingJson,
                null,
                draft
            )

            // The draft bill, the log JSON and the source URI go to the add-bill screen. finish()
            // then closes this screen.
            AddBillActivity.startAutoOcrDraft(this, draft.bill, nativeLog, uri)
            finish()
        } catch (e: Throwable) {
            // Cancellation from startRecognition or onDestroy is rethrown, so it is never logged
            // or shown as a failure.
            if (e is CancellationException) throw e
            val isRateLimit = e is RateLimitException || isRateLimitMessage(e.message)
            // The message is chosen in this order: rate limit, permission error, the exception's
            // own non-blank message, then the generic unknown-error text.
            val message = when {
                isRateLimit -> getString(R.string.ocr_error_rate_limit)
                isPermissionError(e) -> getString(R.string.ocr_error_no_access)
                else -> e.message?.takeIf { it.isNotBlank() } ?: getString(R.string.ocr_error_unknown)
            }
            val timingJson = buildTimingJson(
                decodeMs,
                ocrMs,
                matchMs,
                resultBuildMs,
                SystemClock.elapsedRealtime() - startTime
            )
            // The failure log has the same shape as the success log, but with the error message
            // and a null draft. Any field not yet reached stays null.
            val nativeLog = OcrNativeLog.buildNativeLogJson(
                ocrText,
                normalizedText,
                responseJson,
                requestId,
                timingJson,
                message,
                null
            )
            OcrNativeLog.writeFailure(nativeLog)
            // Rate limits disable retry. Permission errors that are not rate limits also open the
            // picker so the user can choose the image directly.
            showError(message, canRetry = !isRateLimit)
            if (!isRateLimit && isPermissionError(e)) {
                imagePicker.launch("image/*")
            }
        }
    }

    /**
     * Both failure paths show their error with retry disabled.
     */
    private fun checkPrerequisites(): Boolean {
        if (!AutoRecordPrefs.isEnabled(this)) {
            showError(getString(R.string.ocr_error_not_enabled), canRetry = false)
            return false
        }

        // -1: service unavailable, 0 and 1: usable, anything else: trial no longer usable
        return when (AutoServiceManager.getTrialStatus().type) {
            -1 -> {
                showError(getString(R.string.auto_service_unavailable), canRetry = false)
                false
            }
            0, 1 -> true
            else -> {
                showError(getString(R.string.ocr_error_trial_ended), canRetry = false)
                false
            }
        }
    }

    /**
     * Trims and lowercases before matching. For example, "Rate Limit exceeded " becomes "rate
     * limit exceeded", which contains "rate limit" and so returns true.
     */
    private fun isRateLimitMessage(message: String?): Boolean {
        val normalized = message?.trim()?.lowercase() ?: ""
        return normalized == "rate_limit" ||
            normalized.contains("rate_limit") ||
            normalized.contains("rate limit")
    }

    /**
     * Besides SecurityException, this matches message fragments that content-provider access
     * denials carry, so wrapped or rethrown denials are recognized too.
     */
    private fun isPermissionError(throwable: Throwable): Boolean {
        if (throwable is SecurityException) return true
        val message = throwable.message.orEmpty()
        return message.contains("has no access to content://") || message.contains("Permission Denial")
    }

    private fun buildTimingJson(
        decodeMs: Long,
        ocrMs: Long,
        matchMs: Long,
        resultBuildMs: Long,
        totalMs: Long
    ): String {
        // Gson serializes the map as a JSON object, for example
        // {"imageDecode":12,"ocr":340,"analyze_ai":0,"resultBuild":0,"total":400} for a run that
        // failed during matching.
        val timingMap = mapOf(
            "imageDecode" to decodeMs,
            "ocr" to ocrMs,
            "analyze_ai" to matchMs,
            "resultBuild" to resultBuildMs,
            "total" to totalMs
        )
        return gson.toJson(timingMap)
    }

    /**
     * Trims each line and drops blank ones. For example, "  Total 12 \n\n  Shop " becomes "Total
     * 12\nShop".
     */
    private fun normalizeText(raw: String): String {
        return raw
            .lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .joinToString("\n")
            .trim()
    }

    private fun setStatus(resId: Int) {
        statusView.setText(resId)
    }

    /**
     * Hides the progress indicator and switches the status to the failed text. Retry is offered
     * unless the caller passes canRetry = false.
     */
    private fun showError(message: String, canRetry: Boolean = true) {
        progressView.visibility = View.GONE
        statusView.setText(R.string.ocr_status_failed)
        errorView.text = message
        retryButton.visibility = if (canRetry) View.VISIBLE else View.GONE
    }
}
