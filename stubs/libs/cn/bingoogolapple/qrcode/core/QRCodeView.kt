// Replaces cn.bingoogolapple.qrcode.core.QRCodeView (camera QR scanner, not served).
// Plain stand-in, not rebuilt: there is no camera here, so the view shows an empty frame and
// never reports a scan; it only lets the scanning screen run.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class QRCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    private var scanDelegate: Delegate? = null

    fun setDelegate(delegate: Delegate?) {
        scanDelegate = delegate
    }

    /** Would open the camera and start scanning; the stand-in has no camera and does nothing. */
    fun startSpotAndShowRect() {}

    /** Would close the camera; there is none. */
    fun stopCamera() {}

    /** Would release the camera and the scanner; there is none. */
    fun onDestroy() {}
}
