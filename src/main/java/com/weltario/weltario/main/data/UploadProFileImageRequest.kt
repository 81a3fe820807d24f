/*
 * Wraps one required DataFile as the custom image for an upload request.
 */
package com.weltario.weltario.main.data

data class UploadProFileImageRequest(
    val custom_image: DataFile
)
