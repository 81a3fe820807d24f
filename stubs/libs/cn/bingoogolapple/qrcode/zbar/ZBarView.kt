// Replaces cn.bingoogolapple.qrcode.zbar.ZBarView (ZBar camera QR scanner, not served).
// Plain stand-in, not rebuilt: see QRCodeView.
package cn.bingoogolapple.qrcode.zbar

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView

class ZBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : QRCodeView(context, attrs)
