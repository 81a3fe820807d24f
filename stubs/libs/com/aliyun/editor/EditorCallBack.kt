// Replaces com.aliyun.editor.EditorCallBack (Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: the editor's playback callbacks; the stand-in editor plays nothing and
// so never calls them.
package com.aliyun.editor

abstract class EditorCallBack {
    abstract fun onEnd(state: Int)
    abstract fun onError(errorCode: Int)
    abstract fun onCustomRender(srcTextureID: Int, width: Int, height: Int): Int
    abstract fun onTextureRender(srcTextureID: Int, width: Int, height: Int): Int
    abstract fun onPlayProgress(currentPlayTime: Long, currentStreamPlayTime: Long)
    abstract fun onDataReady()
}
