// Replaces com.aliyun.svideo.sdk.external.thumbnail (AliyunIThumbnailFetcher,
// AliyunThumbnailFetcherFactory; Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt on the SDK's engine: the sources are laid end to end and a frame is
// taken with Android's MediaMetadataRetriever (video) or BitmapFactory (image), off the main thread.
package com.aliyun.svideo.sdk.external.thumbnail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AliyunThumbnailFetcherFactory {
    @JvmStatic
    fun createThumbnailFetcher() = AliyunIThumbnailFetcher()
}

class AliyunIThumbnailFetcher internal constructor() {
    interface OnThumbnailCompletion {
        fun onThumbnailReady(frameBitmap: Bitmap?, time: Long)
        fun onError(errorCode: Int)
    }

    /** [start] and [duration] in milliseconds; an image has start 0. */
    private class Source(val path: String, val isVideo: Boolean, val start: Long, val duration: Long)

    private val sources = mutableListOf<Source>()
    private var executor: ExecutorService? = Executors.newSingleThreadExecutor()

    /** Milliseconds, all sources together. */
    val totalDuration: Long get() = sources.sumOf { it.duration }

    fun addVideoSource(path: String, startTime: Long, endTime: Long, overlapDuration: Long) {
        sources.add(Source(path, true, startTime, endTime - startTime))
    }

    fun addImageSource(path: String, duration: Long, overlapDuration: Long) {
        sources.add(Source(path, false, 0, duration))
    }

    /** Calls [callback] once per time (milliseconds on the joined sources) with the frame shown then. */
    fun requestThumbnailImage(times: LongArray, callback: OnThumbnailCompletion) {
        val list = sources.toList()
        executor?.execute {
            for (time in times) {
                var offset = time
                var source: Source? = null
                for (s in list) {
                    if (offset < s.duration) {
                        source = s
                        break
                    }
                    offset -= s.duration
                }
                val frame = try {
                    source?.let { if (it.isVideo) videoFrame(it.path, (it.start + offset) * 1000) else imageFrame(it.path) }
                } catch (e: RuntimeException) {
                    null
                }
                if (frame == null) callback.onError(-1) else callback.onThumbnailReady(frame, time)
            }
        }
    }

    private fun videoFrame(path: String, timeUs: Long): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } finally {
            retriever.release()
        }
    }

    /** Decoded at about THUMB_SIZE pixels on its shorter side. */
    private fun imageFrame(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= THUMB_SIZE) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    fun release() {
        executor?.shutdownNow()
        executor = null
    }

    private companion object {
        const val THUMB_SIZE = 200
    }
}
