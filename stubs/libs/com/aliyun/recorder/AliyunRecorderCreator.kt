// Replaces com.aliyun.recorder.AliyunRecorderCreator (Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: hands out the stand-in recorder (see AliyunIRecorder).
package com.aliyun.recorder

import android.content.Context
import com.aliyun.recorder.supply.AliyunIRecorder

object AliyunRecorderCreator {
    @JvmStatic
    fun getRecorderInstance(context: Context) = AliyunIRecorder(context.applicationContext)
}
