/*
 * Immutable value for one audio track, built from MediaStore rows and Serializable.
 */
package com.weltario.weltario.video.Music

import java.io.Serializable

data class MusicInfo(
    val id: Int,
    val title:String,
    val display_name:String,
    val duration:Int,
    val size:Long,
    val artist:String,
    val path:String
):Serializable
