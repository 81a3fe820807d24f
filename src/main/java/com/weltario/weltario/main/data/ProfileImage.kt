/*
 * Holds one profile image. The processed file may be null, and approved defaults to false.
 */
package com.weltario.weltario.main.data

data class ProfileImage(
        val id: Int,
        val custom_image_processed: DataFile?,
        val custom_image: DataFile,
        val approved: Boolean = false,
        val using: Boolean
)
