/*
 * Lets a user who signed in through a third-party platform confirm account cancellation by
 * authorizing again with that platform, then sends the returned id and access token to the server.
 * Clicking the next button branches on the logged-in user's platform. QQ goes through Tencent
 * login with the shared qqListener. WeChat sends a SendAuth request whose token comes back as a
 * broadcast. Weibo authorizes through an IWBAPI created on demand. Apple, and a Google Play build
 * without the needed app installed, only get a dialog. Every successful authorization ends in
 * requestCancelAccount. onActivityResult must forward results to both the Weibo and Tencent SDKs
 * for their flows to finish.
 */
package com.brarara.qianji.ui.user.cancelaccount

import com.brarara.qianji.app.account.AccountManager
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.brarara.qianji.account.api.AccountApi
import app.base.context.AppContextHolder as AppHolder
import com.brarara.qianji.ui.fragment.BaseFragment
import app.net.RequestListener
import com.afollestad.materialdialogs.MaterialDialog
import app.base.receiver.BaseActionReceiver
import com.brarara.qianji.R
import com.brarara.qianji.data.model.User
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.mm.opensdk.modelmsg.SendAuth
import common.AppUtils
import app.ui.dialog.DialogHelper
import app.volley.VolleyManager
import org.json.JSONObject
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError as QQUiError
import com.brarara.arc.http.response.BaseResponse
import app.base.core.thread.ThreadUtils
import app.log.Logger
import app.device.vendor.FunctionUtils
import app.device.vendor.ToastUtils
import weibo.WeiboConfig
import weixin.WeiXinUtil

class CancelAccountByThirdFrag : BaseFragment() {
  private val tag: String = "CancelAccountByThirdFrag"
  private lateinit var btnNext: View
  /**
   * Created in startAuthByWeiBo and kept so onActivityResult can hand results back; it stays null
   * until the first Weibo attempt, and the ?. call there skips it until then.
   */
  private var wbApi: IWBAPI? = null
  /**
   * One instance is used both for tencent.login and for Tencent.onActivityResultData, so the login
   * result reaches the same handler.
   */
  private val qqListener = QqLoginListener()

  private inner class QqLoginListener : IUiListener {
    override fun onCancel() {
      Logger.info(tag, "tang----QQUIListener onCancel")
    }

    override fun onComplete(o: Any) {
      Logger.info(tag, "tang----QQUIListener onComplete $o")
      // The SDK passes Any; anything other than a JSONObject is logged and the flow stops without
      // a request.
      if (o !is JSONObject) {
        Logger.error(tag, "qq login errror")
        return
      }
      Logger.info(tag, "登录结果 $o")
      // A response without openid is logged and ignored, so nothing is sent to the server.
      if (o.has("openid")) {
        try {
          val openid = o.getString("openid")
          val accessToken = o.getString("access_token")
          // An empty openid or token becomes an exception, which is caught below and routed to
          // onError; that method only logs, so the user sees no message.
          if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(accessToken)) {
            throw Exception("openid或者 access_token为空")
          }
          requestCancelAccount(5, openid, accessToken)
        } catch (e: Exception) {
          e.printStackTrace()
          onError(QQUiError(0, e.message, ""))
        }
      } else {
        Logger.info(tag, "tang----非QQ平台登录，忽略")
      }
    }

    override fun onError(uiError: QQUiError) {
      Logger.info(
        tag,
        "tang----QQUIListener onError " + uiError.errorCode + ":" + uiError.errorMessage + "\n" + uiError.errorDetail
      )
    }
  }

  private fun alertForGoogle() {
    val platformName = User.getPlatform(AccountManager.getInstance().loginUser)
    val dy = DialogHelper.buildSimpleConfirmDialog(
      context,
      getString(R.string.str_tip),
      getString(R.string.tips_cancel_account_by_auth_for_google, platformName),
      null
    )
    showDialog(dy)
  }

  private fun cancelByApple() {
    DialogHelper.buildSimpleConfirmDialog(
      context,
      R.string.str_tip,
      R.string.cancel_apple_alert
    ).show()
  }

  private fun authorizeWeiBo() {
    // Runs one second after startAuthByWeiBo; every listener branch first dismisses the loading
    // dialog shown there.
    wbApi!!.authorize(
      activity,
      object : WbAuthListener {
        override fun onComplete(mAccessToken: Oauth2AccessToken) {
          dismissDialog()
          // The Weibo uid fills the openid parameter of the cancel request.
          requestCancelAccount(3, mAccessToken.uid, mAccessToken.accessToken)
        }

        override fun onError(uiError: UiError) {
          dismissDialog()
          ToastUtils.getInstance().showMessage(getString(R.string.user_oauth_error, "" + uiError.errorCode))
        }

        override fun onCancel() {
          dismissDialog()
          ToastUtils.getInstance().showInfo(R.string.message_cancel)
        }
      }
    )
  }

  private fun startAuthByQQ() {
    val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
    // When createInstance returns null, a toast is shown and no login starts.
    if (tencent == null) {
      ToastUtils.getInstance().showError("使用QQ登录失败，请稍后重试")
      return
    }
    tencent.login(activity, "get_simple_info", qqListener)
  }

  private fun startAuthByWeChat() {
    val req = SendAuth.Req()
    req.scope = "snsapi_userinfo"
    // Nothing comes back from sendReq here; the token arrives through the broadcast registered in
    // initViews.
    req.state = WeiXinUtil.getCancelAccountAuthState()
    WeiXinUtil.getWXInstance().sendReq(req)
  }

  private fun startAuthByWeiBo() {
    showDialog(
      MaterialDialog.Builder(requireContext())
        .content(getString(R.string.login_loading))
        .progress(true, 0)
        .cancelable(true)
        .build()
    )
    val authInfo = AuthInfo(context, WeiboConfig.getWeiboAppID(), WeiboConfig.getWeiboRedirectURL(), "")
    wbApi = WBAPIFactory.createWBAPI(context)
    wbApi!!.registerApp(context, authInfo)
    // Authorization is posted to btnNext's handler with a 1000 ms delay after registerApp, while
    // the loading dialog is showing.
    btnNext.postDelayed({ authorizeWeiBo() }, 1000L)
  }

  private fun requestCancelAccount(
    platform: Int,
    openid: String,
    accessToken: String
  ) {
    // This progress dialog stays up until the callback's onError or onFinish dismisses it.
    showDialog(DialogHelper.buildSimpleProgressDialog(requireContext()))
    val callback: RequestListener<BaseResponse> = object : RequestListener<BaseResponse>() {
      override fun onError(code: Int, error: String?) {
        super.onError(code, error)
        dismissDialog()
      }

      override fun onFinish(res: BaseResponse?) {
        super.onFinish(res)
        dismissDialog()
        // Only a successful response logs out and finishes the host activity; any other result
        // just closes the dialog and leaves the user on this screen.
        if (res!!.isSuccess) {
          AccountManager.getInstance().logout()
          activity?.finish()
        }
      }
    }
    val userApi = AccountApi()
    val call = userApi.cancelThirdAccount(
      platform,
      openid,
      accessToken,
      callback
    )
    // The request is tagged with this fragment's hashCode.
    VolleyManager.runRequest(call, hashCode())
  }

  override fun initViews() {
    val platformName = User.getPlatform(AccountManager.getInstance().loginUser)
    (fview<View>(R.id.hint) as TextView).text =
      getString(R.string.cancel_account_bind_title, platformName, platformName)

    btnNext = fview<View>(R.id.btn_next) { view ->
      val loginUser = AccountManager.getInstance().loginUser
      when (loginUser!!.platform) {
        User.LOGIN_PLATFORM_QQ -> {
          run {
            // The install check runs through ThreadUtils.run, and view.post brings the decision
            // back to the view's thread before any dialog or login starts.
            ThreadUtils.run {
              val qqInstalled = AppUtils.isQQInstall(AppHolder.getApplication())
              view.post {
                // Not installed and running the Google Play build
                if (!qqInstalled && FunctionUtils.isGoogleMarket()) {
                  alertForGoogle()
                } else {
                  startAuthByQQ()
                }
              }
            }
          }
        }
        User.LOGIN_PLATFORM_WECHAT -> {
          run {
            ThreadUtils.run {
              val weChatInstalled = WeiXinUtil.getWXInstance().isWXAppInstalled
              view.post {
                // Not installed and running the Google Play build
                if (!weChatInstalled && FunctionUtils.isGoogleMarket()) {
                  alertForGoogle()
                } else {
                  startAuthByWeChat()
                }
              }
            }
          }
        }
        User.LOGIN_PLATFORM_WEIBO -> {
          run { startAuthByWeiBo() }
        }
        // Apple accounts get only an alert; no authorization or request happens here.
        User.LOGIN_PLATFORM_APPLE -> {
          run { cancelByApple() }
        }
        else -> {
          // Any other platform gets a toast and nothing else.
          run { ToastUtils.getInstance().showInfo(R.string.not_opened) }
        }
      }
    }

    registerReceiver(object : BaseActionReceiver() {
      override fun handleAction(intent: Intent) {
        // This broadcast is the only path by which a WeChat token reaches this screen.
        if (TextUtils.equals(intent.action, "cancel_account_wechat_auth_success")) {
          val accessToken = intent.getStringExtra("data")
          if (!TextUtils.isEmpty(accessToken)) {
            // The openid is sent empty for WeChat, and the platform code is
            // User.LOGIN_PLATFORM_WECHAT rather than a literal as for QQ and Weibo.
            requestCancelAccount(User.LOGIN_PLATFORM_WECHAT, "", accessToken!!)
          }
        }
      }
    }, "cancel_account_wechat_auth_success")
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    try {
      // A failure in the Weibo callback only shows a toast, and the result is still passed to
      // Tencent below.
      wbApi?.authorizeCallback(activity, requestCode, resultCode, data)
    } catch (e: Exception) {
      ToastUtils.getInstance().showError("微博登录失败，请稍后重试")
      e.printStackTrace()
    }

    // Every activity result is forwarded to Tencent with qqListener, whatever the request code.
    Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
  }

  override fun getLayout(): Int {
    return R.layout.fragment_cancel_account_by_third
  }
}
