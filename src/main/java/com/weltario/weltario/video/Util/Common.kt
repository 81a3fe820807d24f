/*
 * Builds paths under the app's internal files directory for filters, pasters, stickers, music and
 * effects, and lists the filter and effect folders that exist. Each per-item path is the category
 * directory, a separator, then name and id joined with no delimiter, so name "cat" with id 12
 * gives a getPasterPath ending in paster/cat12, and a null name becomes the text null.
 * isPasterExist and isStickerExist only test that such a path is an existing directory.
 */
package com.weltario.weltario.video.Util

import android.content.Context
import java.io.File

/**
 * 存储加载路径
 */
object Common {
    private const val STICKER_DIR = ""
    private const val MUSIC_DIR = "music"
    private const val PASTER_DIR = "paster"
    private const val FILTER_DIR = "aliyun_svideo_filter"
    private const val EFFECT_DIR = "special_effect"

    fun getFilterPath(c: Context): String {
        return c.filesDir.absolutePath + File.separator + FILTER_DIR
    }

    fun getExpendPath(c: Context): String {
        return c.filesDir.absolutePath
    }

    fun getPasterDirPath(c: Context): String {
        return c.filesDir.absolutePath + File.separator + PASTER_DIR
    }

    fun getMusicDirPath(c: Context): String {
        return c.filesDir.absolutePath + File.separator + MUSIC_DIR
    }

    fun getEffectDirPath(c: Context): String {
        return c.filesDir.absolutePath + File.separator + EFFECT_DIR
    }

    fun getStickerDirPath(c: Context): String{
        return c.filesDir.absolutePath + File.separator + STICKER_DIR
    }

    /**
     * Returns absolute paths of the direct subdirectories of the filter folder and skips plain
     * files; an absent folder yields an empty list.
     */
    fun getFilters(context: Context): ArrayList<String> {
        val list = ArrayList<String>()
        val file = File(getFilterPath(context))
        if (file.exists() && file.isDirectory) {
            file.listFiles()!!.forEach {
                if (it.exists() && it.isDirectory) {
                    list.add(it.absolutePath)
                }
            }
        }
        return list
    }

    fun getEffects(context: Context): ArrayList<String> {
        val list = ArrayList<String>()
        val file = File(getEffectDirPath(context))
        if (file.exists() && file.isDirectory) {
            file.listFiles().forEach {
                if (it.exists() && it.isDirectory) {
                    list.add(it.absolutePath)
                }
            }
        }
        return list
    }

    fun isPasterExist(c: Context, name: String?, id: Long): Boolean {
        val file = File(getPasterPath(c, name, id))
        return file.exists() && file.isDirectory
    }

    fun getPasterPath(c: Context, name: String?, id: Long): String {
        return getPasterDirPath(c) + File.separator + name + id
    }

    fun isStickerExist(c: Context, name: String?, id: Long): Boolean{
        val file = File(getStickerPath(c, name, id))

        return file.exists() && file.isDirectory

    }

    fun getStickerPath(c: Context, name: String?, id: Long): String{
        return getStickerDirPath(c) + File.separator + name + id
    }

    /**
     * Unlike the paster and sticker helpers, the id here is an Int and still follows the name, as
     * in music/song3 for enName "song" and id 3.
     */
    fun getMusicPath(c: Context, id: Int, enName: String?): String {
        return getMusicDirPath(c) + File.separator + enName + id
    }
}
