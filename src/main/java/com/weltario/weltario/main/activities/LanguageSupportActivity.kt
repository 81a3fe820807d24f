/*
 * Base activity that wraps its context with the saved locale, locks portrait, draws behind the
 * status bar with dark icons and records the status bar height for setMarginTopForStatusBar. It
 * reference-counts one LoadingDialog: each showLoadingDialog is meant to be paired with a
 * popLoadingDialog, and the dialog stays up until the count returns to zero.
 */
package com.weltario.weltario.main.activities

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

import com.weltario.weltario.Constants
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.dialog.LoadingDialog
import com.weltario.weltario.utility.setMarginTop
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

open class LanguageSupportActivity : AppCompatActivity() {
    /**
     * An AutoDispose scope that ends at the lifecycle event matching the current state. It is
     * created lazily on first use.
     */
    val onDestroyScopeProvide by lazy {
        AndroidLifecycleScopeProvider.from(lifecycle)
    }

    /**
     * Subscriptions bound to this scope are disposed on ON_PAUSE.
     */
    val onPauseProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE)
    }

    /**
     * newBase!! throws if the framework passes null.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            ContextWrapper.wrap(newBase!!, WeltarioPreferenceManager.currentLocale)
        )
    }

    companion object {
        const val READ_STORAGE_PERMISSION_REQUEST_CODE = 0
    }

    private var loadingDialogCount = 0
    private var currentLoadingDialog: LoadingDialog? = null
    private var statusBarHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the activity starts in portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        //draw behind the status bar, with dark status bar icons
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // If the framework dimen is not found, getIdentifier returns 0 and the height stays 0.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0) {
            statusBarHeight = resources.getDimensionPixelSize(id)
        }
    }

    fun showLoadingDialog() {
        if (currentLoadingDialog == null) {
            currentLoadingDialog = LoadingDialog(this)
            currentLoadingDialog?.show()
        }
        loadingDialogCount += 1
        Log.d("LoadingDialog", "after showing count:" + loadingDialogCount)
    }

    /**
     * For example, two shows followed by pops take the count from 2 to 1, keeping the dialog, then
     * from 1 to 0, which dismisses it. An extra pop gives -1, which is clamped back to 0.
     */
    fun popLoadingDialog() {
        loadingDialogCount -= 1
        if (loadingDialogCount == 0) {
            currentLoadingDialog?.dismiss()
            currentLoadingDialog = null
        }
        if (loadingDialogCount < 0) {
            loadingDialogCount = 0
        }
        Log.d("LoadingDialog", "after pop count:" + loadingDialogCount)
    }

    fun setMarginTopForStatusBar(view: View) {
        view.setMarginTop(statusBarHeight + Constants.STATUS_BAR_EXTRA_TOP_MARGIN)
    }
}
