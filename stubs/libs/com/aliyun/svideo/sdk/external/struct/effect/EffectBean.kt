// Replaces com.aliyun.svideo.sdk.external.struct.effect.EffectBean and EffectPaster
// (Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: what an effect (music, filter) or a paster is made of; nothing renders it.
package com.aliyun.svideo.sdk.external.struct.effect

open class EffectBean {
    var id = 0
    var path: String? = null
    var duration = 0L
    var streamDuration = 0L

    // Callers both assign startTime and call setStartTime(), so the setter gets another JVM name.
    @set:JvmName("assignStartTime")
    var startTime = 0L

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }
}

class EffectPaster(val path: String)
