/*
 * Robolectric tests cover the itinerary tab's listing and the view screen's clone. They then drive
 * the editor through saving, deleting, leaving, creating a draft, sharing, auto-arranging, transit
 * modes, settings and the list view, plus the profile's collaborator list and a visitor trying to
 * follow. Most editor tests go through `openEditor`, which signs in user 1 and, for any id other
 * than 3, first copies itinerary 3 under that id, so tests that change or delete a trip work on
 * their own row. Menus are `PickerDialogFragment` chains that `tapPickerCell` walks one dialog at
 * a time. Confirmations go through `confirm`, and every outcome is checked against the server's
 * rows read by `itin`.
 */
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

/** Itineraries and maps, from the itinerary tab and the screens it opens. */
class ItinJobsTest : AppTest() {

    /**
     * Returns null once the row is gone, which the delete test asserts.
     */
    private fun itin(id: Int) = server.rows("itineraries").firstOrNull { it["itinerary_id"].asInt == id }

    /**
     * Unlike the hub tests' version this one does not scroll; callers scroll first where a cell
     * may be off screen.
     */
    private fun SimpleRecyclerView.cellView(i: Int): View {
        check(idleUntil { findViewHolderForAdapterPosition(i) != null })
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun TextView.shown() = text.toString()

    /** Starts the Activity that [from] started last, as Android would. */
    private fun <T : Activity> start(from: Activity, type: Class<T>): ActivityController<T> {
        // `nextStartedActivity` removes the intent from the queue, so each started screen can be
        // built only once. The class check fails fast if something else was started.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Taps cell [i] of the menu dialog that is open last. */
    private fun tapPickerCell(activity: FragmentActivity, i: Int) {
        // Polls for the newest picker whose dialog is showing, because each tap may replace the
        // dialog with a submenu.
        var picker: PickerDialogFragment? = null
        check(idleUntil { picker = activity.supportFragmentManager.fragments.filterIsInstance<PickerDialogFragment>().lastOrNull(); picker?.dialog != null })
        @Suppress("UNCHECKED_CAST")
        val cell = picker!!.dialog!!.findViewById<SimpleRecyclerView>(R.id.recycler_view).getCell(i) as SimpleCell<Any, *>
        cell.onCellClickListener.onCellClicked(cell.item)
    }

    /** Signs Alice in and opens her itinerary [id] in the editor; an id other than 3 is a fresh copy of her itinerary 3. */
    private fun openEditor(id: Int): ActivityController<EditItinActivity> {
        val main = startApp()
        signIn("alice@example.com", "alice-pass")
        // The copy must exist on the server before the editor asks for it.
        if (id != 3) aliceItin(id)
        EditItinActivity.startMyItinEdit(main, id)
        val editor = start(main, EditItinActivity::class.java)
        // An empty city name means the itinerary has not loaded yet; the editor is handed over
        // only after it has.
        check(idleUntil { editor.get().findViewById<TextView>(R.id.itin_city_name).text.isNotEmpty() })
        return editor
    }

    @Test
    fun itineraryTabListsItinerariesAndOpensOne() {
        val main = startApp()
        main.findViewById<BottomNavigationView>(R.id.navigation_bar).apply { selectedItemId = menu.getItem(MainActivity.ITINERARY_PAGE).itemId }
        // Only itineraries whose owner is not a visitor are listed; this count is also the index
        // of the last cell plus one.
        val public = server.list("itineraries").count { server.user(it.asJsonObject["userid"].asInt)!!["type"].asString != "visitor" }
        assertTrue(idleUntil { main.findViewById<SimpleRecyclerView>(R.id.activity_itin_listing_recycler_view)?.itemCount == public })
        val list = main.findViewById<SimpleRecyclerView>(R.id.activity_itin_listing_recycler_view)
        // The last cell is itinerary 1, which opens the view screen with its id as an extra.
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
        // The owner's name and at least one stop mean the itinerary has loaded.
        assertTrue(idleUntil { view.findViewById<TextView>(R.id.user_name).shown() == "Bob" && stops.itemCount > 0 })
        assertEquals("Tokyo・Itinerary", view.findViewById<TextView>(R.id.activity_view_itin_city).shown())
        assertEquals("2", view.findViewById<TextView>(R.id.textView_bed).shown())
        assertEquals(3, view.findViewById<SimpleRecyclerView>(R.id.activity_view_itin_day_recyclerview).itemCount)
        // The count before the clone lets the test check that exactly one row was added.
        val before = server.list("itineraries").size()
        view.findViewById<View>(R.id.activity_view_itin_copy_button).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == view.getString(R.string.clone_itin_success) })
        val clone = server.list("itineraries").last().asJsonObject
        assertEquals(before + 1, server.list("itineraries").size())
        assertEquals(1, clone["userid"].asInt)
        // Maps an itinerary to its location ids, one list per entry of `days`. Entry 0 is left out
        // of the comparison, and the clone is owned by the signed-in user 1.
        val ids = { i: JsonObject -> i["days"].asJsonArray.map { d -> d.asJsonObject["locations"].asJsonArray.map { it.asJsonObject["location_id"].asString } } }
        assertEquals(ids(itin(1)!!).drop(1), ids(clone).drop(1))
    }

    @Test
    fun editorOpensAnItineraryAndSavesIt() {
        val editor = openEditor(3).get()
        // Opening for edit marks the itinerary as being edited by user 1.
        assertEquals(1, itin(3)!!["editing_user_id"].asInt)
        assertEquals("Tokyo・Itinerary", editor.findViewById<TextView>(R.id.itin_city_name).shown())
        assertTrue(idleUntil { editor.findViewById<SimpleRecyclerView>(R.id.activity_edit_itin_day_recyclerview).itemCount >= 2 })
        editor.findViewById<View>(R.id.activity_edit_itin_day_add).performClick()
        editor.findViewById<View>(R.id.activity_edit_itin_menu).performClick()
        tapPickerCell(editor, 0)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.saved) })
        // `days` holds one entry more than the trip has days, as the draft below shows with six
        // entries for five days. So after one added day the two-day trip has 4 entries.
        assertEquals(4, itin(3)!!["days"].asJsonArray.size())
    }

    @Test
    fun deletingAnItineraryRemovesItAndClosesTheEditor() {
        // A copy under 900 is deleted, so itinerary 3 stays for the other tests.
        val editor = openEditor(900).get()
        editor.findViewById<View>(R.id.activity_edit_itin_menu).performClick()
        tapPickerCell(editor, 5)
        // Menu cell 5 deletes, but only after this confirm dialog; the editor then finishes and
        // shows a toast.
        confirm<com.weltario.weltario.itin.activities.ItinConfirmDeleteFramgent>(editor)
        assertTrue(idleUntil { editor.isFinishing })
        assertNull(itin(900))
        assertEquals(editor.getString(R.string.itin_deleted), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingTheEditorAsksFirstThenClearsTheEditingMark() {
        val controller = openEditor(3)
        val editor = controller.get()
        // Back does not leave at once; it shows a confirm-exit dialog first.
        editor.onBackPressed()
        var confirm: PickerDialogFragment? = null
        check(idleUntil { confirm = editor.supportFragmentManager.fragments.filterIsInstance<com.weltario.weltario.itin.fragment.ItinConfirmExitFragment>().firstOrNull(); confirm?.dialog != null })
        assertTrue(!editor.isFinishing)
        confirm!!.dialog!!.findViewById<Button>(R.id.confirm).performClick()
        assertTrue(editor.isFinishing)
        // `pause()` drives the lifecycle on, since finishing alone does not run it in Robolectric.
        // Pausing is what clears `editing_user_id` to JSON null on the server.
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
        // Hands the tab Tokyo as if the picker had returned it, without running the picker.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra(Constants.CITY_TAG, tokyo))
        assertEquals("Tokyo", main.findViewById<TextView>(R.id.all_city).shown())
        main.findViewById<View>(R.id.create_itinerary).performClick()
        val editor = next(main, EditItinActivity::class.java)
        var creation: com.weltario.weltario.itin.fragment.ItinCreationFragment? = null
        // The creation dialog shows once the editor has loaded defaults. The filled arrival field
        // is the sign it is ready to confirm.
        check(idleUntil { creation = editor.supportFragmentManager.fragments.filterIsInstance<com.weltario.weltario.itin.fragment.ItinCreationFragment>().firstOrNull()
            creation?.dialog?.findViewById<TextView>(R.id.itin_arravial)?.shown() == "Narita Airport" })
        val before = server.list("itineraries").size()
        creation!!.dialog!!.findViewById<View>(R.id.confirm).performClick()
        assertTrue(idleUntil { server.list("itineraries").size() == before + 1 })
        val draft = server.list("itineraries").last().asJsonObject
        assertEquals("1", draft["city_id"].asString)
        // Six entries: entry 0 plus five days. Day 1 starts at location 101.
        assertEquals(6, draft["days"].asJsonArray.size())
        assertEquals("101", draft["days"].asJsonArray[1].asJsonObject["locations"].asJsonArray[0].asJsonObject["location_id"].asString)
        // each of Tokyo's six sights is placed once over the five days
        val placed = draft["days"].asJsonArray.drop(1).flatMap { d -> d.asJsonObject["locations"].asJsonArray.map { it.asJsonObject["location_id"].asString } }
        // Filtering to ids 105 to 110 and sorting must give each id exactly once, so any duplicate
        // or missing sight fails.
        assertEquals((105..110).map { "$it" }, placed.filter { it.toInt() in 105..110 }.sorted())
        assertTrue(idleUntil { editor.findViewById<SimpleRecyclerView>(R.id.activity_edit_itin_day_recyclerview).itemCount >= 5 })
    }

    @Test
    fun sharingGrantsAndRevokesEditRights() {
        val editor = openEditor(3).get()
        editor.findViewById<View>(R.id.activity_edit_itin_menu).performClick()
        // Menu cell 4 opens the sharing submenu, whose cell 1 opens the list of user 1's
        // followers.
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
        // This confirm dialog is found by its view rather than by `dialog`, unlike the picker
        // dialogs.
        check(idleUntil { confirm = people.supportFragmentManager.fragments.filterIsInstance<com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment>().firstOrNull(); confirm?.view != null })
        confirm!!.requireView().findViewById<Button>(R.id.confirm).performClick()
        // Granting makes user 2 the only collaborator. The button then offers to revoke, and
        // revoking empties the list with no confirm step.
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
        // Reads private fields by reflection, since the markers are not exposed through any view.
        val map = field(view, "mapManager")
        val markers = { field(map, "addedLocationMarkers") as List<*> }
        // Four markers, in the order of the day's stops, on the map whose id is `BAIDU_MAP_ID`.
        assertTrue(idleUntil { markers().size == 4 })
        assertEquals(listOf("Haneda Airport", "Senso-ji Temple", "Ginza Mall", "Park Hotel Tokyo"),
            markers().map { (it as com.weltario.weltario.map.LocationMarker).location.name.en })
        assertEquals(com.weltario.weltario.map.MapManager.BAIDU_MAP_ID, (map as com.weltario.weltario.map.MapManager).currentMapID)
    }

    /**
     * `getDeclaredField` finds only fields declared on the object's own runtime class, not
     * inherited ones. `!!` fails on a field holding null.
     */
    private fun field(of: Any, name: String): Any = of.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(of)!!

    /** Alice's itinerary 3 (Tokyo, two days) put on the server again under [id]. */
    private fun aliceItin(id: Int) = copyItinerary(3, id)

    /** Taps the confirm button of the open dialog of type [T]. */
    private inline fun <reified T : PickerDialogFragment> confirm(activity: FragmentActivity) {
        // Takes the newest showing dialog of type T, so that chained confirms each reach their own
        // dialog.
        var dialog: T? = null
        check(idleUntil { dialog = activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull(); dialog?.dialog != null })
        dialog!!.dialog!!.findViewById<Button>(R.id.confirm).performClick()
    }

    /** The names of the stops of the day that the editor shows. */
    private fun shownStops(editor: Activity) = editor.findViewById<SimpleRecyclerView>(R.id.activity_edit_itin_recyclerview).allCells
        .filterIsInstance<com.weltario.weltario.itin.cells.ItinLocationCell>().map { it.item.location!!.name.en }

    @Test
    fun autoArrangeSpreadsTheSightsAndFillsTheDays() {
        // Copy 920 starts with two stops on day 1.
        val editor = openEditor(920).get()
        assertTrue(idleUntil { shownStops(editor) == listOf("Senso-ji Temple", "Ichiran Ramen") })
        editor.findViewById<View>(R.id.activity_edit_itin_arrange).performClick()
        tapPickerCell(editor, 2) // smart fill
        tapPickerCell(editor, 0) // all days
        confirm<com.weltario.weltario.itin.fragment.AutoArrangeDayFragment>(editor)
        // With auto-save on, arranging all days also asks about pausing auto-save; both dialogs
        // must be confirmed.
        confirm<com.weltario.weltario.itin.fragment.PauseAutoSaveFragment>(editor)
        // smart fill: the day's sights by nearness from the first, topped up with the city's most pinned
        assertTrue(idleUntil { shownStops(editor) == listOf("Senso-ji Temple", "Ginza Mall", "Ichiran Ramen") })
        assertTrue(idleUntil { editor.supportFragmentManager.fragments.none { it is PickerDialogFragment } })
        // each leg shows the time that arrives at its stop in that stop's mode: Senso-ji to Ginza by transit, Ginza to Ichiran by car
        val legs = editor.findViewById<SimpleRecyclerView>(R.id.activity_edit_itin_time_recyclerview)
        // Leg times are read from the first two time cells: 14 for the first leg and 10 for the
        // second.
        assertEquals(listOf("14", "10"), (0..1).map { legs.cellView(it).findViewById<TextView>(R.id.itin_time_cell_time).shown() })
        // day 2 gets its share of the six sights: none is dropped
        editor.findViewById<SimpleRecyclerView>(R.id.activity_edit_itin_day_recyclerview).cellView(1).performClick()
        assertTrue(idleUntil { shownStops(editor) == listOf("Golden Gai Bar", "Tsukiji Market", "Mount Takao") })
    }

    @Test
    fun transitModeAndRealTimeTravelTimes() {
        val editor = openEditor(921).get()
        val legs = editor.findViewById<SimpleRecyclerView>(R.id.activity_edit_itin_time_recyclerview)
        val leg = { legs.cellView(0).findViewById<TextView>(R.id.itin_time_cell_time).shown() }
        // 30 is the first leg's time before the mode changes.
        assertTrue(idleUntil { leg() == "30" })
        editor.findViewById<View>(R.id.activity_edit_itin_menu).performClick()
        tapPickerCell(editor, 1) // transit
        tapPickerCell(editor, 2) // walking
        tapPickerCell(editor, 0) // all days
        confirm<com.weltario.weltario.itin.fragment.AutoArrangeDayFragment>(editor)
        // all days walk; the editor ends on the last day: Ginza Mall to Golden Gai Bar, 6.0 km, estimated from the distance
        assertTrue(idleUntil { leg() == "80" })
        editor.findViewById<View>(R.id.activity_edit_itin_menu).performClick()
        tapPickerCell(editor, 1)
        tapPickerCell(editor, 3) // real-time travel times
        confirm<com.weltario.weltario.itin.fragment.RealTimeTransitFragment>(editor)
        // the server's time on foot
        assertTrue(idleUntil { leg() == "77" })
    }

    @Test
    fun generalSettingsTurnAutoSaveOff() {
        val editor = openEditor(3).get()
        editor.findViewById<View>(R.id.activity_edit_itin_menu).performClick()
        tapPickerCell(editor, 3) // general settings
        tapPickerCell(editor, 0) // auto-save
        confirm<com.weltario.weltario.itin.fragment.GeneralSettingMenuFragment>(editor)
        assertTrue(idleUntil { editor.supportFragmentManager.fragments.none { it is PickerDialogFragment } })
        // The setting is stored in the app's preferences, read here directly instead of through
        // the screen.
        assertEquals(false, com.weltario.weltario.app.WeltarioPreferenceManager.getItineraryIsAutoSave())
    }

    @Test
    fun listViewEditsTheTextsAndAStopsDescription() {
        val editor = openEditor(922).get()
        editor.findViewById<View>(R.id.activity_edit_itin_list_view_button).performClick()
        var list: View? = null
        // The list view is a fragment tagged "list"; its view exists only once the fragment is
        // attached.
        check(idleUntil { list = editor.supportFragmentManager.findFragmentByTag("list")?.view; list != null })
        // Each text is edited by tapping its field, typing into the shared entry box and
        // confirming.
        val enter = { field: Int, text: String ->
            list!!.findViewById<View>(field).performClick()
            list!!.findViewById<android.widget.EditText>(R.id.itin_entry_view_entry).setText(text)
            list!!.findViewById<View>(R.id.itin_entry_view_confirm).performClick()
        }
        enter(R.id.fragment_itin_list_name, "Alice's Tokyo")
        enter(R.id.fragment_itin_list_cost, "120")
        assertTrue(idleUntil { list!!.findViewById<TextView>(R.id.fragment_itin_list_cost).shown() == editor.getString(R.string.itin_list_cost, 120) })
        assertEquals("Alice's Tokyo", list!!.findViewById<TextView>(R.id.fragment_itin_list_name).shown())
        // Child 0 of the pager is day 1's list, whose first stop has a description button.
        val day1 = list!!.findViewById<androidx.viewpager.widget.ViewPager>(R.id.fragment_itin_list_view_pager).getChildAt(0) as SimpleRecyclerView
        day1.cellView(0).findViewById<View>(R.id.itin_location_list_cell_description).performClick()
        // The description is written in the post screen, built from the started intent. Its result
        // is handed back to the editor.
        val request = shadowOf(editor).nextStartedActivity
        val add = Robolectric.buildActivity(com.weltario.weltario.main.activities.AddPostActivity::class.java, request).setup().get()
        add.findViewById<android.widget.EditText>(R.id.activity_add_post_title_input).setText("Go early")
        add.findViewById<View>(R.id.add_post_save).performClick()
        shadowOf(editor).receiveResult(request, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        // Saving is asynchronous, so the test waits for the server to hold the new name before
        // reading the cost.
        assertTrue(idleUntil { itin(922)!!["name"].asString == "Alice's Tokyo" })
        assertEquals(120, itin(922)!!["expenditure"].asInt)
        // a cost too large to keep leaves the cost as it was
        enter(R.id.fragment_itin_list_cost, "3000000000")
        assertEquals(editor.getString(R.string.itin_list_cost, 120), list!!.findViewById<TextView>(R.id.fragment_itin_list_cost).shown())
        assertEquals("Go early", itin(922)!!["days"].asJsonArray[1].asJsonObject["locations"].asJsonArray[0].asJsonObject["custom_description"].asString)
        // An empty cost shows as 0.
        enter(R.id.fragment_itin_list_cost, "")
        assertTrue(idleUntil { list!!.findViewById<TextView>(R.id.fragment_itin_list_cost).shown() == editor.getString(R.string.itin_list_cost, 0) })
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h800dp") // the profile's header leaves the list no room on the default screen
    fun collaboratorsOfMyItineraryAreListedAndFollowed() {
        val main = startApp()
        signIn("alice@example.com", "alice-pass")
        // The copy 923 gets user 2 as a collaborator, which the editor count and the list below
        // depend on.
        aliceItin(923).getAsJsonArray("collaborators").add(2)
        main.navBar.selectedItemId = main.navBar.menu.getItem(MainActivity.PROFILE_PAGE).itemId
        var mine: View? = null
        // The itinerary list sits inside a child fragment manager of the main screen's fragments,
        // so the child managers are flattened.
        check(idleUntil { mine = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<com.weltario.weltario.profile.fragments.MyItinListingFragment>().firstOrNull()?.view; mine != null })
        main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.profile_fragment_recyclerview).currentItem = 2
        val itins = mine!!.findViewById<SimpleRecyclerView>(R.id.recycler_view)
        val at = { itins.allCells.indexOfFirst { (it.item as com.weltario.weltario.main.data.DataUserItin).id == 923 } }
        // Keeps scrolling to the end on every poll until copy 923 is among the list's cells.
        check(idleUntil { itins.scrollToPosition(itins.itemCount - 1); at() >= 0 })
        itins.scrollToPosition(at())
        val cell = itins.cellView(at())
        assertEquals(main.getString(R.string.itin_number_of_editor, 2), cell.findViewById<TextView>(R.id.itin_number_of_editor).shown())
        cell.findViewById<View>(R.id.itin_number_of_editor_layout).performClick()
        val people = next(main, com.weltario.weltario.itin.activities.CollaborateListingActivity::class.java)
        val list = people.findViewById<SimpleRecyclerView>(R.id.activity_collaborate_listing_recycler_view)
        assertTrue(idleUntil { list.itemCount == 1 })
        assertEquals("Bob", list.cellView(0).findViewById<TextView>(R.id.name).shown())
        list.cellView(0).findViewById<Button>(R.id.follow_button).performClick()
        assertTrue(idleUntil { list.cellView(0).findViewById<Button>(R.id.follow_button).shown() == people.getString(R.string.following) })
        // `contains` compares JSON values, so a follow row from 1 to 2 must exist with exactly
        // these two fields.
        assertTrue(server.list("follows").contains(server.obj("follower_id" to 1, "followee_id" to 2)))
    }

    @Test
    fun arrangingOneDayWithAutoSaveOffAsksNothingAndKeepsTheOtherDay() {
        // Auto-save is turned off before the editor opens.
        com.weltario.weltario.app.WeltarioPreferenceManager.setItineraryIsAutoSave(false)
        val editor = openEditor(924).get()
        editor.findViewById<View>(R.id.activity_edit_itin_arrange).performClick()
        tapPickerCell(editor, 2) // smart fill
        tapPickerCell(editor, 2) // day 2
        confirm<com.weltario.weltario.itin.fragment.AutoArrangeDayFragment>(editor)
        // day 2 only, filled with the most pinned sight not in the trip
        assertTrue(idleUntil { shownStops(editor) == listOf("Ginza Mall", "Tsukiji Market", "Golden Gai Bar") })
        // With auto-save off, no pause-auto-save dialog is shown.
        assertTrue(editor.supportFragmentManager.fragments.none { it is com.weltario.weltario.itin.fragment.PauseAutoSaveFragment })
        editor.findViewById<SimpleRecyclerView>(R.id.activity_edit_itin_day_recyclerview).cellView(0).performClick()
        // Day 1 is untouched by arranging day 2.
        assertTrue(idleUntil { shownStops(editor) == listOf("Senso-ji Temple", "Ichiran Ramen") })
    }

    @Test
    fun visitorsFollowingACollaboratorAreAskedToSignIn() {
        // No one signs in, so following needs a login.
        val main = startApp()
        aliceItin(925).getAsJsonArray("collaborators").add(2)
        // The collaborator list is opened directly with the editor count and itinerary id that the
        // profile cell would pass.
        main.startActivity(Intent(main, com.weltario.weltario.itin.activities.CollaborateListingActivity::class.java)
            .putExtra(Constants.NUMBER_OF_EDITOR_TAG, 2).putExtra(Constants.ITIN_ID_TAG, 925))
        val people = next(main, com.weltario.weltario.itin.activities.CollaborateListingActivity::class.java)
        val list = people.findViewById<SimpleRecyclerView>(R.id.activity_collaborate_listing_recycler_view)
        assertTrue(idleUntil { list.itemCount == 1 })
        val follows = server.list("follows").size()
        list.cellView(0).findViewById<Button>(R.id.follow_button).performClick()
        // Tapping follow shows the login suggestion. The button keeps its follow label and no
        // follow row is added.
        assertTrue(idleUntil { people.supportFragmentManager.findFragmentByTag("suggest_login_dialog") != null })
        assertEquals(people.getString(R.string.follow), list.cellView(0).findViewById<Button>(R.id.follow_button).shown())
        assertEquals(follows, server.list("follows").size())
    }
}
