// Replaces the clip and video-parameter types of the Aliyun short-video SDK
// (com.aliyun.svideo.sdk.external.struct.common; not served).
// Plain stand-in, not rebuilt: value classes holding what the app sets; no video engine reads them
// besides the stand-in editor (see com.aliyun.qupai.editor.AliyunIEditor).
package com.aliyun.svideo.sdk.external.struct.common

enum class AliyunDisplayMode { DEFAULT }

enum class VideoDisplayMode { SCALE, FILL }

enum class VideoQuality { HD }

abstract class AliyunClip internal constructor(val id: Int, val source: String, val displayMode: AliyunDisplayMode)

/** A part of a video file, [startTime] to [endTime] in milliseconds. */
class AliyunVideoClip private constructor(id: Int, source: String, displayMode: AliyunDisplayMode,
                                          val startTime: Long, val endTime: Long, val rotation: Int) :
    AliyunClip(id, source, displayMode) {
    class Builder {
        private var id = 0
        private var source = ""
        private var displayMode = AliyunDisplayMode.DEFAULT
        private var startTime = 0L
        private var endTime = 0L
        private var rotation = 0

        fun id(id: Int) = apply { this.id = id }
        fun source(source: String) = apply { this.source = source }
        fun displayMode(mode: AliyunDisplayMode) = apply { displayMode = mode }
        fun startTime(time: Long) = apply { startTime = time }
        fun endTime(time: Long) = apply { endTime = time }
        fun rotation(rotation: Int) = apply { this.rotation = rotation }
        fun build() = AliyunVideoClip(id, source, displayMode, startTime, endTime, rotation)
    }
}

/** A still image shown for [duration] milliseconds. */
class AliyunImageClip private constructor(id: Int, source: String, displayMode: AliyunDisplayMode, val duration: Long) :
    AliyunClip(id, source, displayMode) {
    class Builder {
        private var id = 0
        private var source = ""
        private var displayMode = AliyunDisplayMode.DEFAULT
        private var duration = 0L

        fun id(id: Int) = apply { this.id = id }
        fun source(source: String) = apply { this.source = source }
        fun displayMode(mode: AliyunDisplayMode) = apply { displayMode = mode }
        fun duration(duration: Long) = apply { this.duration = duration }
        fun build() = AliyunImageClip(id, source, displayMode, duration)
    }
}

class AliyunVideoParam private constructor(val outputWidth: Int, val outputHeight: Int) {
    class Builder {
        private var outputWidth = 0
        private var outputHeight = 0

        /** Encoder settings; the stand-in encodes nothing and keeps only the output size. */
        fun frameRate(frameRate: Int) = this
        fun gop(gop: Int) = this
        fun crf(crf: Int) = this
        fun bitrate(bitrate: Int) = this
        fun videoQuality(quality: VideoQuality) = this
        fun scaleMode(mode: VideoDisplayMode) = this
        fun videoCodec(codec: com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs) = this
        fun outputWidth(width: Int) = apply { outputWidth = width }
        fun outputHeight(height: Int) = apply { outputHeight = height }
        fun build() = AliyunVideoParam(outputWidth, outputHeight)
    }
}
