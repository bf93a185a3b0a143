/*
 * Receives WeChat's callback intent and turns an authorization response into a ThirdLoginEvent
 * posted on RxBus. Both onCreate and onNewIntent hand the intent to the IWXAPI, which calls back
 * into onResp. onResp posts success with the returned code, or failure with an empty code plus a
 * toast, and then closes the activity whatever the response was.
 */
package com.lorlara.dolphin.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lorlara.common.bus.RxBus
import com.lorlara.common.extension.toast
import com.lorlara.common.utils.ThirdLoginEvent
import com.lorlara.dolphin.R
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // This keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
    }

    override fun onResp(baseResp: BaseResp?) {
        // Any other response type, or a response that is not a SendAuth.Resp, posts nothing.
        if (baseResp?.type == ConstantsAPI.COMMAND_SENDAUTH) {
            val resp = baseResp as? SendAuth.Resp
            if (resp != null) {
                when (resp.errCode) {
                    ERR_OK -> {
                        // A successful response whose state is not "auth" posts no event, so a
                        // listener waiting for ThirdLoginEvent receives nothing.
                        if (resp.state == "auth") {
                            val code = resp.code
                            RxBus.post(ThirdLoginEvent(true, code))
                        }
                    }
                    ERR_USER_CANCEL -> {
                        RxBus.post(ThirdLoginEvent(false, ""))
                        toast(R.string.third_login_cancel)
                    }
                    else -> {
                        RxBus.post(ThirdLoginEvent(false, ""))
                        toast(R.string.third_login_failure)
                    }
                }
            }
        }
        // Runs for every response so this screen never stays open.
        finish()
    }
}
