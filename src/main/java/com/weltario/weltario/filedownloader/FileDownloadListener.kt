/*
 * Callbacks a download reports through: integer percent progress, then onFinished or onError.
 */
package com.weltario.weltario.filedownloader

interface FileDownloadListener {
    fun onProgress(percentage: Int)
    fun onFinished()
    fun onError()
}
