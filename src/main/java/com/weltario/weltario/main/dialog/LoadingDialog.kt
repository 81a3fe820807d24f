/*
 * Shows the loading_dialog layout in the transaparent_dialog style; it cannot be cancelled, so
 * callers must dismiss it.
 */
package com.weltario.weltario.main.dialog

import android.content.Context
import com.weltario.weltario.R

class LoadingDialog (context: Context) : android.app.Dialog(context, R.style.transaparent_dialog) {
    init{
        this.setCancelable(false)
        setContentView(R.layout.loading_dialog)
    }
}
