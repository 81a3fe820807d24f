/*
 * Keeps the WeChat app ID as a compile-time constant reachable without an instance.
 */
package com.weltario.weltario.app

class WeChatKeys {

    companion object {
         const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    }
}
