/*
 * Checks EntryActivity's start-up. With no session it signs in as a visitor, registers a push
 * device and opens MainActivity. When a load fails it shows a toast and starts nothing.
 */
package com.weltario.weltario

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The start-up loads against the stand-in server. */
class EntryActivityTest : AppTest() {

    @Test
    fun withNoSessionLogsInAsVisitorAndOpensMain() {
        val entry = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        assertTrue(idleUntil { entry.isFinishing })
        assertEquals(MainActivity::class.java.name, shadowOf(entry).nextStartedActivity.component!!.className)
        // At least one push device row proves the start-up registered this device.
        assertTrue(server.list("push_devices").size() > 0)
    }

    @Test
    fun failedLoadStaysOnEntryWithToast() {
        // Removing the rates data makes one start-up load fail.
        server.data.remove("rates")
        val entry = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(entry.getString(R.string.app_start_failed), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(entry).nextStartedActivity)
    }
}
