// Replaces com.aliyun.qupai.editor paster types (AliyunPasterManager, AliyunPasterController;
// Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: pasters (subtitles, stickers) are accepted but never drawn into the video.
package com.aliyun.qupai.editor

import android.view.TextureView
import com.aliyun.qupai.editor.pplayer.AnimPlayerView

class AliyunPasterManager internal constructor() {
    fun setDisplaySize(width: Int, height: Int) {}

    fun addSubtitle(text: String, font: String?) = AliyunPasterController()

    fun addPasterWithStartTime(path: String, startTime: Long, duration: Long) = AliyunPasterController()
}

class AliyunPasterController internal constructor() {
    fun setPasterView(view: AliyunPasterBaseView) {}

    fun setPasterStartTime(startTime: Long) {}

    fun setPasterDuration(duration: Long) {}

    fun editStart() {}

    fun editCompleted() {}

    fun createPasterPlayer(view: TextureView) = AnimPlayerView()
}
