/*
 * Local and online callback pairs: select takes a nullable item, and confirm always receives a
 * non-null one.
 */
package com.weltario.weltario.video.Music

import com.weltario.weltario.video.DataClasses.Music

interface OnMusicSelectListener {
    //Local Music
    fun onLocalMusicSelect(musicInfo: MusicInfo?)
    fun onLocalMusicConfirmed(item: MusicInfo)
    //Online Music
    fun onOnlineMusicSelect(music: Music?)
    fun onOnlineMusicConfirmed(item: Music)

}
