/*
 * Extends JPush's message receiver with an empty body, so every callback keeps library behaviour.
 */
package com.weltario.weltario.jpush

import cn.jpush.android.service.JPushMessageReceiver

class JpushReceiver : JPushMessageReceiver() {
}
