/*
 * Handles images shared into the app. ShareImageResolver gathers every uri a share intent carries,
 * picks the first one that opens and checks whether it is an image. BitmapDecoder then loads it
 * scaled down, while OcrInput and OcrResult carry the bitmap in and the read text out.
 * BillTypeDetector reads a bill type from such text by keywords and maps type numbers to API
 * strings.
 */
package gd

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build

/** Finds the images an intent shares and checks they can be read. */
object ShareImageResolver {

    @JvmStatic
    fun resolve(intent: Intent): List<Uri> {
        // LinkedHashSet drops repeats while keeping first-seen order: stream extras, then clip
        // data, then the intent's data uri. A stream uri that also appears in clip data yields a
        // single entry.
        val uris = LinkedHashSet<Uri>()
        if (Intent.ACTION_SEND_MULTIPLE == intent.action) {
            // From API 33 the typed getter is used; older versions take the untyped one.
            val list: List<Uri>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
            }
            list?.let { uris.addAll(it) }
        } else {
            val uri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(Intent.EXTRA_STREAM)
            }
            uri?.let { uris.add(it) }
        }
        intent.clipData?.let { clip ->
            for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
        }
        intent.data?.let { uris.add(it) }
        return uris.toList()
    }

    /** The first uri whose content opens; null when none does. */
    @JvmStatic
    fun firstReadable(resolver: ContentResolver, uris: List<Uri>): Uri? = uris.firstOrNull { uri ->
        try {
            // Opening and then closing the stream shows the uri is readable. A null stream or any
            // exception counts as unreadable, and the search moves on to the next uri.
            resolver.openInputStream(uri)?.use { true } ?: false
        } catch (e: Exception) {
            false
        }
    }

    /** By the intent's type, else by the type the provider reports. */
    @JvmStatic
    fun isImage(resolver: ContentResolver, uri: Uri, intentType: String?): Boolean {
        // An image/ intent type is accepted without asking the provider.
        if (intentType != null && intentType.startsWith("image/")) return true
        val type = try {
            resolver.getType(uri)
        } catch (e: Exception) {
            null
        }
        return type?.startsWith("image/") ?: (intentType == null)
    }
}

object BitmapDecoder {
    private const val MAX_SIDE = 2048

    /** Decodes the image, halving its size until the longer side is at most 2048 pixels. */
    @JvmStatic
    fun decode(context: Context, uri: Uri): Bitmap {
        val resolver = context.contentResolver
        // The first pass reads only the dimensions, no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // Powers of two: for 5000 x 3000, 5000 > 2048 gives 2, 2500 > 2048 gives 4, and 1250 fits,
        // so the result is about 1250 x 750.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        // A second, separate stream is opened for the real decode; a null stream or failed decode
        // throws IllegalStateException.
        return resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IllegalStateException("无法读取图片")
    }
}

/**
 * Pairs the decoded bitmap with the uri it came from.
 */
class OcrInput(val bitmap: Bitmap, val uri: Uri)

/**
 * The text read from the image and how long reading took, in milliseconds.
 */
class OcrResult(val text: String, val durationMs: Long)

/** Bill types read from a text: 0 expense, 1 income, 2 transfer, 3 credit repayment. */
object BillTypeDetector {

    @JvmStatic
    fun detect(text: String): Int = when {
        // Rules are checked in order and the first hit wins, so text matching both a type-3
        // keyword and a transfer keyword gives 3, and text matching none gives 0.
        text.contains("还款") -> 3
        text.contains("转账") || text.contains("转出至") || text.contains("转入") -> 2
        text.contains("收款成功") || text.contains("已收款") || text.contains("收入") || text.contains("退款") -> 1
        else -> 0
    }

    /**
     * 5 has a mapping although detect never returns it; 0, 4 and any other unknown number become
     * expense.
     */
    @JvmStatic
    fun toApiString(type: Int): String = when (type) {
        1 -> "income"
        2 -> "transfer"
        3 -> "credit_pay"
        5 -> "reimburse"
        else -> "expense"
    }
}
