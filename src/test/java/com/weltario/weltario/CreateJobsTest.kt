/*
 * Drives post creation through Robolectric against the test server that AppTest provides. Each
 * test signs in and reaches AddPostActivity, either from the home header or from the itinerary
 * editor. Robolectric only records the intents an activity starts, so each step pops the recorded
 * intent from the shadow and either builds the next screen by hand or skips it and feeds a result
 * back with receiveResult. The tests then check the rows the server holds. idleUntil with a
 * condition waits for background work to finish; a number with a constant false condition just
 * lets queued work run for a while. Photos serves MediaStore image queries for the device-picker
 * test.
 */
package com.weltario.weltario

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.location.LocationManager
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.main.activities.AddPostActivity
import com.weltario.weltario.main.activities.AddPostSelectLocationActivity
import com.weltario.weltario.main.fragments.HomeFragment
import com.weltario.weltario.video.FilePickingActivity
import com.weltario.weltario.video.Music.MusicSelectActivity
import com.weltario.weltario.video.VideoActivity
import com.google.android.material.tabs.TabLayout
import com.weltario.weltario.video.FilePickingActivity.MediaInfo
import com.weltario.weltario.views.HeaderSearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File

/** Creating posts from the home header's camera icon, and the media of an itinerary. */
class CreateJobsTest : AppTest() {

    /**
     * Read again at every check, so that a count taken before a save can be compared with one
     * taken after it.
     */
    private fun posts() = server.rows("posts")

    /** Signs in, and opens the post screen from the home header's camera icon. */
    private fun openAddPost(): AddPostActivity {
        signIn("alice@example.com", "alice-pass")
        val main = startApp()
        // The home fragment is looked up under the tag formed from HOME_PAGE; if nothing is
        // registered under that tag, the cast of null fails here.
        val home = main.supportFragmentManager.findFragmentByTag(MainActivity.HOME_PAGE.toString()) as HomeFragment
        // Robolectric does not launch the add-post screen on this click; it only records the
        // intent, which is popped below.
        home.requireView().findViewById<HeaderSearchView>(R.id.header_search_view).actionIcon.performClick()
        // Granted after the click but before AddPostActivity is built, so its setup already sees
        // both permissions.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        return Robolectric.buildActivity(AddPostActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** Searches [keyword] on the location screen that [add] opens, and picks the first suggestion. */
    private fun pickLocation(add: AddPostActivity, keyword: String) {
        // Granted before the location screen exists, because the check below expects it to
        // register for location updates as soon as it is set up.
        shadowOf(add.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        add.findViewById<View>(R.id.select_location_layout).performClick()
        // The ForResult variant keeps the request code, which receiveResult at the end needs to
        // route the answer to AddPostActivity's onActivityResult.
        val started = shadowOf(add).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(AddPostSelectLocationActivity::class.java, started.intent).setup()
        val picker = screen.get()
        val locations = shadowOf(picker.getSystemService(LocationManager::class.java))
        // Confirms that the screen asked for location updates while it was running; the later
        // emptiness check compares against this.
        check(locations.locationUpdateListeners.isNotEmpty())
        val search = picker.findViewById<EditText>(R.id.video_location_search)
        search.setText(keyword)
        // The search runs on the key-up of Enter, not on each typed character.
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        val list = picker.findViewById<SimpleRecyclerView>(R.id.activity_add_post_select_location_recycler_view)
        // Suggestions arrive asynchronously; the wait also ensures that cell 0 really is a
        // SimpleCell, so the unchecked cast below holds.
        check(idleUntil { list.itemCount > 0 && list.getCell(0) is SimpleCell<*, *> })
        @Suppress("UNCHECKED_CAST")
        val cell = list.getCell(0) as SimpleCell<Any, *>
        // Calls the cell's click listener directly with its item, so the list needs no layout or
        // bound view holder.
        cell.onCellClickListener.onCellClicked(cell.item)
        assertTrue(picker.isFinishing)
        // no fix came: the screen asks for none once it is gone
        screen.pause().stop().destroy()
        // After destroy every location listener must be removed; a listener left behind would keep
        // this list non-empty.
        assertTrue(locations.locationUpdateListeners.isEmpty())
        // Copies the picker's result code and intent back into AddPostActivity, which then fills
        // the location text.
        shadowOf(add).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** Answers the file picker that [add] opened with media [ids] of [type], whose bytes the content resolver serves. */
    private fun pickMedia(add: AddPostActivity, button: Int, type: MediaInfo.TYPE, vararg ids: Long) {
        // button is a view id, either the photo or the video upload control.
        add.findViewById<View>(button).performClick()
        val started = shadowOf(add).nextStartedActivityForResult
        // Only the target of the launch is checked; the picker itself is never built, and its
        // answer is made up below.
        assertEquals(FilePickingActivity::class.java.name, started.intent.component!!.className)
        val base: Uri = if (type == MediaInfo.TYPE.IMAGE) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // Each content URI serves 100 plus id bytes, for example 107 bytes for id 7 and 108 for id
        // 8, so reading a picked item gives distinct content.
        ids.forEach { id -> shadowOf(add.applicationContext.contentResolver).registerInputStreamSupplier(ContentUris.withAppendedId(base, id)) { ByteArrayInputStream(ByteArray(100 + id.toInt())) } }
        // An ArrayList is passed so that putExtra takes the Serializable overload, which the
        // picker test later reads back with getSerializableExtra.
        val picked = ArrayList(ids.map { MediaInfo(it, "", "media$it", 0, 0, type) })
        // The key "result" is the same one FilePickingActivity answers with, as the device-picker
        // test shows.
        shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("result", picked))
    }

    private fun publish(add: AddPostActivity, title: String) {
        add.findViewById<EditText>(R.id.activity_add_post_title_input).setText(title)
        // The row count is taken before the click, so the wait below only ends on a newly inserted
        // post.
        val before = posts().size
        add.findViewById<View>(R.id.add_post_save).performClick()
        check(idleUntil { posts().size > before })
        // Gives the toast and the start of MainActivity time to happen after the row lands, before
        // callers assert on them.
        idleUntil(10) { false }
    }

    @Test
    fun publishesAnImagePostWithPickedPhotosAtAPickedLocation() {
        val add = openAddPost()
        // The first suggestion for this keyword is the one the location assertions below expect.
        pickLocation(add, "Senso")
        assertEquals("Senso-ji Temple", add.findViewById<TextView>(R.id.location_text).text.toString())
        // Two image ids give two entries in the saved post's images array.
        pickMedia(add, R.id.post_upload_photo, MediaInfo.TYPE.IMAGE, 7, 8)
        publish(add, "Temple morning")
        val post = posts().last()
        assertEquals("Temple morning", post.getAsJsonObject("title")["en"].asString)
        // The location id stored on the post comes from the picked suggestion, not from the
        // displayed name.
        assertEquals("105", post.getAsJsonObject("location")["location_id"].asString)
        assertEquals(2, post.getAsJsonArray("images").size())
        assertEquals(add.getString(R.string.create_post_success), ShadowToast.getTextOfLatestToast())
        // After a successful save the screen sends the user back to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)
    }

    @Test
    fun publishesAVideoPostAfterUploadingThePickedVideo() {
        val add = openAddPost()
        pickLocation(add, "Senso")
        pickMedia(add, R.id.post_upload_video, MediaInfo.TYPE.VIDEO, 9)
        // The private field is read by reflection because the picked video is uploaded in the
        // background, and the save is only attempted once a path has been stored.
        val videoPath = AddPostActivity::class.java.getDeclaredField("videoPath").apply { isAccessible = true }
        check(idleUntil { videoPath.get(add) != null })
        publish(add, "Temple video")
        val video = posts().last().getAsJsonObject("video")
        // The post must point at the file the server received last, which is the uploaded video.
        assertEquals(server.list("files").last().asJsonObject["url"].asString, video["url"].asString)
        assertEquals("video", video["type"].asString)
        assertEquals(add.getString(R.string.create_post_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun addsPickedPhotosToAnItineraryFromItsEditor() {
        // Here the app starts before sign-in, the reverse of openAddPost.
        val main = startApp()
        signIn("alice@example.com", "alice-pass")
        // Asks for the editor of itinerary 3, whose row is checked at the end.
        EditItinActivity.startMyItinEdit(main, 3)
        val editor = Robolectric.buildActivity(EditItinActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The city name fills in only once the itinerary has loaded, so the list view is not
        // switched to before then.
        check(idleUntil { editor.findViewById<TextView>(R.id.itin_city_name).text.isNotEmpty() })
        editor.findViewById<View>(R.id.activity_edit_itin_list_view_button).performClick()
        // Lets the switch to the list view commit, so that the fragment tagged "list" exists for
        // the lookup below.
        idleUntil(10) { false }
        editor.supportFragmentManager.findFragmentByTag("list")!!.requireView().findViewById<View>(R.id.fragment_itin_list_add_icon).performClick()
        // The editor opens AddPostActivity for a result; this intent carries whatever marks the
        // itinerary flow.
        val started = shadowOf(editor).nextStartedActivityForResult
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val add = Robolectric.buildActivity(AddPostActivity::class.java, started.intent).setup().get()
        pickMedia(add, R.id.post_upload_photo, MediaInfo.TYPE.IMAGE, 7, 8)
        val before = posts().size
        add.findViewById<View>(R.id.add_post_save).performClick()
        // In this flow saving does not publish a post; the screen answers its caller with
        // RESULT_OK, and the wait ends on that.
        check(idleUntil { shadowOf(add).resultCode == Activity.RESULT_OK })
        // The editor receives the picked media from the returned intent and attaches them to the
        // itinerary on the server.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).resultIntent)
        val itin = server.rows("itineraries").first { it["itinerary_id"].asInt == 3 }
        // The images field may be absent or not yet an array while uploads are running, hence the
        // null-safe checks inside the wait.
        assertTrue(idleUntil { itin["images"]?.takeIf { it.isJsonArray }?.asJsonArray?.size() == 2 })
        // The two images must be the last two uploaded files; sets are compared because the order
        // is not asserted.
        assertEquals(server.list("files").toList().takeLast(2).map { it.asJsonObject["url"].asString }.toSet(),
            itin.getAsJsonArray("images").map { it.asJsonObject["url"].asString }.toSet())
        // The post count is unchanged, so the itinerary path created no post.
        assertEquals(before, posts().size)
    }

    @Test
    fun recorderOffersTheServersMusicTypesAndPasters() {
        signIn("alice@example.com", "alice-pass")
        val app = startApp().application
        // All four permissions are granted before the recorder is built, so its setup finds
        // camera, audio and storage access.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // nothing in the app starts the recorder: it is started by its manifest entry
        val video = Robolectric.buildActivity(VideoActivity::class.java, Intent(app, VideoActivity::class.java)).setup().get()
        // Gives the recorder's start-up loads time to run before its controls are tapped.
        idleUntil(25) { false }
        video.findViewById<View>(R.id.activity_video_item).performClick()
        // Tapping the item control shows a fragment; the wait confirms one was added.
        assertTrue(idleUntil { video.supportFragmentManager.fragments.isNotEmpty() })
        video.findViewById<View>(R.id.activity_video_music).performClick()
        // The music screen is built from the intent the recorder started for a result.
        val music = Robolectric.buildActivity(MusicSelectActivity::class.java, shadowOf(video).nextStartedActivityForResult.intent).setup().get()
        // the device's own music first, then the server's music types
        assertTrue(idleUntil { music.findViewById<TabLayout>(R.id.tabLayout4).tabCount == 3 })
        // Tab 0 holds the device's own music, so tab 1 is the first music type sent by the server.
        assertEquals("Travel", music.findViewById<TabLayout>(R.id.tabLayout4).getTabAt(1)!!.text.toString())
    }

    /** The device's photos as MediaStore lists them: three rows, the last one's file gone. */
    class Photos : ContentProvider() {
        override fun onCreate() = true
        /**
         * MatrixCursor.addRow throws unless the row length equals the column count, so the
         * caller's projection must name exactly five columns, in the order that the values below
         * fill.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply {
                // Only URIs whose path includes "images" get rows; any other query gets an empty
                // cursor with the same columns.
                if (uri.pathSegments.contains("images")) (1L..3L).forEach { id ->
                    val file = File.createTempFile("photo$id", ".jpg").apply { if (id == 3L) delete() }
                    // The fifth value falls as id rises: 99, 98, 97.
                    addRow(arrayOf(file.path, id, "photo$id", "image/jpeg", 100 - id))
                }
            }
        /**
         * Type lookups, inserts, deletes and updates are not served: they answer null or zero
         * rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun picksSeveralPhotosOfTheDeviceForThePost() {
        // Registered under "media", the authority of MediaStore URIs, so the picker's queries
        // reach Photos.
        Robolectric.setupContentProvider(Photos::class.java, "media")
        val add = openAddPost()
        add.findViewById<View>(R.id.post_upload_photo).performClick()
        val started = shadowOf(add).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(FilePickingActivity::class.java, started.intent).setup().get()
        val grid = picker.findViewById<SimpleRecyclerView>(R.id.file_picking_recycler_view)
        // Only two of the three rows appear, because the file of the third row no longer exists.
        check(idleUntil { grid.itemCount == 2 })
        // Multiple selection is switched on first, so the two taps below add to one selection
        // instead of replacing it.
        picker.findViewById<View>(R.id.multiple_select_text).performClick()
        (0..1).forEach { i ->
            @Suppress("UNCHECKED_CAST")
            val cell = grid.getCell(i) as SimpleCell<Any, *>
            cell.onCellClickListener.onCellClicked(cell.item)
        }
        picker.findViewById<View>(R.id.next).performClick()
        assertTrue(picker.isFinishing)
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf(1L, 2L), (shadowOf(picker).resultIntent.getSerializableExtra("result") as List<MediaInfo>).map { it.id })
        shadowOf(add).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Both picked photos appear as previews once the result is handed back.
        assertEquals(2, add.findViewById<SimpleRecyclerView>(R.id.media_preivew_recycler_view).itemCount)
    }

    @Test
    fun publishingWithoutMediaOnlyFinishesAndBackWithMediaAsksFirst() {
        val add = openAddPost()
        // With nothing picked, saving closes the screen at once.
        add.findViewById<View>(R.id.add_post_save).performClick()
        assertTrue(add.isFinishing)

        val other = openAddPost()
        pickMedia(other, R.id.post_upload_photo, MediaInfo.TYPE.IMAGE, 7)
        other.onBackPressed()
        // Lets the dialog fragment's transaction commit before it is looked up by tag.
        idleUntil(5) { false }
        assertTrue(other.supportFragmentManager.findFragmentByTag("general_confirm_cancel_dialog") != null)
        // With media picked, back only asks for confirmation and keeps the screen open.
        assertTrue(!other.isFinishing)
    }
}
