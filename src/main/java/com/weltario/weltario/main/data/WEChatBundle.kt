/*
 * Holds a WeChat openid and auth string; being Serializable, it can be put in an Android Bundle.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class WEChatBundle(val wechatOpenid: String, val wechatAuth: String): Serializable
