package statitem

import android.view.View
import androidx.annotation.StringRes

/** One figure of a statistics header: its title, its value and what a tap on it opens. */
class StatItem(
    @StringRes val title: Int,
    val value: String,
    val onClickListener: View.OnClickListener? = null
)
