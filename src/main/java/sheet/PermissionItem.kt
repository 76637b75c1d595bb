package sheet

/**
 * One row of a PermissionSheet: a title (none when not above 0), an optional description, and an icon given either as a
 * drawable (icon, 0 for none) or as an image url.
 */
class PermissionItem @JvmOverloads constructor(
    val title: Int,
    val desc: Int?,
    val icon: Int = 0,
    val iconUrl: String? = null
)
