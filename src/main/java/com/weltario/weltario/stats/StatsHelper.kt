/*
 * Each logEvent overload takes a context and a typed event with zero, one or two optional string
 * values, and none of their bodies does anything.
 */
package com.weltario.weltario.stats

import android.content.Context

// Event logging is currently a no-op.
object StatsHelper {
    fun logEvent(context: Context, event: StatsEvents.Event) {
    }

    fun logEvent(context: Context?, event: StatsEvents.RawEvent, keyValue: String?) {
    }

    fun logEvent(context: Context?, event: StatsEvents.RawEventTwo, keyValueFirst: String?, keyValueSecond: String?) {
    }
}
