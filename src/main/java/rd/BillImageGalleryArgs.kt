package rd

/** What the gallery shows: the images of one book's bills; scopeDescription names it in the subtitle. */
data class BillImageGalleryArgs(val bookId: Long, val scopeDescription: String)
