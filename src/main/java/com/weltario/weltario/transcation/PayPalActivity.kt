/*
 * Runs a PayPal checkout inside a WebView for the transaction id from the launching intent.
 * onCreate asks ShopRepository for a checkout carrying success and cancel return URIs. A
 * successful non-null result goes to startPay, and anything else goes to payFailed. startPay loads
 * the returned checkout URL with JavaScript and third-party cookies enabled. A WebViewClient then
 * watches navigations and ends the flow when the page redirects to either return URI.
 * matchesReturnUrl decides which return URI a redirect targets.
 */
package com.weltario.weltario.transcation

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.weltario.weltario.R
import com.weltario.weltario.extension.startOrderDetailFromCart
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCheckOutReturn
import com.weltario.weltario.main.data.DataCheckOutTransactionRequest
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.shop.TRANSACTION_ID_TAG
import com.weltario.weltario.shop.Repository.ShopRepository
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.autoDispose

class PayPalActivity : LanguageSupportActivity() {
    /**
     * Assigned only in startPay. Reading it before checkout succeeds throws
     * UninitializedPropertyAccessException.
     */
    lateinit var checkout_url: String
    private var transactionId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_pal)
        transactionId = intent.getIntExtra(TRANSACTION_ID_TAG, -1)

        val checkoutRequest = DataCheckOutTransactionRequest(
                cancel_return_uri = FAILED_URL,
                payment_method = "paypal",
                checkout_return_uri = SUCCESS_URL,
                transaction_id = transactionId
        )

        val result = ShopRepository.checkOutTransaction(checkoutRequest)
                .filter { it.status != Resource.Companion.Status.LOADING }

        // Results are observed on the UI thread and the subscription is disposed with the
        // activity, since startPay touches views.
        result.uiThread().autoDispose(onDestroyScopeProvide).subscribe {
            if (it.status == Resource.Companion.Status.SUCCESS && it.data != null) {
                startPay(it.data!!)
            } else {
                payFailed()
            }
        }
    }

    private fun startPay(r: DataCheckOutReturn) {
        val webView = findViewById<WebView>(R.id.activity_pay_pal_web_view)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        // Throws if the checkout response has no URL.
        checkout_url = r.checkout_url!!
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.loadUrl(checkout_url)
        // Intercepts the redirect to the success or failure return URL
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Log.d("paypal", request?.url.toString())
                // A request with no URL returns false, which lets the WebView load it normally.
                if (request?.url != null) {
                    if (matchesReturnUrl(request.url, SUCCESS_URL)) {
                        Toast.makeText(this@PayPalActivity, "paySuccess", Toast.LENGTH_SHORT).show()
                        paySuccess()
                        // Returning true stops the WebView from loading the return page itself
                        // once the outcome is known.
                        return true
                    }
                    if (matchesReturnUrl(request.url, FAILED_URL)) {
                        payFailed()
                        return true
                    }

                    // Navigations to any other page, such as PayPal's own screens, get the default
                    // handling.
                    return super.shouldOverrideUrlLoading(view, request)
                }
                return false
            }
        }
    }


    /**
     * Scheme and host are compared ignoring case, the port must match exactly, and the paths are
     * compared after trailing slashes are stripped. Query and fragment are ignored. For example, a
     * redirect to the success path ending in a slash with a token query still matches SUCCESS_URL,
     * because "/success/" trims to "/success" and both ports are -1.
     */
    private fun matchesReturnUrl(url: Uri, target: String): Boolean {
        val expected = Uri.parse(target)
        return url.scheme.equals(expected.scheme, ignoreCase = true) &&
                url.host.equals(expected.host, ignoreCase = true) &&
                url.port == expected.port &&
                (url.path ?: "").trimEnd('/') == (expected.path ?: "").trimEnd('/')
    }

    private fun paySuccess() {
        showToast(R.string.pay_success)
        startOrderDetailFromCart(transactionId)
        SelfUserRepository.updateFromServer()
    }

    private fun payFailed() {
        showErrorToast(R.string.pay_failed)
        finish()
    }
    companion object {
        const val CHECK_OUT_URL_TAG = "checkout"
        const val SUCCESS_URL = "https://payments.example/success"
        const val FAILED_URL = "https://payments.example/failed"
    }
}
