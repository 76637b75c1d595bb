/*
 * Gives the bill screens their switches and their base currency. The feature switches pass
 * straight through to UserSwitch. Tag, bill flag, coupon and multi-currency read an int through
 * switchValue. It returns the logged-in user's server-sent value, or a device-wide value when
 * logged out.
 */
package config

import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.config.UserSwitch
import lib.base.core.prefs.PrefUtils

/**
 * The user's bill settings read by the bill screens: the feature switches kept by UserSwitch, and
 * the tag, bill flag, coupon and multi-currency switches and the base currency that the server sends in the
 * user config (stored under "apiconfu_" keys while logged in).
 */
object BillImageConfig {

    /**
     * Currency of a user who never chose one.
     */
    private const val DEFAULT_BASE_CURRENCY = "CNY"

    @JvmStatic
    fun isBillTimeOpend(): Boolean = UserSwitch.isBillTimeOpend()

    @JvmStatic
    fun isBillImageOpend(): Boolean = UserSwitch.isBillImageOpend()

    @JvmStatic
    fun isAssetOpened(): Boolean = UserSwitch.isAssetOpened()

    @JvmStatic
    fun showMainBank(): Boolean = UserSwitch.showMainBank()

    @JvmStatic
    fun setUserSwitch(key: String, on: Boolean) {
        UserSwitch.setUserSwitch(key, on)
    }

    /**
     * Tags, bill flags and coupons count as on unless set otherwise, while multi-currency counts
     * as off.
     */
    @JvmStatic
    fun isTagEnabled(): Boolean = switchValue("tagon", 1) == 1

    @JvmStatic
    fun enableBillFlag(): Boolean = switchValue("billflagon", 1) == 1

    /**
     * Whether a negative fee may be booked as a coupon (discount) on spend and transfer bills.
     */
    @JvmStatic
    fun isCouponOpened(): Boolean = switchValue("couponon", 1) == 1

    @JvmStatic
    fun enableMultipleCurrency(): Boolean = switchValue("multicurrencyon", 0) == 1

    @JvmStatic
    fun getBaseCurrency(): String {
        val symbol = PrefUtils.getUserString("apiconfu_basecur", null)
        // A null or empty stored symbol falls back to the default.
        return if (symbol.isNullOrEmpty()) DEFAULT_BASE_CURRENCY else symbol
    }

    /**
     * Called once the server has taken the new base currency.
     */
    @JvmStatic
    fun updateBaseCurrency(symbol: String) {
        PrefUtils.putUserValue("apiconfu_basecur", symbol)
    }

    /**
     * Logged in, key "tagon" is read as the user value "apiconfu_tagon". Logged out, it is read as
     * plain "tagon".
     */
    private fun switchValue(key: String, defaultValue: Int): Int {
        return if (AccountManager.getInstance().isLogin) {
            PrefUtils.getUserInt("apiconfu_$key", defaultValue)
        } else {
            PrefUtils.getInt(key, defaultValue)
        }
    }
}
