/*
 * Shows one URL, passed as an intent extra, in a WebView with JavaScript enabled. The companion
 * helper builds that intent, so callers put the URL under the same key that onCreate reads.
 */
package com.weltario.weltario

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.weltario.weltario.main.activities.LanguageSupportActivity

class WebViewActivity : LanguageSupportActivity() {

    private lateinit var webview: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        webview = findViewById<WebView>(R.id.activity_web_view_web_view)
        // getStringExtra returns null if the extra is absent.
        val url = intent.getStringExtra(Constants.URL_TAG)
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webview.webViewClient = WebViewClient()
        webview.settings.javaScriptEnabled = true
        webview.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        webview.loadUrl(url)
    }

    companion object {
        fun startURLActivtiy(context: Context, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(Constants.URL_TAG, url)
            context.startActivity(intent)
        }
    }
}
