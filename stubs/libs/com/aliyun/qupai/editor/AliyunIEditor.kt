// Replaces com.aliyun.qupai.editor.AliyunIEditor, AliyunIComposeCallBack and AliyunICanvasController
// (Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: there is no video engine, so nothing is played, filtered, mixed or
// drawn. The editor knows its project's clips and size, and compose() hands on the first video clip's
// file unchanged as the output (trims, effects, music and pasters are not applied; a project of
// images only reports an error).
package com.aliyun.qupai.editor

import android.content.Context
import android.view.SurfaceView
import com.aliyun.editor.EditorCallBack
import com.aliyun.qupai.import_core.AliyunProject
import com.aliyun.svideo.sdk.external.struct.AliyunIClipConstructor
import com.aliyun.svideo.sdk.external.struct.common.AliyunClip
import com.aliyun.svideo.sdk.external.struct.common.AliyunImageClip
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoClip
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter
import java.io.File
import kotlin.concurrent.thread

interface AliyunIComposeCallBack {
    fun onComposeError(errorCode: Int)
    fun onComposeProgress(progress: Int)
    fun onComposeCompleted()
}

interface AliyunICanvasController {
    fun release()
}

class AliyunIEditor internal constructor(project: AliyunProject, private val callback: EditorCallBack) {
    private val clips: MutableList<AliyunClip> = project.clips.toMutableList()
    val videoWidth = project.width
    val videoHeight = project.height
    var displayMode = VideoDisplayMode.FILL
    val sourcePartManager = AliyunIClipConstructor(clips)
    private var playing = false
    private var musicCount = 0
    private var outputPath: String? = null

    val isPlaying get() = playing

    /** Microseconds: the clips' lengths (kept in milliseconds) added up. */
    val duration: Long
        get() = clips.sumOf { if (it is AliyunVideoClip) it.endTime - it.startTime else (it as AliyunImageClip).duration } * 1000

    val streamDuration get() = duration

    fun init(surfaceView: SurfaceView, context: Context) {}

    fun play() {
        playing = true
    }

    fun pause() {
        playing = false
    }

    fun stop() {
        playing = false
    }

    fun seek(time: Long) {}

    fun applySourceChange() {}

    fun applyFilter(effect: EffectBean) {}

    fun addAnimationFilter(filter: EffectFilter) {}

    fun clearAllAnimationFilter() {}

    fun setVolume(volume: Int) {}

    /** Returns the mixing id of the added track. */
    fun applyMusic(music: EffectBean) = ++musicCount

    fun removeMusic(music: EffectBean) {}

    fun applyMusicWeight(mixingId: Int, weight: Int) {}

    fun createPasterManager() = AliyunPasterManager()

    fun setOutputPath(path: String) {
        outputPath = path
    }

    fun compose(param: AliyunVideoParam, outputPath: String, composeCallBack: AliyunIComposeCallBack): Int {
        val source = clips.filterIsInstance<AliyunVideoClip>().firstOrNull()?.source
        thread {
            try {
                File(source ?: throw IllegalStateException("no video clip")).copyTo(File(outputPath), overwrite = true)
                composeCallBack.onComposeProgress(100)
                composeCallBack.onComposeCompleted()
            } catch (e: Exception) {
                composeCallBack.onComposeError(-1)
            }
        }
        return 0
    }

    fun onDestroy() {
        playing = false
    }
}
