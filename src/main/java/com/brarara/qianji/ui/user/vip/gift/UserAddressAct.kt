/*
 * Screen for viewing and editing the user's address. onCreate wires the save button, then
 * loadAddress requests the stored address for the logged-in user and, if a name is present, fills
 * the name, phone and address fields from the response. saveAddress reads and trims the three
 * fields and rejects the save with a toast if any is empty. Otherwise it shows progress on the
 * button, submits the fields, and closes the screen when the request finishes.
 */
package com.brarara.qianji.ui.user.vip.gift

import android.os.Bundle
import android.text.TextUtils
import app.net.RequestListener
import app.device.vendor.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.brarara.arc.http.response.SingleResponse
import com.brarara.arc.http.response.ValueResponse
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.api.user.UserApi
import com.brarara.qianji.ui.base.view.ProgressButton
import com.brarara.qianji.ui.base.BaseActivity2

class UserAddressAct : BaseActivity2() {
    /**
     * Assigned in onCreate before any request starts, so both save listeners can stop its
     * progress.
     */
    private lateinit var btnSave: ProgressButton

    private fun loadAddress() {
        val listener = object : RequestListener<ValueResponse<String>>() {
            override fun onFinish(valueResponse: ValueResponse<String>?) {
                super.onFinish(valueResponse)
                try {
                    // Reads the object under key v; a null response or missing object throws, the
                    // catch below swallows it, and the fields stay empty.
                    val json = valueResponse!!.getDataJson().getAsJsonObject("v")
                    // A response without name counts as no saved address; phone and address are
                    // then read unchecked, so a missing one throws into the catch after earlier
                    // fields were set.
                    if (!json.has("name")) {
                        return
                    }
                    val name = json.get("name").asString
                    fview<TextInputLayout>(R.id.address_name).editText!!.setText(name)
                    val phone = json.get("phone").asString
                    fview<TextInputLayout>(R.id.address_phone).editText!!.setText(phone)
                    val address = json.get("address").asString
                    fview<TextInputLayout>(R.id.address_detail).editText!!.setText(address)
                } catch (th: Throwable) {
                    th.printStackTrace()
                }
            }
        }
        runRequest(UserApi().getAddress(AccountManager.getInstance().getLoginUserID(), listener))
    }

    private fun saveAddress() {
        val name = fview<TextInputLayout>(R.id.address_name).editText!!.text.toString().trim()
        val phone = fview<TextInputLayout>(R.id.address_phone).editText!!.text.toString().trim()
        val address = fview<TextInputLayout>(R.id.address_detail).editText!!.text.toString().trim()
        // All three fields are required
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
            ToastUtils.getInstance().showToast(R.string.toast_user_address_save_tip)
            return
        }
        val requestListener = object : RequestListener<SingleResponse>() {
            override fun onError(i: Int, str: String?) {
                super.onError(i, str)
                btnSave.stopProgress()
            }

            // Success stops the spinner and closes the screen; on error the button only stops, so
            // the user can retry.
            override fun onFinish(singleResponse: SingleResponse?) {
                btnSave.stopProgress()
                finish()
                super.onFinish(singleResponse)
            }
        }
        btnSave.startProgress()
        runRequest(UserApi().submitAddress(AccountManager.getInstance().getLoginUserID(), name, phone, address, requestListener))
    }

    override fun getLayout(): Int {
        return R.layout.activity_user_address
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setTitle(R.string.vip_gift_user_addr)
        btnSave = fview(R.id.address_submit) {
            saveAddress()
        }
        loadAddress()
    }
}
