/*
 * Holds the process-wide media cache; init must run once before any cache factory reads it, and a
 * second call throws.
 */
package com.weltario.weltario.players

import android.content.Context
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

object CacheProvider {
    lateinit var cache: SimpleCache

    fun init(context: Context) {
        if (this::cache.isInitialized)
            throw Throwable("player already inited")
        val cacheFile = File(context.cacheDir, "media")
        // Evicts least recently used spans past 10 MiB.
        val evictor = LeastRecentlyUsedCacheEvictor(10 * 1024 * 1024)
        cache = SimpleCache(cacheFile, evictor)
    }
}
