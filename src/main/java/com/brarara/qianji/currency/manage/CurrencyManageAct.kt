/*
 * Lets the user view and change the base currency and browse currency lists. Tapping the
 * base-currency row opens a chooser. A pick that differs from the current base currency is
 * confirmed in a dialog and then sent to the server as a user config update. When that request
 * finishes, the callback writes the symbol into BillImageConfig and refreshes both the label and
 * the visible list page. A ViewPager of CurrencyListFragment pages holds the lists, and a toolbar
 * tap scrolls the shown page to its top.
 */
package com.brarara.qianji.currency.manage

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.brarara.qianji.R
import com.brarara.qianji.data.model.Currency
import com.brarara.qianji.api.user.UserApi
import com.brarara.qianji.ui.webview.WebViewActivity
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.ui.adapter.BaseFragmentPagerAdapter as BaseTabFragmentAdapter
import com.brarara.qianji.ui.base.BaseActivity
import bottomsheet.BottomSheetDialog2
import app.net.RequestListener
import config.BillImageConfig
import config.UrlConfig
import currencychoose.CurrencyChooseDialog
import currencychoose.CurrencyChooseView
import currencylist.CurrencyListFragment
import app.ui.dialog.DialogHelper
import com.brarara.qianji.ui.fragment.BaseFragment
import org.json.JSONObject
import com.brarara.arc.http.response.SingleResponse
import scroll.ScrollToTop as ScrollableToTop

class CurrencyManageAct : BaseActivity() {

    /**
     * Assigned in initViewPager during onCreate. refreshCurrentList and scrollToTop both read it,
     * so neither may run before onCreate.
     */
    lateinit var viewPager: ViewPager

    private class CurrencyChooseListener(private val activity: CurrencyManageAct) : CurrencyChooseView.CurrencyChooseCallback {

        /**
         * The sheet is closed first, then the pick goes to confirmBaseCurrency, which returns
         * early when the pick equals the current base currency.
         */
        override fun onChoose(dialog: BottomSheetDialog2, currency: Currency) {
            dialog.dismiss()
            activity.confirmBaseCurrency(currency)
        }

    }

    /**
     * Runs when the server has accepted the config update (a failure goes to onError only), so the
     * local base currency, its label and the visible list are all updated from the requested symbol.
     */
    private class BaseCurrencyUpdateCallback(private val symbol: String,
                                             private val activity: CurrencyManageAct) : RequestListener<SingleResponse>() {

        override fun onFinish(result: SingleResponse?) {
            super.onFinish(result)
            // The config is written before refreshBaseCurrency runs because the label reads its
            // text back from BillImageConfig.
            BillImageConfig.updateBaseCurrency(symbol)
            activity.refreshBaseCurrency()
            activity.refreshCurrentList()
        }

    }

    private class CurrencyPagerAdapter(private val titles: ArrayList<String>,
                                       manager: FragmentManager?) : BaseTabFragmentAdapter<String>(manager, titles) {

        override fun getPageTitle(position: Int): String {
            return titles[position]
        }

        override fun createFragment(position: Int): BaseFragment {
            // Position 0 maps to list type 1 and every other position to type 2. The fragment
            // reads this value from its arguments under the key "type".
            val type = if (position == 0) 1 else 2
            val args = Bundle()
            args.putInt("type", type)

            val fragment = CurrencyListFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun getLayout(): Int {
        return R.layout.act_currency_manage
    }

    override fun getMenuRes(): Int {
        return R.menu.menu_web_guide
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Only the guide item opens the currency guide web page. A null item or any other item
        // goes to the base handler.
        if (null != item && R.id.menu_guide == item.itemId) {
            WebViewActivity.start(thisActivity(), UrlConfig.getCurrencyGuideUrl(), null)
            return true
        }
        return super.onMenuItemClick(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.currency_title_manage)
        initViews()
        initViewPager()

        // A tap anywhere on the toolbar scrolls the currently shown list page to the top.
        toolbar.setOnClickListener {
            onScrollToTopClick(it)
        }
    }

    fun initViews() {
        fview<View>(R.id.lv_base_currency).setOnClickListener {
            showCurrencyChooser(it)
        }
        // The label is filled once at start-up. After that it only changes when a server update
        // completes.
        refreshBaseCurrency()
    }

    fun initViewPager() {
        // Only one title is supplied, so the size check below is false and the tab layout is
        // neither made visible nor linked to the pager.
        val list = arrayListOf(getString(R.string.qj_system))
        val tabLayout = fview(R.id.tabLayout) as TabLayout
        viewPager = fview(R.id.viewPager) as ViewPager
        viewPager.adapter = CurrencyPagerAdapter(list, supportFragmentManager)
        if (list.size > 1) {
            tabLayout.visibility = View.VISIBLE
            tabLayout.setupWithViewPager(viewPager)
        }
    }

    private fun showCurrencyChooser(clickedView: View) {
        // The chosen currency comes back through CurrencyChooseListener rather than as a return
        // value.
        CurrencyChooseDialog(thisActivity(),
                CurrencyChooseListener(this)).show()
    }

    private fun confirmBaseCurrency(currency: Currency) {
        // Choosing the currency that is already the base opens no dialog and sends no request.
        if (TextUtils.equals(BillImageConfig.getBaseCurrency(), currency.symbol)) {
            return
        }
        DialogHelper.buildBaseDialog(thisActivity())
                .setTitle(R.string.alert)
                .setMessage(R.string.pointofbasecur)
                .setPositiveButton(R.string.goodenough) { dialog, which -> applyBaseCurrency(currency, dialog, which) }
                .setNegativeButton(R.string.cancel) { dialog, which -> onDialogCancel(dialog, which) }
                .create().show()
    }

    private fun applyBaseCurrency(currency: Currency, dialog: DialogInterface?, which: Int) {
        val symbol = currency.symbol
        // The change is only sent to the server under the key "basecur". The local config stays
        // unchanged until BaseCurrencyUpdateCallback runs.
        saveUserConfig("basecur", symbol)
    }

    fun refreshBaseCurrency() {
        (fview(R.id.lv_base_currency_val) as TextView).text = BillImageConfig.getBaseCurrency()
    }

    fun refreshCurrentList() {
        // Only the page at the pager's current position is refreshed. A page that is not a
        // CurrencyListFragment is left alone.
        val adapter = viewPager.adapter as BaseTabFragmentAdapter<String>
        val fragment = adapter.getItem(viewPager.currentItem)
        if (fragment is CurrencyListFragment) {
            fragment.refreshList()
        }
    }

    private fun onDialogCancel(dialog: DialogInterface?, which: Int) {
    }

    fun saveUserConfig(key: String, value: String) {
        // When no user is logged in, nothing is sent, so the base currency stays as it was and no
        // message is shown.
        if (AccountManager.getInstance().isLogin) {
            try {
                val json = JSONObject()
                // The body is a one-key object such as {"basecur": "EUR"}. The callback receives
                // the same value so it can apply it locally once the request finishes.
                json.put(key, value)
                addRequest(UserApi().updateConfig(
                        AccountManager.getInstance().loginUserID, json,
                        BaseCurrencyUpdateCallback(value, this@CurrencyManageAct)))
            } catch (e: Exception) {
                // Any exception while building or queuing the request is printed and dropped, and
                // no callback runs.
                e.printStackTrace()
            }
        }
    }

    fun onScrollToTopClick(view: View?) {
        scrollToTop()
    }

    private fun scrollToTop() {
        val adapter = viewPager.adapter as BaseTabFragmentAdapter<String>
        val fragment = adapter.getItem(viewPager.currentItem)
        // Only pages that implement ScrollableToTop respond. Any other page ignores the toolbar
        // tap.
        if (fragment is ScrollableToTop) {
            fragment.scrollToTop()
        }
    }

}
