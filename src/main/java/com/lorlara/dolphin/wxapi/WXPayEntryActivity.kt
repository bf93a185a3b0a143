/*
 * Receives WeChat's payment callback intent and posts a PayResult on RxBus. The intent is handed
 * to the IWXAPI in onCreate and in onNewIntent, and the IWXAPI calls back into onResp. onResp
 * closes the activity first and then maps the response code to success, cancel or failure. On
 * success the diamond count comes from extData. For cancel or failure the reason is WeChat's
 * errStr when present, otherwise a string resource.
 */
package com.lorlara.dolphin.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lorlara.common.bus.RxBus
import com.lorlara.common.utils.PayResult
import com.lorlara.dolphin.R
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
    }

    override fun onResp(baseResp: BaseResp?) {
        // finish only schedules the activity to close, so the handling below still runs within
        // this call.
        finish()
        if (baseResp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val resp = baseResp as? PayResp
            if (resp != null) {

                when(resp.errCode) {
                    ERR_OK -> {
                        val reason = getString(R.string.pay_success)
                        // extData is read as an integer diamond count, so a value of "60" posts a
                        // PayResult with 60 diamonds.
                        val diamondCount = resp.extData.toInt()
                        val payResult = PayResult(true, reason, diamondCount)
                        RxBus.post(payResult)
                    }
                    ERR_USER_CANCEL -> {
                        // The WeChat-supplied error text is preferred. The local cancel message is
                        // used only when errStr is null.
                        val reason = resp.errStr ?: getString(R.string.user_cancel)
                        RxBus.post(PayResult(false, reason))
                    }
                    else -> {
                        val reason = resp.errStr ?: getString(R.string.pay_failed)
                        RxBus.post(PayResult(false, reason))
                    }
                }
            }
        }
    }
}
