package com.weltario.weltario

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.gson.JsonObject
import com.weltario.standin.StandInServer
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.players.CacheProvider
import com.weltario.weltario.repositories.SelfUserRepository
import org.junit.After
import org.junit.Before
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

    private lateinit var seed: JsonObject

    /**
     * Each test starts from the server's data as it was before, whatever an earlier test changed,
     * and as a new visitor unless it signs in: the server no longer knows earlier sessions.
     */
    @Before
    fun keepState() {
        seed = server.data.deepCopy()
        server.tokens.clear()
    }

    @After
    fun restoreState() {
        server.data.keySet().filter { !seed.has(it) }.forEach { server.data.remove(it) }
        seed.entrySet().forEach { (k, v) -> server.data.add(k, v) }
    }

    /**
     * Runs the main looper until [done] holds, while the loads run on their own threads. A check that
     * reads the server's state while the server changes it is tried again at the next turn.
     */
    fun idleUntil(times: Int = 300, done: () -> Boolean): Boolean {
        repeat(times) {
            shadowOf(Looper.getMainLooper()).idle()
            if (try { done() } catch (e: ConcurrentModificationException) { false }) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Lays out a view whose window Robolectric does not lay out (a dialog, a list off screen), so that its rows exist. */
    fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
    }

    /** Starts the app from its launcher through the start-up loads to MainActivity. */
    fun startApp(): MainActivity {
        val entry = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        check(idleUntil { entry.isFinishing })
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(entry).nextStartedActivity).setup().get()
        idleUntil(25) { false }
        return main
    }

    /** The intent of the activity of class [cls] that [from] has started (passing others, such as a tutorial), once it is started. */
    fun started(from: Activity, cls: Class<*>): Intent {
        var intent: Intent? = null
        check(idleUntil {
            while (intent == null) {
                val next = shadowOf(from).nextStartedActivity ?: break
                if (next.component?.className == cls.name) intent = next
            }
            intent != null
        })
        return intent!!
    }

    /** Starts that activity with the app's own intent, as Android would. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T = Robolectric.buildActivity(cls, started(from, cls)).setup().get()

    /** Puts on the server a copy of its itinerary [from] under the id [id]. */
    fun copyItinerary(from: Int, id: Int): JsonObject = server.rows("itineraries").first { it["itinerary_id"].asInt == from }.deepCopy()
        .apply { addProperty("itinerary_id", id); server.list("itineraries").add(this) }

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
