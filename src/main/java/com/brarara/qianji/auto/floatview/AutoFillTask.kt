/*
 * Produces a bill draft for a fill request. The AI fill mode runs only when the preference and the
 * service both allow it; otherwise, or when AI returns a null draft, the local fill mode supplies
 * the draft. Both paths set a MatchSnapshot on the view before returning. Callers should therefore
 * read view.matchSnapshot only after run completes.
 */
package com.brarara.qianji.auto.floatview

import com.brarara.qianji.auto.floatview.fillmode.AiBillFillMode
import billfill.BillDraft
import billfill.FillRequest
import e9.AutoRecordPrefs
import ed.MatchSnapshot
import tc.AutoServiceManager
import aimatch.MatchContext
import app.log.Logger

/**
 * 自动填充：AI 匹配可用时先用 [AiBillFillMode] 填充；
 * 未启用 AI 或 AI 未返回结果时，降级到本地填充。
 *
 * [run] 设定 [AutoBillFloatingView.matchSnapshot] 并返回最终草稿。
 */
internal class AutoFillTask(
    private val view: AutoBillFloatingView,
    private val request: FillRequest
) {

    suspend fun run(): BillDraft? {
        val ctx = view.context
        // 1. 尝试 AI 匹配（优先）
        val useAi = AutoRecordPrefs.isAiMatchEnabled(ctx) && AutoServiceManager.canUseAiMatch()
        // This stays null when AI is skipped, so the local snapshot then has null in its second
        // slot.
        var aiMatch: MatchContext? = null
        if (useAi) {
            Logger.info("AutoBillFloatingView AI 匹配 开始")
            val aiDraft = view.aiFillMode.fill(request)
            aiMatch = view.aiFillMode.lastMatchContext
            if (aiDraft != null) {
                // The AI context fills the first two slots and the third is null, because no local
                // match context exists on this path.
                view.matchSnapshot = MatchSnapshot(aiMatch, aiMatch, null)
                return aiDraft
            }
            Logger.warn("AutoBillFloatingView: AI match failed or skipped, falling back to local mode.")
        }

        // 2. 降级到本地（或未启用 AI 时直接走本地）
        val localDraft = view.localFillMode.fill(request)
        val localMatch = view.localFillMode.lastMatchContext
        // The local context goes in the first and third slots. The second slot keeps whatever
        // context the failed AI attempt left, or null if AI never ran.
        view.matchSnapshot = MatchSnapshot(
            localMatch,
            aiMatch,
            localMatch
        )
        return localDraft
    }
}
