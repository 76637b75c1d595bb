/*
 * Prepares screen text for the matcher. Node texts become lines, noise lines are dropped, long
 * texts are cut, and a short hash identifies a text for caching. Each object is stateless apart
 * from its constant patterns.
 */
package aimatch

import com.mivelia.qianji.auto.model.AutoViewNode
import java.security.MessageDigest

object TextTruncator {
    /** The first [max] characters. */
    @JvmStatic
    fun truncate(text: String, max: Int): String = if (text.length <= max) text else text.substring(0, max)
}

object TextLimiter {
    const val DEFAULT_LIMIT = 2000
    const val DEFAULT_MIN = 200

    /**
     * Cuts text longer than [limit] at the last line break before the limit, but not before
     * [min] characters; without such a break it cuts at the limit.
     */
    @JvmStatic
    @JvmOverloads
    fun truncate(text: String, limit: Int = DEFAULT_LIMIT, min: Int = DEFAULT_MIN): String {
        if (limit <= 0 || text.length <= limit) return text
        // lastIndexOf searches back from index limit, so a break exactly at the limit counts.
        // Example with limit 2000 and min 200: a break at 1500 cuts to 1500 characters, leaving
        // the break out, while a last break at 150 cuts at 2000.
        val cut = text.lastIndexOf('\n', limit)
        return if (cut >= min) text.substring(0, cut) else text.substring(0, limit)
    }
}

/** Drops screen texts that carry nothing about the bill: bare symbols, clock and battery texts, navigation words. */
object LineFilter {
    private val NOISE = setOf("返回", "完成", "更多", "关闭", "分享", "首页", "我的", "确定", "取消", "帮助")
    private val CLOCK = Regex("^\\d{1,2}:\\d{2}$")
    private val PERCENT = Regex("^\\d{1,3}%$")
    /**
     * \p{Punct} covers only ASCII punctuation, so the full-width marks are listed by hand. A line
     * of only such marks and spaces is noise.
     */
    private val SYMBOLS = Regex("^[\\p{Punct}\\s·•|>＞<＜、。，]*$")

    @JvmStatic
    fun isNoise(line: String): Boolean {
        val t = line.trim()
        return t.isEmpty() || t in NOISE || CLOCK.matches(t) || PERCENT.matches(t) || SYMBOLS.matches(t)
    }

    @JvmStatic
    fun filterLines(lines: List<String>): List<String> = lines.filter { !isNoise(it) }

    @JvmStatic
    fun filterText(text: String): String = filterLines(text.lines()).joinToString("\n")
}

object Hasher {
    /** First 8 hex digits of the SHA-256 of the UTF-8 text. */
    @JvmStatic
    fun sha256Hex8(text: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
        return digest.take(4).joinToString("") { "%02x".format(it) }
    }
}

object LineExtractor {
    /**
     * One line per node text (or description when it has no text), in node order, each cut to
     * [maxTextLength]; consecutive repeats are dropped and lines are split into chunks of at most
     * [maxChunkLength].
     */
    @JvmStatic
    fun extractLines(nodes: List<AutoViewNode>, maxTextLength: Int, maxChunkLength: Int): List<String> {
        val out = ArrayList<String>()
        for (node in nodes) {
            val raw = (node.text ?: node.contentDescription)?.trim() ?: continue
            if (raw.isEmpty()) continue
            val text = TextTruncator.truncate(raw.replace('\n', ' '), maxTextLength)
            // Only an exact repeat of the previous output line is skipped, so the same text after
            // a different one is kept.
            if (out.isNotEmpty() && out.last() == text) continue
            // Example: a 90-character text with maxChunkLength 40 adds lines of 40, 40 and 10
            // characters.
            text.chunked(maxChunkLength).forEach { out.add(it) }
        }
        return out
    }
}
