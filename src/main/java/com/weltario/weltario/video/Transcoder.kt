package com.weltario.weltario.video

/**
 * Transcoding of picked media; FilePickingActivity takes its results through TransCallback.
 */
class Transcoder {
    interface TransCallback {
        fun onProgress(progress: Int)
        fun onComplete(resultVideos: MutableList<FilePickingActivity.MediaInfo>?)
        fun onCancelComplete()
        fun onError(e: Throwable?, errorCode: Int)
    }
}
