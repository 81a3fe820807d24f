package com.weltario.weltario

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.activities.ViewItinActivity
import com.weltario.weltario.main.fragments.PickerDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** I1-I16, M1-M3: itineraries and maps, from the itinerary tab and the screens it opens. */
class ItinJobsTest : AppTest() {

    private fun itin(id: Int) = server.list("itineraries").map { it.asJsonObject }.firstOrNull { it["itinerary_id"].asInt == id }

    private fun SimpleRecyclerView.cellView(i: Int): View {
        check(idleUntil { findViewHolderForAdapterPosition(i) != null })
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun TextView.shown() = text.toString()

    /** Starts the Activity that [from] started last, as Android would. */
    private fun <T : Activity> start(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T = start(from, type).get()

    /** Taps cell [i] of the menu dialog that is open last. */
    private fun tapPickerCell(activity: FragmentActivity, i: Int) {
        var picker: PickerDialogFragment? = null
        check(idleUntil { picker = activity.supportFragmentManager.fragments.filterIsInstance<PickerDialogFragment>().lastOrNull(); picker?.dialog != null })
        @Suppress("UNCHECKED_CAST")
        val cell = picker!!.dialog!!.findViewById<SimpleRecyclerView>(R.id.recycler_view).getCell(i) as SimpleCell<Any, *>
        cell.onCellClickListener.onCellClicked(cell.item)
    }

    private fun openEditor(main: Activity, id: Int): ActivityController<EditItinActivity> {
        EditItinActivity.startMyItinEdit(main, id)
        val editor = start(main, EditItinActivity::class.java)
        check(idleUntil { editor.get().findViewById<TextView>(R.id.itin_city_name).text.isNotEmpty() })
        return editor
    }

    @Test
    fun itineraryTabListsItinerariesAndOpensOne() {
        val main = startApp()
        main.findViewById<BottomNavigationView>(R.id.navigation_bar).apply { selectedItemId = menu.getItem(MainActivity.ITINERARY_PAGE).itemId }
        val public = server.list("itineraries").count { server.user(it.asJsonObject["userid"].asInt)!!["type"].asString != "visitor" }
        assertTrue(idleUntil { main.findViewById<SimpleRecyclerView>(R.id.activity_itin_listing_recycler_view)?.itemCount == public })
        val list = main.findViewById<SimpleRecyclerView>(R.id.activity_itin_listing_recycler_view)
        list.scrollToPosition(public - 1)
        val tokyo = list.cellView(public - 1)
        assertEquals("3 days • Tokyo classics", tokyo.findViewById<TextView>(R.id.itin_cell_days).shown())
        assertEquals("Bob", tokyo.findViewById<TextView>(R.id.itin_cell_user_name).shown())
        tokyo.performClick()
        val view = shadowOf(main).nextStartedActivity
        assertEquals(ViewItinActivity::class.java.name, view.component!!.className)
        assertEquals(1, view.getIntExtra(Constants.ITIN_ID_TAG, 0))
    }

    @Test
    fun viewItineraryShowsItsDaysAndClonesIt() {
        val main = startApp()
        signIn("alice@example.com", "alice-pass")
        ViewItinActivity.startItinView(main, 1)
        val view = next(main, ViewItinActivity::class.java)
        val stops = view.findViewById<SimpleRecyclerView>(R.id.activity_view_itin_recyclerview)
        assertTrue(idleUntil { view.findViewById<TextView>(R.id.user_name).shown() == "Bob" && stops.itemCount > 0 })
        assertEquals("Tokyo・Itinerary", view.findViewById<TextView>(R.id.activity_view_itin_city).shown())
        assertEquals("2", view.findViewById<TextView>(R.id.textView_bed).shown())
        assertEquals(3, view.findViewById<SimpleRecyclerView>(R.id.activity_view_itin_day_recyclerview).itemCount)
        val before = server.list("itineraries").size()
        view.findViewById<View>(R.id.activity_view_itin_copy_button).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == view.getString(R.string.clone_itin_success) })
        val clone = server.list("itineraries").last().asJsonObject
        assertEquals(before + 1, server.list("itineraries").size())
        assertEquals(1, clone["userid"].asInt)
        val ids = { i: JsonObject -> i["days"].asJsonArray.map { d -> d.asJsonObject["locations"].asJsonArray.map { it.asJsonObject["location_id"].asString } } }
        assertEquals(ids(itin(1)!!).drop(1), ids(clone).drop(1))
    }

    @Test
    fun editorOpensAnItineraryAndSavesIt() {
        val main = startApp()
        signIn("alice@example.com", "alice-pass")
        val editor = openEditor(main, 3).get()
        assertEquals(1, itin(3)!!["editing_user_id"].asInt)
        assertEquals("Tokyo・Itinerary", editor.findViewById<TextView>(R.id.itin_city_name).shown())
        assertTrue(idleUntil { editor.findViewById<SimpleRecyclerView>(R.id.activity_edit_itin_day_recyclerview).itemCount >= 2 })
        editor.findViewById<View>(R.id.activity_edit_itin_day_add).performClick()
        editor.findViewById<View>(R.id.activity_edit_itin_menu).performClick()
        tapPickerCell(editor, 0)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.saved) })
        assertEquals(4, itin(3)!!["days"].asJsonArray.size())
    }

    @Test
    fun deletingAnItineraryRemovesItAndClosesTheEditor() {
        val main = startApp()
        signIn("alice@example.com", "alice-pass")
        server.list("itineraries").add(itin(3)!!.deepCopy().apply { addProperty("itinerary_id", 900) })
        val editor = openEditor(main, 900).get()
        editor.findViewById<View>(R.id.activity_edit_itin_menu).performClick()
        tapPickerCell(editor, 5)
        var confirm: PickerDialogFragment? = null
        check(idleUntil { confirm = editor.supportFragmentManager.fragments.filterIsInstance<com.weltario.weltario.itin.activities.ItinConfirmDeleteFramgent>().firstOrNull(); confirm?.dialog != null })
        confirm!!.dialog!!.findViewById<Button>(R.id.confirm).performClick()
        assertTrue(idleUntil { editor.isFinishing })
        assertNull(itin(900))
        assertEquals(editor.getString(R.string.itin_deleted), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingTheEditorAsksFirstThenClearsTheEditingMark() {
        val main = startApp()
        signIn("alice@example.com", "alice-pass")
        val controller = openEditor(main, 3)
        val editor = controller.get()
        editor.onBackPressed()
        var confirm: PickerDialogFragment? = null
        check(idleUntil { confirm = editor.supportFragmentManager.fragments.filterIsInstance<com.weltario.weltario.itin.fragment.ItinConfirmExitFragment>().firstOrNull(); confirm?.dialog != null })
        assertTrue(!editor.isFinishing)
        confirm!!.dialog!!.findViewById<Button>(R.id.confirm).performClick()
        assertTrue(editor.isFinishing)
        controller.pause()
        assertTrue(idleUntil { itin(3)!!["editing_user_id"].isJsonNull })
    }

    @Test
    fun creatingAnItineraryInAPickedCityGeneratesAndSavesADraft() {
        val main = startApp()
        main.findViewById<BottomNavigationView>(R.id.navigation_bar).apply { selectedItemId = menu.getItem(MainActivity.ITINERARY_PAGE).itemId }
        check(idleUntil { main.findViewById<View>(R.id.all_city) != null })
        main.findViewById<View>(R.id.all_city).performClick()
        val pick = shadowOf(main).nextStartedActivity
        assertTrue(pick.getBooleanExtra(Constants.IS_PICK_CITY_TAG, false))
        val tokyo = com.google.gson.Gson().fromJson(server.list("cities")[0], com.weltario.weltario.main.data.DataCity::class.java)
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra(Constants.CITY_TAG, tokyo))
        assertEquals("Tokyo", main.findViewById<TextView>(R.id.all_city).shown())
        main.findViewById<View>(R.id.create_itinerary).performClick()
        val editor = next(main, EditItinActivity::class.java)
        var creation: com.weltario.weltario.itin.fragment.ItinCreationFragment? = null
        check(idleUntil { creation = editor.supportFragmentManager.fragments.filterIsInstance<com.weltario.weltario.itin.fragment.ItinCreationFragment>().firstOrNull()
            creation?.dialog?.findViewById<TextView>(R.id.itin_arravial)?.shown() == "Narita Airport" })
        val before = server.list("itineraries").size()
        creation!!.dialog!!.findViewById<View>(R.id.confirm).performClick()
        assertTrue(idleUntil { server.list("itineraries").size() == before + 1 })
        val draft = server.list("itineraries").last().asJsonObject
        assertEquals("1", draft["city_id"].asString)
        assertEquals(6, draft["days"].asJsonArray.size())
        assertEquals("101", draft["days"].asJsonArray[1].asJsonObject["locations"].asJsonArray[0].asJsonObject["location_id"].asString)
        assertTrue(idleUntil { editor.findViewById<SimpleRecyclerView>(R.id.activity_edit_itin_day_recyclerview).itemCount >= 5 })
    }

    @Test
    fun sharingGrantsAndRevokesEditRights() {
        val main = startApp()
        signIn("alice@example.com", "alice-pass")
        val editor = openEditor(main, 3).get()
        editor.findViewById<View>(R.id.activity_edit_itin_menu).performClick()
        tapPickerCell(editor, 4)
        tapPickerCell(editor, 1)
        val people = next(editor, com.weltario.weltario.itin.activities.CollaboratorListingActivity::class.java)
        val list = people.findViewById<SimpleRecyclerView>(R.id.activity_collaborator_listing_recycler_view)
        val followers = server.list("follows").count { it.asJsonObject["followee_id"].asInt == 1 }
        assertTrue(idleUntil { list.itemCount == followers })
        val button = list.cellView(0).findViewById<Button>(R.id.privilege_button)
        assertEquals("Bob", list.cellView(0).findViewById<TextView>(R.id.name).shown())
        button.performClick()
        var confirm: com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment? = null
        check(idleUntil { confirm = people.supportFragmentManager.fragments.filterIsInstance<com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment>().firstOrNull(); confirm?.view != null })
        confirm!!.requireView().findViewById<Button>(R.id.confirm).performClick()
        assertTrue(idleUntil { itin(3)!!["collaborators"].asJsonArray.map { it.asInt } == listOf(2) })
        assertTrue(idleUntil { list.cellView(0).findViewById<Button>(R.id.privilege_button).shown() == people.getString(R.string.itin_cancel_privilege) })
        list.cellView(0).findViewById<Button>(R.id.privilege_button).performClick()
        assertTrue(idleUntil { itin(3)!!["collaborators"].asJsonArray.size() == 0 })
    }

    @Test
    fun mapShowsTheDaysPlacesOnTheStandInMap() {
        val main = startApp()
        ViewItinActivity.startItinView(main, 1)
        val view = next(main, ViewItinActivity::class.java)
        val map = field(view, "mapManager")
        val markers = { field(map, "addedLocationMarkers") as List<*> }
        assertTrue(idleUntil { markers().size == 4 })
        assertEquals(listOf("Haneda Airport", "Senso-ji Temple", "Ginza Mall", "Park Hotel Tokyo"),
            markers().map { (it as com.weltario.weltario.map.LocationMarker).location.name.en })
        assertEquals(com.weltario.weltario.map.MapManager.BAIDU_MAP_ID, (map as com.weltario.weltario.map.MapManager).currentMapID)
    }

    private fun field(of: Any, name: String): Any = of.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(of)!!
}
