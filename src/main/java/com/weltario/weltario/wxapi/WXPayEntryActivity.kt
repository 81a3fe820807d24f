/*
 * Runs a WeChat Pay checkout within one activity. On a start from the app, it asks the shop
 * repository to check out the transaction by WeChat, waits past the loading state, and builds a
 * PayReq from the returned prepay fields. WeChat later delivers its answer through an intent,
 * which handleIntent routes to onResp. Success shows a toast, opens the order details, refreshes
 * the signed-in user and finishes. Any failure shows an error toast and finishes.
 */
package com.weltario.weltario.wxapi

import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.autodispose.AutoDispose
import com.weltario.weltario.R
import com.weltario.weltario.app.WeChatKeys
import com.weltario.weltario.extension.startOrderDetailFromCart
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCheckOutReturn
import com.weltario.weltario.main.data.DataCheckOutTransactionRequest
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.shop.Repository.ShopRepository
import com.weltario.weltario.shop.TRANSACTION_ID_TAG
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread

/**
 * WeChat Pay for the transaction under TRANSACTION_ID_TAG: checks out with pay_by "wx", hands
 * the returned prepay order to WeChat and acts on WeChat's answer like the Alipay screen does.
 */
class WXPayEntryActivity : LanguageSupportActivity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI
    /**
     * Holds -1 when the starting intent has no transaction id extra. That value is passed to
     * checkout as it is.
     */
    private var transactionId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transactionId = intent.getIntExtra(TRANSACTION_ID_TAG, -1)
        api = WXAPIFactory.createWXAPI(this, WeChatKeys.WECHAT_APP_ID, true)
        api.registerApp(WeChatKeys.WECHAT_APP_ID)
        // handleIntent returns false for an intent that carries no WeChat message, so checkout
        // runs only when the app started this screen, not when WeChat returns.
        if (!api.handleIntent(intent, this)) {
            ShopRepository.checkOutTransaction(DataCheckOutTransactionRequest(pay_by = "wx", transaction_id = transactionId))
                .filter { it.status != Resource.Companion.Status.LOADING }
                .uiThread()
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribe {
                    // Each non-loading resource ends in either a payment attempt or a failure. A
                    // success with no data counts as a failure.
                    if (it.status == Resource.Companion.Status.SUCCESS && it.data != null) startPay(it.data!!) else payFailed()
                }
        }
    }

    private fun startPay(r: DataCheckOutReturn) {
        val request = PayReq().apply {
            appId = r.appid
            partnerId = r.partnerid
            prepayId = r.prepayid
            nonceStr = r.noncestr
            timeStamp = r.timestamp
            packageValue = r.`package`
            sign = r.signature
        }
        // If WeChat can't be handed the request, the screen fails at once instead of waiting for
        // an answer that will not come.
        if (!api.sendReq(request)) payFailed()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // When this instance is reused, WeChat's answer arrives here. setIntent keeps getIntent in
        // step with it.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Answers of any other type are ignored and leave the screen open.
        if (resp?.type != ConstantsAPI.COMMAND_PAY_BY_WX) return
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            showToast(R.string.pay_success)
            startOrderDetailFromCart(transactionId)
            SelfUserRepository.updateFromServer()
            finish()
        } else {
            payFailed()
        }
    }

    private fun payFailed() {
        showErrorToast(R.string.pay_failed)
        finish()
    }
}
