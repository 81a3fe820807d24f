/*
 * Downloads a URL to a local path through the okdownload library and reports progress, completion
 * or failure to a FileDownloadListener. enqueue builds and queues the library task with an
 * anonymous DownloadListener that keeps its own byte counters; only fetchStart, fetchProgress and
 * taskEnd do anything. When needUnzip is set before the download ends, unzipFile extracts the
 * finished archive before onFinished fires, so the path that held the archive ends up as a folder.
 */
package com.weltario.weltario.filedownloader

import android.util.Log

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.weltario.weltario.video.Util.Unzip

import java.io.File

/**
 * path is both the download target and, after unzipping, the folder the contents end up in.
 */
class DownloadTask(val path: String, val url: String, val id: String) {
    companion object {
        val LOG_TAG = "DownloadTask"
    }

    /**
     * Read only when the download completes, so it can be set any time before taskEnd fires; false
     * leaves the downloaded file untouched.
     */
    var needUnzip = false

    /**
     * Returns once the task is queued; every listener call comes later from okdownload callbacks,
     * and each call creates a fresh listener with its own counters.
     */
    fun enqueue(listener: FileDownloadListener) {
        com.liulishuo.okdownload.DownloadTask.Builder(
            url,
            File(path)
        ).build().enqueue(
            object : DownloadListener {
                override fun taskStart(task: com.liulishuo.okdownload.DownloadTask) {}
                // Holds the sum of the lengths reported by fetchStart for all blocks; progress
                // stays silent while it is 0.
                var contentLength = 0L
                // Running total of bytes received across all blocks of this download.
                var downloadedLength = 0L

                override fun connectTrialStart(
                    task: com.liulishuo.okdownload.DownloadTask,
                    requestHeaderFields: MutableMap<String, MutableList<String>>
                ) {
                }

                override fun connectTrialEnd(
                    task: com.liulishuo.okdownload.DownloadTask,
                    responseCode: Int,
                    responseHeaderFields: MutableMap<String, MutableList<String>>
                ) {
                }

                override fun downloadFromBeginning(
                    task: com.liulishuo.okdownload.DownloadTask,
                    info: BreakpointInfo,
                    cause: ResumeFailedCause
                ) {
                }

                override fun downloadFromBreakpoint(
                    task: com.liulishuo.okdownload.DownloadTask,
                    info: BreakpointInfo
                ) {
                }

                override fun connectStart(
                    task: com.liulishuo.okdownload.DownloadTask,
                    blockIndex: Int,
                    requestHeaderFields: MutableMap<String, MutableList<String>>
                ) {
                }

                override fun connectEnd(
                    task: com.liulishuo.okdownload.DownloadTask,
                    blockIndex: Int,
                    responseCode: Int,
                    responseHeaderFields: MutableMap<String, MutableList<String>>
                ) {
                }

                override fun fetchStart(
                    task: com.liulishuo.okdownload.DownloadTask,
                    blockIndex: Int,
                    contentLength: Long
                ) {
                    // Called once per block, so a download split into blocks of 600 and 400 bytes
                    // yields a total of 1000.
                    this.contentLength += contentLength
                }

                override fun fetchProgress(
                    task: com.liulishuo.okdownload.DownloadTask,
                    blockIndex: Int,
                    increaseBytes: Long
                ) {
                    // Guards the division below: bytes arriving before any fetchStart, or when
                    // every block reports length 0, produce no onProgress call.
                    if (contentLength == 0L) {
                        return
                    }
                    downloadedLength += increaseBytes
                    // Multiplying before dividing keeps integer precision: 250 of 1000 bytes gives
                    // 250*100/1000 = 25 percent, whereas 250/1000*100 would give 0.
                    listener.onProgress((downloadedLength * 100 / contentLength).toInt())
                }

                override fun fetchEnd(
                    task: com.liulishuo.okdownload.DownloadTask,
                    blockIndex: Int,
                    contentLength: Long
                ) {
                }

                override fun taskEnd(
                    task: com.liulishuo.okdownload.DownloadTask,
                    cause: EndCause,
                    realCause: Exception?
                ) {
                    // Any end cause other than COMPLETED, such as cancellation or an error, maps
                    // to onError; realCause is not passed on.
                    when (cause) {
                        EndCause.COMPLETED -> {
                            // Extraction runs before onFinished, so listeners see the folder
                            // ready; if unzipFile throws, onError is called instead.
                            if (needUnzip) {
                                try {
                                    unzipFile()
                                } catch (e: Exception) {
                                    Log.e(LOG_TAG, "unzip failed", e)
                                    listener.onError()
                                    return
                                }
                            }
                            listener.onFinished()
                        }
                        else -> listener.onError()
                    }
                }
            }
        )
    }

    /**
     * Replaces the archive at path with a folder of the same name that holds its extracted
     * contents. The archive is renamed to path plus the suffix temp, the folder is created, the
     * archive is extracted into it, and then the files directly inside each extracted subdirectory
     * are lifted up into the folder. It throws if nothing exists at path, and taskEnd turns that
     * into onError.
     */
    private fun unzipFile() {
        val file = File(path)
        if (!file.exists()) {
            Log.e(LOG_TAG, "file does not exit")
            throw Exception("file file does not exit")
        }
        val absolutePath = file.absolutePath
        val tempPath = "${absolutePath}temp"
        val temp = File(tempPath)
        // Renaming frees the original name so that a directory can be created under it.
        file.renameTo(temp)
        val folder = File(absolutePath)
        Log.e("mkdir", folder.absolutePath.toString())
        Log.e("mkdir", folder.exists().toString())
        // The mkdirs call inside this log statement is what creates the target folder, so removing
        // this line would leave the folder uncreated at this point.
        Log.e("mkdir", folder.mkdirs().toString())
        Unzip.unzip(temp.absolutePath, absolutePath)
        // Move the contents of each extracted subdirectory up into the target folder
        for (subfolder in folder.listFiles()) {
            if (!subfolder.isDirectory) {
                continue
            }
            // Only direct children are moved and the emptied subdirectory stays; for example
            // folder/pack/a.mp4 becomes folder/a.mp4.
            for (fileToMove in subfolder.listFiles()) {
                fileToMove.renameTo(File("${folder.absolutePath}${File.separator}${fileToMove.name}"))
            }
        }
    }
}
