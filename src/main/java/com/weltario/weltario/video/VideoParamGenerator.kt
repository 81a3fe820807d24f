/*
 * Builds AliyunVideoParam objects for recording, with a fixed frame rate, GOP, CRF, quality, fill
 * scaling and hardware H.264 codec, and always at an output width of 720 px. The height comes
 * either from the display's aspect ratio, which is the default mode, or from a given capture size.
 * getDefaultWidth and getDefaultHeight return the same dimensions that generateDefaultVideoParam
 * uses.
 */
package com.weltario.weltario.video

import android.content.Context
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs

object VideoParamGenerator {
    enum class MODE {
        SIXTEEN_NINE,
        SCREEN_RATIO,
    }

    private var VIDEO_WIDTH = 720
    private val defaultMode: MODE = MODE.SCREEN_RATIO

    fun generateDefaultVideoParam(context: Context): AliyunVideoParam {
        val width = VIDEO_WIDTH
        val height = getHeight(width, defaultMode, context)
        return  AliyunVideoParam.Builder()
            .frameRate(25) //视频帧率
            .gop(125) //关键帧间隔
            .crf(25) //视频Crf
            .bitrate(0)
            .videoQuality(VideoQuality.HD) //视频质量
            .scaleMode(VideoDisplayMode.FILL) // 视频保存的显示模式
            .outputWidth(width) // 分辨率宽度
            .outputHeight(height) //分辨率高度
            .videoCodec(VideoCodecs.H264_HARDWARE)
            .build()
    }

    fun generateRatioDependentVideoParam(context: Context, captureWidth: Int, captureHeight: Int): AliyunVideoParam {
        // Scales the capture height by the same factor that maps its width to 720; for example, a
        // 1280x720 capture gives a ratio of 0.5625 and an output of 720x405.
        val widthRatio = VIDEO_WIDTH.toFloat() / captureWidth
        val width = VIDEO_WIDTH
        val height = (captureHeight * widthRatio).toInt()
        return  AliyunVideoParam.Builder()
            .frameRate(25) //视频帧率
            .gop(125) //关键帧间隔
            .crf(25) //视频Crf
            .bitrate(0)
            .videoQuality(VideoQuality.HD) //视频质量
            .scaleMode(VideoDisplayMode.FILL) // 视频保存的显示模式
            .outputWidth(width) // 分辨率宽度
            .outputHeight(height) //分辨率高度
            .videoCodec(VideoCodecs.H264_HARDWARE)
            .build()
    }

    private fun getHeight(width: Int, mode: MODE, context: Context) =
        when(mode){
            // Integer arithmetic multiplies first: 720 * 16 / 9 = 1280.
            MODE.SIXTEEN_NINE -> width * 16 / 9
            // Follows the display's height-to-width ratio, truncating the result; a 1080x1920
            // display gives 720 * 1.7778, which is 1280, and a landscape display gives a height
            // below 720.
            MODE.SCREEN_RATIO -> (width * (context.resources.displayMetrics.heightPixels.toFloat() / context.resources.displayMetrics.widthPixels)).toInt()
        }

    /**
     * Gives the same height that generateDefaultVideoParam uses, recomputed from the current
     * display metrics on each call.
     */
    fun getDefaultHeight(context: Context) = getHeight(VIDEO_WIDTH, defaultMode, context)

    fun getDefaultWidth() = VIDEO_WIDTH


}
