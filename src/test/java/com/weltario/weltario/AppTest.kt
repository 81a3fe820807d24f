package com.weltario.weltario

import android.os.Looper
import com.weltario.standin.StandInServer
import com.weltario.weltario.players.CacheProvider
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app under Robolectric against the stand-in server. Robolectric makes a new Application
 * for each test in the same class loader, so what the app keeps for its process is reset after each.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server = StandInServer().start().also { System.setProperty("weltario.api", it.url) }
    }

    /** Runs the main looper until [done] holds, while the loads run on their own threads. */
    fun idleUntil(done: () -> Boolean): Boolean {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    @After
    fun endProcess() {
        CacheProvider.cache.release()
        CacheProvider::class.java.getDeclaredField("cache").apply { isAccessible = true }.set(null, null)
    }
}
