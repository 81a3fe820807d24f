/*
 * Resolves a Uri to a path on disk. File Uris return their own path. Media documents are mapped to
 * the matching MediaStore table and looked up by row id, and any other content Uri is queried
 * directly for its DATA column. The result is null when the query gives no cursor or no row.
 */
package com.weltario.weltario.utility

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Turns a picked media Uri (file, MediaStore content or media document) into a file path.
 * Returns null when the provider gives no path.
 */
class URIPathHelper {
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, true)) return uri.path
        var contentUri = uri
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        if (DocumentsContract.isDocumentUri(context, uri) && uri.authority == "com.android.providers.media.documents") {
            // A document id such as "image:42" splits into the type and the row id. A missing id
            // becomes an empty argument.
            val parts = DocumentsContract.getDocumentId(uri).split(":")
            contentUri = when (parts[0]) {
                "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            selection = "_id=?"
            selectionArgs = arrayOf(parts.getOrElse(1) { "" })
        }
        context.contentResolver.query(contentUri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
