/*
 * Reports whether the WeChat app is installed, through an API object the WeChat open SDK creates
 * for the given Context.
 */
package com.weltario.weltario.utility

import android.content.Context

import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXUtil {

    companion object {

        fun checkIsWxInstalled(context: Context): Boolean {
            val wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
            return wxapi.isWXAppInstalled
        }

    }
}
