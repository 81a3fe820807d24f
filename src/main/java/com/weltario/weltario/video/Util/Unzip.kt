/*
 * Extracts a zip stream entry by entry under a target folder. Both public entry points open a
 * stream, close it with use and delegate to the private loop. Each entry's path is resolved
 * canonically and must stay inside the target. Otherwise an IOException stops the extraction, and
 * files already written are left in place.
 */
package com.weltario.weltario.video.Util

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Unpacks zip archives (downloaded sticker, paster and music packs, and packs shipped in assets)
 * into a folder, keeping the entries' relative paths.
 */
object Unzip {

    fun unzip(zipPath: String, targetDir: String) {
        FileInputStream(zipPath).use { unzip(it, targetDir) }
    }

    fun unzipFromAssets(context: Context, assetName: String, targetDir: String) {
        context.assets.open(assetName).use { unzip(it, targetDir) }
    }

    private fun unzip(input: InputStream, targetDir: String) {
        val root = File(targetDir)
        val rootPath = root.canonicalPath
        ZipInputStream(input.buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(root, entry.name)
                val outPath = out.canonicalPath
                // Canonical paths resolve ".." parts, so an entry like "../x" fails here. The
                // separator suffix keeps a sibling such as "target2" from matching "target".
                if (outPath != rootPath && !outPath.startsWith(rootPath + File.separator)) {
                    throw IOException("Zip entry is outside the target directory: ${entry.name}")
                }
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { zip.copyTo(it) }
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
    }
}
