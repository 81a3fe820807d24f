/*
 * Hands out one ExoPlayer at a time: each requireInstance call releases the previously built
 * player, so earlier holders must stop using it.
 */
package com.weltario.weltario.players

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.weltario.weltario.app.WeltarioApplication

object PlayerProvider {
    private var lastInstance: SimpleExoPlayer? = null
    fun requireInstance(): SimpleExoPlayer {
        lastInstance?.release()
        return SimpleExoPlayer.Builder(WeltarioApplication.getApplicationContext()).setTrackSelector(DefaultTrackSelector()).build()
            .also { lastInstance = it }!!
    }
}
