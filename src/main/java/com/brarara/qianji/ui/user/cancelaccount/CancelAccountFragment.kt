/*
 * Lets the logged-in user delete their account by re-entering their password. A click on the next
 * button reads the password field and refuses an empty value with a warning. Otherwise it shows a
 * progress dialog and sends a cancel request for the current user ID. On success the user is
 * logged out, the saved "last_login_id" preference is removed and the host activity is finished;
 * an error only dismisses the dialog.
 */
package com.brarara.qianji.ui.user.cancelaccount

import android.text.TextUtils
import android.view.View
import lib.base.core.prefs.PrefUtils
import com.brarara.qianji.ui.fragment.BaseFragment
import app.device.vendor.ToastUtils
import app.net.RequestListener
import app.volley.VolleyManager
import app.ui.dialog.DialogHelper
import com.google.android.material.textfield.TextInputEditText
import com.brarara.arc.http.response.SingleResponse
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.account.api.AccountApi

class CancelAccountFragment : BaseFragment() {

    private fun requestCancelAccount(password: String) {
        showDialog(DialogHelper.buildSimpleProgressDialog(context!!))
        val rq = AccountApi()
            .cancelAccount(AccountManager.getInstance().loginUserID, password, object :
                RequestListener<SingleResponse>() {

                override fun onError(errCode: Int, errMsg: String?) {
                    super.onError(errCode, errMsg)
                    dismissDialog()
                }

                override fun onFinish(result: SingleResponse?) {
                    super.onFinish(result)

                    // Logout and clearing the saved login ID happen only on a successful result;
                    // `result!!` assumes one is delivered.
                    if (result!!.isSuccess) {
                        AccountManager.getInstance().logout()
                        PrefUtils.remove("last_login_id")
                        // `activity` may be null if the fragment is detached, in which case
                        // nothing is finished.
                        activity?.finish()
                    }
                }
            })
        // Unlike the activity above, the request is run directly through `VolleyManager`, with
        // this fragment's `hashCode()` passed alongside it.
        VolleyManager.runRequest(rq, hashCode())
    }

    override fun initViews() {
        findViewWithListener<View>(R.id.btn_next, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The field is looked up and read on every click, so the latest typed password is
                // used.
                val et = fview<TextInputEditText>(R.id.et_pwd)
                val pwd = et.text.toString().trim()
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.getInstance().showWarning(R.string.confirm_cancel_input_pwd)
                } else {
                    requestCancelAccount(pwd)
                }
            }
        })
    }

    override fun getLayout(): Int {
        return R.layout.fragment_cancel_account
    }

}
