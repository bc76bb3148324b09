/*
 * Starts a WeChat Pay request from payment parameters passed in the launching intent, and reports
 * the outcome. onCreate reads the PayByWXRes extra, checks that the installed WeChat is recent
 * enough, registers the app and sends a PayReq. The SDK later delivers the result through
 * handleIntent to onResp. onResp shows a toast and, on success, returns the same PayByWXRes with
 * RESULT_OK.
 */
package com.welrirex.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.res.PayByWXRes
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果通知
 * WXPayEntryActivity
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    companion object {
        /**
         * This key is used both for the incoming payment parameters and for the result intent on
         * success.
         */
        const val INTENT_KEY:String = "INTENT_KEY"
    }

    private lateinit var api: IWXAPI

    /**
     * Kept so that onResp can hand it back to the caller when payment succeeds.
     */
    private lateinit var mPayByWXRes: PayByWXRes

    /**
     * 微信支付
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without payment parameters there is nothing to pay, so the activity closes at once.
        val payByWXRes = intent?.getParcelableExtra<PayByWXRes>(INTENT_KEY) ?: run {
            finish()
            return
        }
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
        api?.handleIntent(intent, this)
        // Compares WeChat's reported API level against a fixed minimum; older versions get a toast
        // and the activity closes without paying.
        if (api?.wxAppSupportAPI!! < 0x21020001) {//570425345
            ToastUtils.showShort("微信版本过低，暂不支持，请升级微信")
            finish()
            return
        }
        mPayByWXRes = payByWXRes
        val req = PayReq()
        req.appId = payByWXRes?.app_id
        req.partnerId = payByWXRes?.partner_id
        req.prepayId = payByWXRes?.prepay_id
        req.nonceStr = payByWXRes?.nonce_str
        req.timeStamp = payByWXRes?.time_stamp
        req.packageValue = "Sign=WXPay"
        req.sign = payByWXRes?.pay_sign
        req.extData = "app data" // optional
        // 在支付之前，如果应用没有注册到微信，应该先调用api.registerApp将应用注册到微信
        api?.registerApp(payByWXRes?.app_id)
        // The payment result does not come back from this call; it arrives later through
        // onNewIntent and onResp.
        api?.sendReq(req)
    }

    /**
     * 接收到微信支付返回的结果
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        DDLog.e("WXPayEntryActivity -->onNewIntent:intent:$intent ")
        // Replaces the stored intent so that later intent reads see the result, then lets the SDK
        // dispatch it to onResp or onReq.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    /**
     *
     * WXErrCodeCommon = -1   //一般错误
     * WXErrCodeUserCancel = -2  // 用户点击取消并返回
     * WXErrCodeSentFail = -3  //发送失败
     * WXErrCodeAuthDeny = -4  //授权失败
     * WXErrCodeUnsupport  = -5 //微信不支持
     */
    override fun onResp(resp: BaseResp?) {
        DDLog.e("WXPayEntryActivity -->onResp:resp:$resp ")
        // Only payment responses are handled. RESULT_OK is set only on ERR_OK, so for any other
        // code the caller gets the default result, and codes other than these three show no toast.
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    ToastUtils.showShort("支付成功")
                    val intent = Intent().apply {
                        putExtra(INTENT_KEY, mPayByWXRes)
                    }
                    setResult(RESULT_OK, intent)
                }
                BaseResp.ErrCode.ERR_COMM -> {
                    ToastUtils.showShort("支付失败")
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    ToastUtils.showShort("用户取消支付")
                }
            }
        }
        // Runs for every response, whatever its type or code.
        finish()
    }

    override fun onReq(req: BaseReq?) {
        // Incoming requests are only logged.
        DDLog.e("WXPayEntryActivity -->onReq:req:$req ")
    }
}
