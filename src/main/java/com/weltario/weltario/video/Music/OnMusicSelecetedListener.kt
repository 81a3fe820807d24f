/*
 * Callback that receives a track, its chosen start offset and the recording duration.
 */
package com.weltario.weltario.video.Music

interface OnMusicSelecetedListener{
    fun onMusicSelected(info:MusicInfo,startTime:Int,recodDuration:Long)
}
