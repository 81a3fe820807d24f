// Replaces com.aliyun.qupai.editor.pplayer.AnimPlayerView (Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: would play an animated sticker on its TextureView; plays nothing.
package com.aliyun.qupai.editor.pplayer

class AnimPlayerView internal constructor() {
    fun start() {}

    fun pause() {}

    fun release() {}
}
