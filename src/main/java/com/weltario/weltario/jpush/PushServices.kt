/*
 * Extends JPush's common service with an empty body, leaving inherited behaviour unchanged.
 */
package com.weltario.weltario.jpush

import cn.jpush.android.service.JCommonService

class PushServices : JCommonService() {
}
