/*
 * Runs an Alipay checkout for the transaction id passed in the launching intent. onCreate reads
 * the id and calls checkPermission. Once phone-state and storage permissions are held,
 * getTransaction installs a main-thread Handler, asks ShopRepository for checkout data and hands
 * the result to startPay. startPay runs the SDK payment on a background thread and posts the
 * result map back to the Handler, which routes it to paySuccess or payFailed. The handler field is
 * shared by both threads, and onDestroy clears it so that results arriving later are dropped.
 */
package com.weltario.weltario.transcation

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.alipay.sdk.app.PayTask
import com.weltario.weltario.R
import com.weltario.weltario.extension.startOrderDetailFromCart
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCheckOutReturn
import com.weltario.weltario.main.data.DataCheckOutTransactionRequest
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.shop.TRANSACTION_ID_TAG
import com.weltario.weltario.shop.Repository.ShopRepository
import com.weltario.weltario.transcation.Alipay.PayResult
import com.weltario.weltario.utility.showError
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.subscribeOnSituation

import org.jetbrains.anko.doAsync

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class AliPayActivity : LanguageSupportActivity() {
    private var handler: Handler? = null
    /**
     * Stays -1 when the intent carries no id, and that value is still sent to checkout.
     */
    private var transactionId = -1
    /**
     * Becomes true once permissions have been requested, so the grant callback recreates the
     * activity instead of starting payment in the current instance.
     */
    private var needRecreate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ali_pay)
        transactionId = intent.getIntExtra(TRANSACTION_ID_TAG, -1)
        checkPermission()
    }

    private fun getTransaction() {
        // Receives the Alipay SDK result posted from the background pay task
        handler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                // Checking handler against null discards messages delivered after onDestroy has
                // cleared the field.
                if (msg != null && handler != null && msg.what == SDK_PAY_FLAG && msg.obj is Map<*, *>) {
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    // Alipay reports success as status 9000. Any other numeric status, such as a
                    // cancel, goes to payFailed.
                    if (resultStatus.toInt() == ALI_PAY_SUCCESS_CODE) {
                        paySuccess()
                    }else{
                        payFailed()
                    }
                }
            }
        }

        val checkoutRequest = DataCheckOutTransactionRequest(
                payment_method = "alipay",
                transaction_id = transactionId
        )

        // Dropping LOADING emissions means the subscriber only sees a final success or error.
        val result = ShopRepository.checkOutTransaction(checkoutRequest)
                .filter { it.status != Resource.Companion.Status.LOADING }

        // The second lambda shows the server error message, and the trailing lambda starts payment
        // with the returned checkout data.
        result.subscribeOnSituation({}, { showError(it.errorMessage) }
        ) {
            startPay(it.data!!)
        }
    }

    /**
     * Code 0 matches the request code below, so EasyPermissions calls this method again after
     * every permission is granted.
     */
    @AfterPermissionGranted(0)
    private fun checkPermission() {
        val perms = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            if (needRecreate) {
                recreate()
            } else {
                getTransaction()
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.give_permission_to_continue), 0, *perms)
            needRecreate = true
        }
    }

    private fun startPay(r: DataCheckOutReturn) {
        // payV2 blocks until the user finishes in the Alipay UI, so it runs off the main thread
        // and reports back through the handler.
        doAsync {
            val alipay = PayTask(this@AliPayActivity)
            val result = alipay.payV2(r.order_string, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            // If the activity was destroyed meanwhile, handler is null and the result is silently
            // lost.
            handler?.sendMessage(msg)
        }
    }

    override fun onDestroy() {
        // Removing pending messages keeps a result already queued from reaching a destroyed
        // activity.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        super.onDestroy()
    }

    private fun paySuccess() {
        showToast(R.string.pay_success)
        // Unlike payFailed, success does not finish this activity. It opens the order detail and
        // refreshes the user data.
        startOrderDetailFromCart(transactionId)
        SelfUserRepository.updateFromServer()
    }

    private fun payFailed() {
        showErrorToast(R.string.pay_failed)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result is what lets EasyPermissions trigger the @AfterPermissionGranted
        // method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

    }

    companion object {
        private const val SDK_PAY_FLAG = 999
        private const val ALI_PAY_SUCCESS_CODE = 9000
    }

}
