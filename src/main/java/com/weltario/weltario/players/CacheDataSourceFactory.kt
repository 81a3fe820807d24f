/*
 * Supplies ExoPlayer data sources that read through the shared CacheProvider cache. Cached spans
 * are served from files, and misses go to a default upstream for HTTP or local URIs. Fetched data
 * is written back in pieces of at most maxFileSize bytes. CacheProvider.init must have run before
 * any createDataSource call.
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

class CacheDataSourceFactory(private val context: Context,
                             private val maxCacheSize: Long = 1024 * 1024 * 100,
                             private val maxFileSize: Long = 1024 * 1024 * 5) : DataSource.Factory {
    private val defaultDatasourceFactory: DefaultDataSourceFactory

    init {
        val bandwidthMeter = DefaultBandwidthMeter()
        defaultDatasourceFactory = DefaultDataSourceFactory(this.context, bandwidthMeter,
            DefaultHttpDataSourceFactory("WELTARIO", bandwidthMeter))
    }

    override fun createDataSource(): DataSource {
        // Reads block while another source writes the same span, and a cache failure falls back to
        // upstream instead of failing playback.
        return CacheDataSource(CacheProvider.cache,
            defaultDatasourceFactory.createDataSource(),
            FileDataSource(), CacheDataSink(CacheProvider.cache, maxFileSize),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null)
    }

}
