/*
 * Robolectric tests drive the itinerary screens through their views. They cover picking a city
 * from the itinerary tab, searching for one, and a city's hub of itineraries with its foldable
 * headers. They also cover the editor's tutorial dialogs, the action list of a stop in a viewed
 * itinerary, and the web page and image viewer screens started from a plain intent. Expected
 * counts and names are read back from the rows of the `AppTest` server, so rows added by
 * `withCopyOfItin3` are reflected in `tokyo()` and `itins`. Results of started screens never
 * arrive by themselves: each test hands them back with `receiveResult` against the intent it
 * peeked earlier.
 */
package com.weltario.weltario

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.activities.ItinCitySearchActivity
import com.weltario.weltario.itin.activities.ItinEntryActivity
import com.weltario.weltario.itin.activities.ItinMainActivity
import com.weltario.weltario.itin.activities.ItinTutorialActivity
import com.weltario.weltario.itin.activities.ItinTutorialFirstActivity
import com.weltario.weltario.itin.activities.ViewItinActivity
import com.weltario.weltario.itin.dialog.ItineraryBasicTutorialDialogFragment
import com.weltario.weltario.main.activities.LocationActivity
import com.weltario.weltario.main.activities.PhotoActivity
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.fragments.ActionConfirmFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Picking an itinerary city, a city's hub, the tutorial, a place's actions, web and images. */
class ItinHubJobsTest : AppTest() {

    /**
     * Scrolls first because `findViewHolderForAdapterPosition` returns null for any position that
     * is not laid out. It then polls until the holder is bound; `check` fails the test with an
     * IllegalStateException if it never is.
     */
    private fun SimpleRecyclerView.cellView(i: Int): View {
        scrollToPosition(i)
        check(idleUntil { findViewHolderForAdapterPosition(i) != null })
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun TextView.shown() = text.toString()

    /**
     * Only cells that carry the entry-header TextView can be read this way; on any other cell
     * `findViewById` returns null and `shown()` throws.
     */
    private fun SimpleRecyclerView.header(i: Int) = cellView(i).findViewById<TextView>(R.id.activity_itin_entry_cell_header).shown()

    /** Opens the city picker from the itinerary tab's city button; returns the tab's activity, the picker and its intent. */
    private fun openCityPicker(): Triple<MainActivity, ItinMainActivity, Intent> {
        // Selecting the bottom bar item whose id sits at index `ITINERARY_PAGE` of the menu
        // switches the app to the itinerary tab.
        val main = startApp()
        main.findViewById<BottomNavigationView>(R.id.navigation_bar).apply { selectedItemId = menu.getItem(MainActivity.ITINERARY_PAGE).itemId }
        // The city button exists only after the itinerary page has been inflated, so the click has
        // to wait for it.
        check(idleUntil { main.findViewById<View>(R.id.all_city) != null })
        main.findViewById<View>(R.id.all_city).performClick()
        // Peeks rather than takes, so the intent stays queued for the `next` call below. The
        // caller keeps it to deliver the picker's result later.
        val pick = shadowOf(main).peekNextStartedActivity()
        return Triple(main, next(main, ItinMainActivity::class.java), pick)
    }

    /**
     * A getter, not a stored value, so each read sees rows added after construction, such as the
     * copy made by `withCopyOfItin3`.
     */
    private val itins get() = server.rows("itineraries")

    /** Runs [test] with a copy of itinerary 3 (Alice's, Tokyo) under a new id. */
    private fun withCopyOfItin3(test: (Int) -> Unit) = test(copyItinerary(3, ++server.nextId).apply { addProperty("name", "Alice again") }["itinerary_id"].asInt)

    /** Tokyo's itineraries in the hub: Alice's own or shared with her, and all not of visitors. */
    private fun tokyo() = itins.filter { it["city_id"].asString == "1" }.let { inCity ->
        inCity.count { it["userid"].asInt == 1 || it["collaborators"].asJsonArray.any { u -> u.asInt == 1 } } to
            inCity.count { server.user(it["userid"].asInt)!!["type"].asString != "visitor" }
    }

    /**
     * `reified` lets `filterIsInstance<T>` run on the fragment list. `lastOrNull` picks the most
     * recently added fragment of that type, so a second dialog of the same type is found after the
     * first is dismissed. The assignment inside the polled lambda keeps the match for the return.
     */
    private inline fun <reified T : androidx.fragment.app.DialogFragment> dialogOf(activity: FragmentActivity): T {
        var found: T? = null
        check(idleUntil { found = activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull(); found?.dialog != null })
        return found!!
    }

    @Test
    fun pickingACityFromItsCountryReturnsItToTheItineraryTab() {
        val (main, picker, pick) = openCityPicker()
        // The picker must have been started in pick mode, because only then does choosing a city
        // return it instead of opening it.
        assertTrue(pick.getBooleanExtra(Constants.IS_PICK_CITY_TAG, false))
        val countries = picker.findViewById<SimpleRecyclerView>(R.id.itin_main_fragment_recyclerview)
        // The two countries from the server are listed, with Japan first; each country cell holds
        // its own nested list of cities.
        assertTrue(idleUntil { countries.itemCount == 2 })
        val japan = countries.cellView(0)
        assertEquals("Japan", japan.findViewById<TextView>(R.id.itin_country_cell_country_name).shown())
        val cities = japan.findViewById<SimpleRecyclerView>(R.id.itin_country_cell_recyclerview)
        assertTrue(idleUntil { cities.itemCount == 2 })
        val osaka = cities.cellView(1)
        assertEquals("Osaka", osaka.findViewById<TextView>(R.id.itin_city_cell_name).shown())
        osaka.performClick()
        // Choosing Osaka finishes the picker with a result. Robolectric does not route that result
        // back by itself, so the next line feeds the result code and intent into the tab against
        // the original pick intent.
        assertTrue(picker.isFinishing)
        shadowOf(main).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("Osaka", main.findViewById<TextView>(R.id.all_city).shown())
    }

    @Test
    fun searchingACityOpensItsHubWithMineAndOthersItineraries() = withCopyOfItin3 {
        val (_, picker, _) = openCityPicker()
        // Signing in after the picker opens is still in time, since the hub, which counts the
        // user's own itineraries, is loaded only later.
        signIn("alice@example.com", "alice-pass")
        // the header is one button: its search is a text, not an edit box that would take the tap
        assertTrue(picker.findViewById<View>(R.id.header_search_tv).isShown && !picker.findViewById<View>(R.id.header_search_et).isShown)
        picker.findViewById<View>(R.id.itin_main_fragment_header).performClick()
        // Kept so that the search screen's result can be delivered back to the picker below.
        val searchIntent = shadowOf(picker).peekNextStartedActivity()
        val search = next(picker, ItinCitySearchActivity::class.java)
        val found = search.findViewById<SimpleRecyclerView>(R.id.activity_itin_city_search_recyclerview)
        // Re-reads the cells on every call, so the polls below see the list as the search refills
        // it.
        val names = { found.allCells.map { (it.item as DataCity).name.en } }
        search.findViewById<EditText>(R.id.search_edit_text).apply {
            // the keyboard's search action searches, as the Enter key does
            setText("OSA")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            assertTrue(idleUntil { names() == listOf("Osaka") })
            setText("TOK")
            // A full key press, down then up, so the field sees Enter exactly as a hardware key
            // sends it.
            listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_ENTER)) }
        }
        assertTrue(idleUntil { names() == listOf("Tokyo") })
        found.cellView(0).performClick()
        assertTrue(search.isFinishing)
        // With the chosen city delivered, the picker goes on to start the city's hub instead of
        // returning to the tab.
        shadowOf(picker).receiveResult(searchIntent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        val hub = next(picker, ItinEntryActivity::class.java)
        assertEquals("Tokyo", hub.findViewById<TextView>(R.id.header_title).shown())
        val list = hub.findViewById<SimpleRecyclerView>(R.id.activity_itin_entry_recyclerview)
        val (mine, others) = tokyo()
        // the add-new cell, my header, the others' header and the others' first page, shown at once
        assertTrue(idleUntil { list.itemCount == 3 + minOf(others, 10) })
        assertTrue(idleUntil { list.header(1) == hub.getString(R.string.activity_itin_entry_exisiting_itinerary, "$mine") })
        assertEquals(hub.getString(R.string.activity_itin_entry_others_itinerary, "$others"), list.header(2))
        // Tapping the user's header unfolds their cells between the two headers. Cell 2 is then
        // the first of them, the renamed copy, whose days label ends with the itinerary's name.
        list.cellView(1).performClick()
        assertEquals(3 + mine + minOf(others, 10), list.itemCount)
        assertTrue(list.cellView(2).findViewById<TextView>(R.id.itin_cell_days).shown().endsWith("Alice again"))
        // Cell 0 is the add-new cell. It starts the editor for this city, passing both the city id
        // and the serialized city.
        list.cellView(0).performClick()
        val create = shadowOf(hub).nextStartedActivity
        assertEquals(EditItinActivity::class.java.name, create.component!!.className)
        assertEquals("1", create.getStringExtra(Constants.CITY_ID_TAG))
        assertEquals("Tokyo", (create.getSerializableExtra(Constants.CITY_TAG) as DataCity).name.en)
    }

    @Test
    fun foldingMyItinerariesRemovesOnlyTheCellsBetweenTheHeaders() = withCopyOfItin3 {
        val main = startApp()
        signIn("alice@example.com", "alice-pass")
        // Tokyo is the first city row, turned into the same `DataCity` type that the picker would
        // return.
        val tokyo = com.google.gson.Gson().fromJson(server.list("cities")[0], DataCity::class.java)
        main.startActivity(Intent(main, ItinEntryActivity::class.java).putExtra(Constants.CITY_ID_TAG, "1").putExtra(Constants.CITY_TAG, tokyo))
        val hub = next(main, ItinEntryActivity::class.java)
        val list = hub.findViewById<SimpleRecyclerView>(R.id.activity_itin_entry_recyclerview)
        val (mine, others) = tokyo()
        val shown = minOf(others, 10)
        assertTrue(idleUntil { list.itemCount == 3 + shown && list.header(1) == hub.getString(R.string.activity_itin_entry_exisiting_itinerary, "$mine") })
        // Example with 2 own and 3 others' itineraries: 6 cells, then unfolded 8, then folded 6.
        // After that, tapping the others' header, which is now back at position 2, folds to 3: the
        // add cell and the two headers.
        list.cellView(1).performClick()
        assertEquals(3 + mine + shown, list.itemCount)
        list.cellView(1).performClick()
        assertEquals(3 + shown, list.itemCount)
        list.cellView(2).performClick()
        assertEquals(3, list.itemCount)
    }

    @Test
    fun theTutorialOpensFromTheEditorAndShowsAPartsPages() = withCopyOfItin3 { id ->
        val main = startApp()
        signIn("alice@example.com", "alice-pass")
        // `id` is the new copy's id, so the tutorial is checked against a loaded itinerary of the
        // signed-in user.
        EditItinActivity.startMyItinEdit(main, id)
        val editor = next(main, EditItinActivity::class.java)
        // opened by itself with a loaded itinerary, without the way to the detailed tutorial
        val first = dialogOf<ItineraryBasicTutorialDialogFragment>(editor)
        assertEquals(View.GONE, first.dialog!!.findViewById<View>(R.id.detail).visibility)
        first.dismiss()
        editor.findViewById<View>(R.id.activity_edit_itin_tutorial).performClick()
        // The tutorial button opens a new dialog of the same type. `dialogOf` returns the last
        // one, which unlike the automatic one offers the detailed tutorial.
        val tutorial = dialogOf<ItineraryBasicTutorialDialogFragment>(editor).dialog!!
        assertEquals(View.VISIBLE, tutorial.findViewById<View>(R.id.detail).visibility)
        tutorial.findViewById<Button>(R.id.detail).performClick()
        val parts = next(editor, ItinTutorialActivity::class.java)
        parts.findViewById<View>(R.id.itin_tutorial_part2).performClick()
        val pages = next(parts, ItinTutorialFirstActivity::class.java)
        // The second tutorial part opens a pager of five pages.
        assertEquals(5, pages.findViewById<ViewPager>(R.id.itin_tutorial_first_view_pager).adapter!!.count)
    }

    /** Opens itinerary 1 and taps its day-1 stop [i]; returns the view screen and the stop's action list. */
    private fun placeActions(i: Int): Pair<ViewItinActivity, SimpleRecyclerView> {
        // No one is signed in here, so the actions are those shown to anyone viewing itinerary 1.
        val main = startApp()
        ViewItinActivity.startItinView(main, 1)
        val view = next(main, ViewItinActivity::class.java)
        val stops = view.findViewById<SimpleRecyclerView>(R.id.activity_view_itin_recyclerview)
        // Waits until stop [i] exists before tapping it; tapping opens the stop's detail, whose
        // action list must reach five entries.
        check(idleUntil { stops.itemCount > i })
        stops.cellView(i).performClick()
        val actions = view.findViewById<SimpleRecyclerView>(R.id.itin_location_detail_view_detail_tab_note_action_recyclerview)
        check(idleUntil { actions.itemCount == 5 })
        // Drops the intents started so far, so that `nextStartedActivity` in the tests sees only
        // what an action starts.
        shadowOf(view).clearNextStartedActivities()
        return view to actions
    }

    /**
     * Every action except opening the place asks first. This taps the confirm button of the most
     * recent confirm dialog.
     */
    private fun confirm(activity: FragmentActivity) =
        dialogOf<ActionConfirmFragment>(activity).dialog!!.findViewById<View>(R.id.confirm).performClick()

    /** The place of itinerary 1's day-1 stop [i], as the server holds it. */
    private fun placeOfStop(i: Int) = itins.first { it["itinerary_id"].asInt == 1 }["days"].asJsonArray[1].asJsonObject["locations"].asJsonArray[i]
        .asJsonObject["location_id"].asString.let { id -> server.rows("locations").first { it["location_id"].asString == id } }

    @Test
    fun aPlaceCanBeNavigatedToCalledAndOpened() {
        val (view, actions) = placeActions(1)
        val place = placeOfStop(1)
        val name = place["name"].asJsonObject["en"].asString
        // Registers an activity that answers VIEW intents with the baidumap scheme. This way the
        // app finds a map app to hand the route to; `navigatingWithoutAMapAppSaysSo` covers the
        // case without one.
        val baiduMap = ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Main")
        shadowOf(view.packageManager).apply {
            addActivityIfNotPresent(baiduMap)
            addIntentFilterForActivity(baiduMap, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("baidumap") })
        }
        actions.cellView(1).performClick()
        confirm(view)
        var nav: Intent? = null
        // The navigation intent may be started after the confirm tap returns, so the test polls
        // until one appears.
        assertTrue(idleUntil { nav = shadowOf(view).nextStartedActivity; nav != null })
        assertEquals("baidumap", nav!!.data!!.scheme)
        assertEquals(name, nav!!.data!!.getQueryParameter("title"))
        actions.cellView(2).performClick()
        confirm(view)
        val call = shadowOf(view).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        // Calling dials rather than calls directly: a DIAL intent with the place's phone number as
        // a tel: URI.
        assertEquals(Uri.parse("tel:" + place["phone"].asString), call.data)
        actions.cellView(0).performClick()
        val detail = next(view, LocationActivity::class.java)
        // The opened place screen shows the place's name prefixed with "# ".
        assertTrue(idleUntil { detail.findViewById<TextView>(R.id.suggest_location_fragment_name).shown() == "# $name" })
    }

    @Test
    fun navigatingWithoutAMapAppSaysSo() {
        val (view, actions) = placeActions(2)
        actions.cellView(1).performClick()
        confirm(view)
        // With nothing registered for the baidumap scheme, a toast is shown and no activity is
        // started.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Cannot open baidu map" })
        assertEquals(null, shadowOf(view).nextStartedActivity)
    }

    /** An Intent for the screen that the manifest declares under [name], as a host would send it. */
    private fun hostIntent(name: String) = Intent().setClassName(RuntimeEnvironment.getApplication(), name).also {
        // `resolveActivity` returns null for a class the manifest does not declare, so this proves
        // the screen can be reached from outside by its name.
        assertNotNull(RuntimeEnvironment.getApplication().packageManager.resolveActivity(it, 0))
    }

    @Test
    fun theWebPageScreenLoadsTheGivenAddress() {
        val intent = hostIntent("com.weltario.weltario.WebViewActivity").putExtra(Constants.URL_TAG, "https://www.example.com/105")
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.activity_web_view_web_view)
        // `lastLoadedUrl` is what the WebView was last told to load, which must be the URL extra
        // unchanged.
        assertEquals("https://www.example.com/105", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
    }

    @Test
    fun theImageViewerPagesThroughTheImagesAndOpensOneFullScreen() {
        // Two image files; the viewer reads them from the literal extra key "IMAGES_TAG".
        val images = arrayListOf(DataFile("https://img.example/1.jpg", null, "image", "jpg"), DataFile("https://img.example/2.jpg", null, "image", "jpg"))
        val intent = hostIntent("com.weltario.weltario.main.activities.ImagesActivity").putExtra("IMAGES_TAG", images)
        val viewer = Robolectric.buildActivity(com.weltario.weltario.main.activities.ImagesActivity::class.java, intent).setup().get()
        val pager = viewer.findViewById<ViewPager>(R.id.activity_image_viewpager)
        assertEquals(2, pager.adapter!!.count)
        // Tapping the second laid-out page opens the full-screen viewer with the whole list and
        // page 1, so it starts at the tapped image.
        pager.getChildAt(1).performClick()
        val photo = shadowOf(viewer).nextStartedActivity
        assertEquals(PhotoActivity::class.java.name, photo.component!!.className)
        assertEquals(images, photo.getSerializableExtra(PhotoActivity.DATAFILES_TAG))
        assertEquals(1, photo.getIntExtra(PhotoActivity.CURRENT_PAGE, 0))
    }
}
