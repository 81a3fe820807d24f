// Replaces com.aliyun.recorder.supply (AliyunIRecorder, AliyunIClipManager, RecordCallback;
// Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: there is no camera here. The recorder reports no camera, records no
// parts (stopRecording reports an invalid clip), and finishRecordingForEdit hands the editor a
// project of the recorded parts, so an empty one.
package com.aliyun.recorder.supply

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.SurfaceView
import com.aliyun.qupai.import_core.AliyunProject
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter
import com.aliyun.svideo.sdk.external.struct.effect.EffectPaster
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo
import java.io.File

interface RecordCallback {
    fun onComplete(validClip: Boolean, clipDuration: Long)
    fun onFinish(outputPath: String?)
    fun onProgress(duration: Long)
    fun onMaxDuration()
    fun onError(errorCode: Int)
    fun onInitReady()
    fun onDrawReady()
    fun onPictureBack(bitmap: Bitmap)
    fun onPictureDataBack(data: ByteArray)
}

/** The recorded parts, of which the stand-in has none; [duration] is their total in milliseconds. */
class AliyunIClipManager internal constructor() {
    val duration: Int get() = 0

    fun setMaxDuration(maxDuration: Int) {}

    fun setMinDuration(minDuration: Int) {}

    fun deletePart() {}
}

class AliyunIRecorder internal constructor(private val context: Context) {
    val clipManager = AliyunIClipManager()
    private var callback: RecordCallback? = null
    private var camera = CameraType.FRONT
    private var mediaInfo = MediaInfo()

    /** No camera here. */
    val cameraCount: Int get() = 0

    fun setMediaInfo(info: MediaInfo) {
        mediaInfo = info
    }

    fun setCamera(type: CameraType) {
        camera = type
    }

    /** Returns the type value of the camera now in use. */
    fun switchCamera(): Int {
        camera = if (camera == CameraType.FRONT) CameraType.BACK else CameraType.FRONT
        return camera.type
    }

    fun setRecordCallBack(callback: RecordCallback?) {
        this.callback = callback
    }

    fun setDisplayView(view: SurfaceView) {}
    fun startPreview() {}
    fun stopPreview() {}
    fun setOutputPath(path: String) {}
    fun startRecording() {}

    fun stopRecording() {
        callback?.onComplete(false, 0)
    }

    fun finishRecordingForEdit(): Uri =
        Uri.fromFile(File(AliyunProject(mediaInfo.videoWidth, mediaInfo.videoHeight, emptyList()).write(context.cacheDir)))

    fun setBeautyStatus(on: Boolean) {}
    fun setBeautyLevel(level: Int) {}
    fun applyFilter(filter: EffectFilter?) {}
    fun setMusic(path: String?, startTime: Long, duration: Long) {}
    fun setRate(rate: Float) {}
    fun setLight(flashType: FlashType) {}
    fun needFaceTrackInternal(need: Boolean) {}
    fun setFaceTrackInternalMaxFaceCount(count: Int) {}
    fun setFaceTrackInternalModelPath(path: String) {}
    fun setFaceDetectRotation(rotation: Int) {}
    fun addPaster(paster: EffectPaster?) {}
    fun removePaster(paster: EffectPaster?) {}
    fun destroy() {}
}
