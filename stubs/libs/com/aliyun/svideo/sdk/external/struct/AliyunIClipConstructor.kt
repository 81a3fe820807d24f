// Replaces com.aliyun.svideo.sdk.external.struct.AliyunIClipConstructor (Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: the editor's list of clips, which the app reads and replaces.
package com.aliyun.svideo.sdk.external.struct

import com.aliyun.svideo.sdk.external.struct.common.AliyunClip

class AliyunIClipConstructor internal constructor(private val clips: MutableList<AliyunClip>) {
    val allClips: List<AliyunClip> get() = clips.toList()

    fun updateAllClips(clips: List<AliyunClip>) {
        this.clips.clear()
        this.clips.addAll(clips)
    }
}
