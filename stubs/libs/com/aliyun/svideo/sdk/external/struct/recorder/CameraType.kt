// Replaces com.aliyun.svideo.sdk.external.struct.recorder (CameraType, FlashType, MediaInfo;
// Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: recorder settings; there is no camera here.
package com.aliyun.svideo.sdk.external.struct.recorder

enum class CameraType(val type: Int) { BACK(0), FRONT(1) }

enum class FlashType { ON, OFF, TORCH }

class MediaInfo {
    var videoWidth = 0
    var videoHeight = 0
}
