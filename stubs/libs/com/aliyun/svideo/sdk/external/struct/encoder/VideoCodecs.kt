// Replaces com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs (Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: the codec choice; nothing encodes here.
package com.aliyun.svideo.sdk.external.struct.encoder

enum class VideoCodecs { H264_HARDWARE }
