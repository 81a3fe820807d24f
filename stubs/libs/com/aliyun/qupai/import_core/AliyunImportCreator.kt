// Replaces com.aliyun.qupai.import_core (AliyunImportCreator, AliyunIImport; Aliyun short-video SDK,
// not served).
// Plain stand-in, not rebuilt: the importer only writes the clip list and output size into a project
// file (one tab-separated line per clip, in the app's cache folder) for the stand-in editor to open.
package com.aliyun.qupai.import_core

import android.content.Context
import com.aliyun.svideo.sdk.external.struct.common.AliyunClip
import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode
import com.aliyun.svideo.sdk.external.struct.common.AliyunImageClip
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoClip
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam
import java.io.File

object AliyunImportCreator {
    @JvmStatic
    fun getImportInstance(context: Context) = AliyunIImport(context.applicationContext)
}

class AliyunIImport internal constructor(private val context: Context) {
    private var width = 0
    private var height = 0
    private val clips = mutableListOf<AliyunClip>()

    fun setVideoParam(param: AliyunVideoParam) {
        width = param.outputWidth
        height = param.outputHeight
    }

    /** [transition] would join this clip to the previous one; there is no renderer for it here. */
    fun addVideo(path: String?, startTime: Long, endTime: Long, transition: Any?, mode: AliyunDisplayMode) {
        if (path != null) clips.add(AliyunVideoClip.Builder().id(clips.size).source(path).displayMode(mode)
            .startTime(startTime).endTime(endTime).build())
    }

    fun updateAllClips(clips: List<AliyunClip>) {
        this.clips.clear()
        this.clips.addAll(clips)
    }

    /** Returns the path of the written project file. */
    fun generateProjectConfigure(): String = AliyunProject(width, height, clips.toList()).write(context.cacheDir)
}

internal class AliyunProject(val width: Int, val height: Int, val clips: List<AliyunClip>) {

    fun write(dir: File): String {
        val lines = listOf("$width\t$height") + clips.map {
            when (it) {
                is AliyunVideoClip -> "video\t${it.id}\t${it.startTime}\t${it.endTime}\t${it.rotation}\t${it.source}"
                is AliyunImageClip -> "image\t${it.id}\t${it.duration}\t${it.source}"
                else -> throw IllegalArgumentException("unknown clip $it")
            }
        }
        val file = File(dir, "aliyun_project_${System.nanoTime()}.txt")
        file.writeText(lines.joinToString("\n"))
        return file.path
    }

    companion object {
        fun read(file: File): AliyunProject {
            val lines = file.readLines()
            val (width, height) = lines.first().split("\t").map { it.toInt() }
            val clips = lines.drop(1).map { line ->
                val f = line.split("\t", limit = if (line.startsWith("video")) 6 else 4)
                if (f[0] == "video") AliyunVideoClip.Builder().id(f[1].toInt()).startTime(f[2].toLong())
                    .endTime(f[3].toLong()).rotation(f[4].toInt()).source(f[5]).build()
                else AliyunImageClip.Builder().id(f[1].toInt()).duration(f[2].toLong()).source(f[3]).build()
            }
            return AliyunProject(width, height, clips)
        }
    }
}
