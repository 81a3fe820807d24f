/*
 * Builds cache-backed ExoPlayer data sources on the shared CacheProvider cache. Cached spans are
 * read from disk, and misses go through a default upstream whose HTTP requests send the "weltario"
 * user agent.
 */
package com.weltario.weltario.players

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.SimpleCache

class LocalCacheDataSourceFactory(private val context: Context) : DataSource.Factory {
    /**
     * Read at construction, so CacheProvider.init must run before this factory is created or the
     * lateinit access throws.
     */
    private val simpleCache: SimpleCache = CacheProvider.cache
    /**
     * Each data source this factory returns gets its own sink and file source;
     * cached data is split into files of at most MAX_FILE_SIZE bytes.
     */
    private val MAX_FILE_SIZE = 3L
    private val defaultDataSourceFactory: DefaultDataSourceFactory

    init {
        val bandwidthMeter = DefaultBandwidthMeter()
        defaultDataSourceFactory = DefaultDataSourceFactory(context, bandwidthMeter, DefaultHttpDataSourceFactory("weltario"))
    }

    override fun createDataSource(): DataSource {
        // Each call creates a new upstream source; blocking on the cache and falling back to
        // upstream on cache errors work as in CacheDataSourceFactory.
        return CacheDataSource(simpleCache, defaultDataSourceFactory.createDataSource(),
                FileDataSource(), CacheDataSink(simpleCache, MAX_FILE_SIZE),
                CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null)
    }
}
