package com.weltario.weltario

import android.os.Looper
import com.weltario.standin.StandInServer
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.players.CacheProvider
import com.weltario.weltario.repositories.SelfUserRepository
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
    fun idleUntil(times: Int = 300, done: () -> Boolean): Boolean {
        repeat(times) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Starts the app from its launcher through the start-up loads to MainActivity. */
    fun startApp(): MainActivity {
        val entry = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        check(idleUntil { entry.isFinishing })
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(entry).nextStartedActivity).setup().get()
        idleUntil(25) { false }
        return main
    }

    /** Signs in through the app's own repository, as the sign-in screen does. */
    fun signIn(email: String, password: String) {
        var done = false
        SelfUserRepository.signIn(email = email, password = password)
            .subscribe { if (it.status == Resource.Companion.Status.SUCCESS) done = true }
        check(idleUntil { done })
    }

    @After
    fun endProcess() {
        CacheProvider.cache.release()
        CacheProvider::class.java.getDeclaredField("cache").apply { isAccessible = true }.set(null, null)
    }
}
