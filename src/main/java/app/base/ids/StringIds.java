/*
 * Re-exports the app's invalid-parameters string id as a constant for the base kit.
 */
package app.base.ids;

import com.brarara.qianji.R;

/**
 * String resources the base kit shows.
 */
public final class StringIds {
    public static final int error_invalid_params = R.string.error_invalid_params;
}
