package com.weltario.weltario.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.autodispose.AutoDispose
import com.weltario.weltario.app.WeChatKeys
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.SigninViewModel

/**
 * WeChat login: asks WeChat for an authorization code, signs in with it and returns RESULT_OK
 * to the sign-in screen that started it; a refusal or a failed sign-in finishes with no result.
 */
class WXEntryActivity : LanguageSupportActivity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WeChatKeys.WECHAT_APP_ID, true)
        api.registerApp(WeChatKeys.WECHAT_APP_ID)
        // Started by WeChat with its answer, or by the sign-in screen to ask for a code.
        if (!api.handleIntent(intent, this)) {
            val request = SendAuth.Req().apply {
                scope = "snsapi_userinfo"
                state = "weltario_login"
            }
            if (!api.sendReq(request)) finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        val code = (resp as? SendAuth.Resp)?.code
        if (resp?.errCode != BaseResp.ErrCode.ERR_OK || code == null) {
            finish()
            return
        }
        ViewModelProviders.of(this)[SigninViewModel::class.java].weChatSignin(code).uiThread()
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribeOnSituation({}, {
                showErrorToast(it.errorMessage)
                finish()
            }) {
                setResult(Activity.RESULT_OK)
                finish()
            }
    }
}
