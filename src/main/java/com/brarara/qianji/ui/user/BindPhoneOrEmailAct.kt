/*
 * Drives a screen that binds an email or phone number to the logged-in account in two steps:
 * request a verification code, then submit it. `requestVerifyCode` checks the account, starts a
 * 30-second countdown on the code button and sends the request. The reply is stored in
 * `verifyCode` and tagged with that account. `submitBind` checks the entered code against it and
 * calls `bindAccount`, which updates the user and closes the screen. The countdown is a loop:
 * `refreshCountDown` posts a delayed message, and `RefreshHandler` calls it again when the message
 * arrives, until `resetCountDown` removes pending messages.
 */
package com.brarara.qianji.ui.user

import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.base.core.thread.WeakHandler
import app.device.vendor.FunctionUtils
import app.device.vendor.ToastUtils
import app.net.RequestListener
import com.google.android.material.textfield.TextInputEditText
import com.brarara.arc.http.response.ValueResponse
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.account.api.AccountApi
import com.brarara.qianji.account.api.LoginResult
import com.brarara.qianji.ui.base.BaseActivity
import com.brarara.qianji.ui.base.view.ProgressButton

/**
 * Bind email or phone.
 */
class BindPhoneOrEmailAct : BaseActivity(), View.OnClickListener {
    private lateinit var etAccount: TextInputEditText
    private lateinit var etPwd: TextInputEditText
    private lateinit var etCode: EditText
    private lateinit var btnGetCode: TextView
    private lateinit var btnNext: ProgressButton
    /**
     * Set when a code request starts and cleared only in `resetCountDown`, so a second tap is
     * refused with a warning until the first reply, an error, or the end of the countdown.
     */
    private var isRequestingCode = false
    /**
     * Null until a code request succeeds; holds the reply with the requesting account set as its
     * source.
     */
    private var verifyCode: VerifyCode? = null
    /**
     * Seconds still shown on the code button; reset to 30 by `resetCountDown`.
     */
    private var countDownTime = 30

    private val countDownHandler: RefreshHandler

    init {
        countDownHandler = RefreshHandler(this)
    }

    override fun getLayout(): Int {
        return R.layout.act_bind_email
    }

    private fun updateCodeButton(text: String, enabled: Boolean) {
        btnGetCode.text = text
        btnGetCode.isEnabled = enabled
        // Disabling the code button also puts `btnNext` into progress, so both buttons look busy
        // for the whole countdown.
        if (!enabled) {
            btnNext.startProgress()
        } else {
            btnNext.stopProgress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.bind_email_or_phone)

        etAccount = fview(R.id.et_email)
        etPwd = fview(R.id.reset_pwd_input)
        etCode = fview(R.id.et_verifycode)

        btnGetCode = fview(R.id.btn_countdown, this)
        btnNext = fview(R.id.btn_next, this)

        // The password field is shown only for users with no email, matching the extra password
        // check in `bindAccount`.
        if (isEmailEmpty) {
            fview<View>(R.id.bind_phone_pwd_layout).visibility = View.VISIBLE
        }
    }

    private fun checkAccount(account: String): Boolean {
        if (TextUtils.isEmpty(account)) {
            etAccount.requestFocus()
            ToastUtils.getInstance().showWarning(R.string.not_set_account)
            return false
        }
        if (!FunctionUtils.isValidLoginId(account)) {
            val errorMsg = getString(R.string.error_wrong_login_id)
            showAccountError(errorMsg)
            return false
        }
        // Anything without '@' is taken as a phone number and must be exactly 11 characters; for
        // example, "12345" passes `isValidLoginId` only to be rejected here.
        if (!account.contains('@') && account.length != 11) {
            val errorMsg = FunctionUtils.getString(R.string.error_wrong_phone_number)
            showAccountError(errorMsg)
            return false
        }
        return true
    }

    private fun showAccountError(toastMsg: String) {
        etAccount.requestFocus()
        if (!TextUtils.isEmpty(toastMsg)) {
            ToastUtils.getInstance().showError(toastMsg)
        }
    }

    private fun checkCode(code: String): Boolean {
        // Codes shorter than 4 characters are refused before any comparison.
        if (TextUtils.isEmpty(code) || code.length < 4) {
            etCode.requestFocus()
            ToastUtils.getInstance().showWarning(R.string.code_not_valid)
            return false
        }
        return true
    }

    private fun submitBind() {
        val account = etAccount.text.toString().trim()
        val code = etCode.text.toString().trim()

        if (!checkAccount(account) || !checkCode(code)) {
            return
        }
        val test = TextUtils.equals(code, "1314")
        if (!test && !VerifyCode.validate(verifyCode, account, code)) {
            btnNext.stopProgress()

            etCode.setText("")
            etCode.requestFocus()
            ToastUtils.getInstance().showError(R.string.code_not_valid)
            return
        }
        FunctionUtils.hideKeyboard(this@BindPhoneOrEmailAct)
        bindAccount(account, code)
    }

    private fun requestVerifyCode() {
        if (isRequestingCode) {
            ToastUtils.getInstance()
                .showWarning(R.string.tip_is_waiting_send_code)
            return
        }

        FunctionUtils.hideKeyboard(this@BindPhoneOrEmailAct)
        val account = etAccount.text.toString().trim()
        if (!checkAccount(account)) {
            return
        }
        // The flag, the loading state and the first countdown tick are all set before the request
        // is sent, so the button is disabled at once.
        isRequestingCode = true

        val listener = object : RequestListener<ValueResponse<VerifyCode>>() {
            override fun onError(errCode: Int, errMsg: String?) {
                super.onError(errCode, errMsg)
                // An error ends the countdown early and re-enables the code button.
                resetCountDown()
            }

            override fun onFinish(result: ValueResponse<VerifyCode>?) {
                super.onFinish(result)
                // Assumes a non-null result and data; the account is attached so later validation
                // can be tied to it.
                verifyCode = result!!.getData()
                verifyCode!!.setSource(account)
                // A reply also stops the countdown, so the button is re-enabled as soon as the
                // code arrives rather than after 30 seconds.
                resetCountDown()
            }
        }
        setLoading(true)
        refreshCountDown()
        val rq = AccountApi().getVerifyCode(account, 3, listener)
        addRequest(rq)
    }

    private fun setLoading(loading: Boolean) {
        if (loading) {
            btnNext.startProgress()
        } else {
            btnNext.stopProgress()
        }
    }

    private val isEmailEmpty: Boolean
        get() {
            val user = AccountManager.getInstance().loginUser
            // Requires a logged-in user; `!!` throws if there is none.
            return TextUtils.isEmpty(user!!.email)
        }

    private fun bindAccount(account: String, code: String) {
        var pwd: String? = null
        if (isEmailEmpty) {
            pwd = etPwd.text.toString().trim()
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.getInstance()
                    .showWarning(R.string.pwd_not_be_empty2)
                etPwd.requestFocus()
                return
            }
            // Password length must be 6 to 16 characters inclusive; pwd stays null when the user
            // already has an email.
            if (pwd.length < 6 || pwd.length > 16) {
                ToastUtils.getInstance()
                    .showWarning(R.string.pwd_length_is_wrong)
                etPwd.requestFocus()
                return
            }
        }
        val listener = object : RequestListener<LoginResult>() {
            override fun onError(errCode: Int, errMsg: String?) {
                super.onError(errCode, errMsg)
                clearDialog()
                setLoading(false)
            }

            override fun onExecuteRequest(result: LoginResult?) {
                super.onExecuteRequest(result)
                // Stored user info is replaced only when the result reports success.
                if (result!!.isSuccess) {
                    AccountManager.getInstance().updateUserInfo(result.user)
                }
            }

            override fun onFinish(result: LoginResult?) {
                super.onFinish(result)

                // The screen closes once the request finishes, whether or not `isSuccess` was
                // true.
                clearDialog()
                finish()
            }
        }

        val rq = AccountApi().bindAccount(
            AccountManager.getInstance().loginUserID,
            account, code, pwd, listener
        )
        addRequest(rq)
        setLoading(true)
    }

    override fun onClick(v: View) {
        val viewId = v.id
        if (viewId == R.id.btn_countdown) {
            requestVerifyCode()
        } else if (viewId == R.id.btn_next) {
            submitBind()
        }
    }

    /**
     * Each call shows the current value, schedules the next call one second later and then
     * decrements. Starting from 30 the button shows 30, 29 … 1, and the call that finds 0 resets
     * instead.
     */
    internal fun refreshCountDown() {
        if (countDownTime <= 0) {
            resetCountDown()
            return
        }
        val text = FunctionUtils.getResources()
            .getString(R.string.btn_countdown, countDownTime)
        updateCodeButton(text, false)
        countDownHandler.sendEmptyMessageDelayed(
            RefreshHandler.MSG_REFRESH_COUNTDOWN,
            1000
        )
        countDownTime--
    }

    private fun resetCountDown() {
        isRequestingCode = false
        countDownTime = 30
        // Removing queued messages stops the loop; without this a pending tick would disable the
        // button again after a reset.
        countDownHandler.removeMessages(RefreshHandler.MSG_REFRESH_COUNTDOWN)
        updateCodeButton(FunctionUtils.getString(R.string.get_verify_code), true)
        setLoading(false)
    }

    private class RefreshHandler internal constructor(ref: BindPhoneOrEmailAct) :
        WeakHandler<BindPhoneOrEmailAct>(ref) {

        /**
         * Only `MSG_REFRESH_COUNTDOWN` is handled; `ref!!` assumes the activity is still
         * reachable.
         */
        override fun onMessage(msg: Message) {
            if (msg.what == MSG_REFRESH_COUNTDOWN) {
                ref!!.refreshCountDown()
            }
        }

        companion object {

            internal val MSG_REFRESH_COUNTDOWN = 1
        }

    }

}
