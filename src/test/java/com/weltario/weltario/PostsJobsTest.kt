/*
 * Runs the post feed and the screens reached from a post cell: the post tab, the city view and its
 * pager, post links, follow, pin, comments, the more menu's share and report, location reviews and
 * the photo viewer. Most tests start the app, sign in when the action needs a user, and get the
 * feed's first cell through postTab. Activities started by a tap are built from the intents that
 * Robolectric records. Results are checked in the server's lists, in toasts and in dialogs found
 * by fragment tag, with idleUntil polling for updates that arrive later.
 */
package com.weltario.weltario

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.main.activities.CityViewActivity
import com.weltario.weltario.main.activities.CreateLocationReviewActivity
import com.weltario.weltario.main.activities.LocationActivity
import com.weltario.weltario.main.activities.OthersProfileActivity
import com.weltario.weltario.main.activities.PhotoActivity
import com.weltario.weltario.main.activities.PostDetailActivity
import com.weltario.weltario.main.activities.ReportActivity
import com.weltario.weltario.main.activities.StartPostDetailActivity
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.fragments.LocationReviewFragment
import com.weltario.weltario.main.dialog.CommentDialogFragment
import com.weltario.weltario.main.fragments.PostMoreMenuFragment
import com.weltario.weltario.signin.SigninActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The post jobs, reports and the photo viewer against the stand-in server. */
class PostsJobsTest : AppTest() {

    /** Taps the post tab and returns the first post cell of its feed (the newest post, 303 by Bob at Ginza Mall). */
    private fun postTab(main: MainActivity): View {
        // Selecting the nav bar item at POST_PAGE switches tabs. The tab's fragment is then found
        // under the tag POST_PAGE.toString().
        main.navBar.selectedItemId = main.navBar.menu.getItem(MainActivity.POST_PAGE).itemId
        // A condition that never holds makes idleUntil act as a plain wait before the fragment is
        // looked up.
        idleUntil(10) { false }
        val tab: Fragment = main.supportFragmentManager.findFragmentByTag(MainActivity.POST_PAGE.toString())!!
        val list = tab.requireView().findViewById<SimpleRecyclerView>(R.id.fragment_post_detail_wheel_view)
        // At least three posts must be loaded and one row laid out before child 0 can be returned.
        check(idleUntil { list.itemCount >= 3 && list.childCount > 0 })
        return list.getChildAt(0)
    }

    private fun grid(activity: Activity, id: Int) = activity.findViewById<SimpleRecyclerView>(id)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * contains relies on Gson's JsonObject equality, which compares every member. A pin therefore
     * matches only a row that has exactly the fields userid and post_id, with those values.
     */
    private fun pins() = server.rows("pins")
    private fun pin(user: Int, post: Int) = JsonObject().apply { addProperty("userid", user); addProperty("post_id", post) }

    @Test
    fun postTabShowsTheFeedAndEarnsThePointsOfTheViewedPost() {
        // Removing user 1's existing view rows lets the viewed post earn points again, so a rise
        // of 5 can be observed.
        server.list("post_views").removeAll { it.asJsonObject["userid"].asInt == 1 }
        signIn("alice@example.com", "alice-pass")
        val points = server.user(1)!!["point"].asInt
        val cell = postTab(startApp())
        assertEquals("Ginza Mall", cell.findViewById<TextView>(R.id.location).text.toString())
        assertEquals("Bob", cell.findViewById<TextView>(R.id.textView99).text.toString())
        // the list's first focus can fall on its progress row; back on the tab, the post in view is focused
        val main = cell.context as MainActivity
        main.navBar.selectedItemId = main.navBar.menu.getItem(MainActivity.HOME_PAGE).itemId
        idleUntil(5) { false }
        main.navBar.selectedItemId = main.navBar.menu.getItem(MainActivity.POST_PAGE).itemId
        // The view row for user 1 appears once the post in view is focused, and it adds 5 to the
        // user's points.
        assertTrue(idleUntil { server.list("post_views").any { it.asJsonObject["userid"].asInt == 1 } })
        assertEquals(points + 5, server.user(1)!!["point"].asInt)
        // the post's back button is the screen's back: on MainActivity it returns to the previous tab
        cell.findViewById<View>(R.id.post_detail_cell_back_button).performClick()
        idleUntil(5) { false }
        // The activity is not finishing, which shows that the back press was handled by the tab
        // switch and did not close MainActivity.
        assertTrue(!main.isFinishing)
        assertTrue(main.supportFragmentManager.findFragmentByTag(MainActivity.POST_PAGE.toString())!!.isHidden)
    }

    @Test
    fun cityViewListsTheCitysPostsWithTheKeywordAndOpensThePager() {
        val cell = postTab(startApp())
        cell.findViewById<View>(R.id.city).performClick()
        // The city tap starts CityViewActivity, which is built by hand from the recorded intent so
        // its list can be inspected.
        val city = Robolectric.buildActivity(CityViewActivity::class.java, shadowOf(cell.context as MainActivity).nextStartedActivity).setup().get()
        val posts = grid(city, R.id.recycler_view)
        assertTrue(idleUntil { posts.itemCount == 3 })
        // The keyword senso narrows the city's three posts to two.
        city.findViewById<EditText>(R.id.header_search_et).setText("senso")
        city.findViewById<View>(R.id.header_search_btn).performClick()
        assertTrue(idleUntil { posts.itemCount == 2 })
        // a tap opens the pager over the same posts
        layOut(posts)
        posts.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(PostDetailActivity::class.java, shadowOf(city).nextStartedActivity).setup().get()
        val pager = grid(detail, R.id.recycler_view)
        assertTrue(idleUntil { pager.childCount > 0 })
        assertEquals("Senso-ji Temple", pager.getChildAt(0).findViewById<TextView>(R.id.location).text.toString())
    }

    @Test
    fun aPostLinkOpensThatPostById() {
        val main = startApp()
        // nothing in the app starts it: it reads the post_id of a post link, as sharing a post builds it
        val link = Uri.parse("https://www.app-links.example/m_app/post?post_id=301")
        // The VIEW intent carries the link as its data. StartPostDetailActivity finishes and
        // starts PostDetailActivity showing post 301.
        main.startActivity(Intent(Intent.ACTION_VIEW, link, main, StartPostDetailActivity::class.java))
        val start = next(main, StartPostDetailActivity::class.java)
        assertTrue(idleUntil { start.isFinishing })
        val pager = grid(next(start, PostDetailActivity::class.java), R.id.recycler_view)
        assertTrue(idleUntil { pager.childCount > 0 })
        assertEquals("Morning at Senso-ji", pager.getChildAt(0).findViewById<TextView>(R.id.description).text.toString())
        // a post_id that is no number closes the screen and opens the city view
        main.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-links.example/m_app/post?post_id=x"), main, StartPostDetailActivity::class.java))
        val bad = next(main, StartPostDetailActivity::class.java)
        assertTrue(bad.isFinishing)
        started(bad, CityViewActivity::class.java)
    }

    @Test
    fun visitorIsAskedToSignInToFollow() {
        val cell = postTab(startApp())
        val main = cell.context as MainActivity
        cell.findViewById<View>(R.id.follow_button).performClick()
        // For a visitor, the follow tap shows the dialog tagged suggest_login_dialog, and a tap on
        // its content starts SigninActivity.
        assertTrue(idleUntil { main.supportFragmentManager.findFragmentByTag("suggest_login_dialog") != null })
        val dialog = main.supportFragmentManager.findFragmentByTag("suggest_login_dialog") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.dialog_content).performClick()
        assertEquals(SigninActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun unpinAndPinAPostChangeTheServersPins() {
        signIn("alice@example.com", "alice-pass")
        val cell = postTab(startApp())
        val main = cell.context as MainActivity
        // A visible heart animation marks the post as already pinned by user 1. The first tap
        // therefore removes the pin and the pinned text shows the removed label, and pin_button
        // then adds the row back.
        val heart = cell.findViewById<View>(R.id.pin_button_lottie)
        assertEquals(View.VISIBLE, heart.visibility)
        heart.performClick()
        assertTrue(idleUntil { !pins().contains(pin(1, 303)) })
        assertTrue(idleUntil { main.findViewById<TextView>(R.id.pinned).text == main.getString(R.string.removed) })
        cell.findViewById<View>(R.id.pin_button).performClick()
        assertTrue(idleUntil { pins().contains(pin(1, 303)) })
    }

    @Test
    fun followTheAuthorShowsFollowing() {
        signIn("alice@example.com", "alice-pass")
        val cell = postTab(startApp())
        cell.findViewById<View>(R.id.follow_button).performClick()
        // Following shows the following toast and adds a follows row from user 1 to the post's
        // author, user 2.
        assertTrue(idleUntil { toast() == cell.context.getString(R.string.following) })
        assertTrue(server.list("follows").any { it.asJsonObject["follower_id"].asInt == 1 && it.asJsonObject["followee_id"].asInt == 2 })
    }

    @Test
    fun commentsAreListedAndANewOneIsPosted() {
        signIn("alice@example.com", "alice-pass")
        val cell = postTab(startApp())
        val main = cell.context as MainActivity
        // The comment count is taken before posting, so exactly one new row can be checked.
        val count = server.list("comments").size()
        cell.findViewById<View>(R.id.comment_text).performClick()
        idleUntil(10) { false }
        // The comment dialog is found under the tag comment, and the cast fails if another
        // fragment holds that tag.
        val dialog = main.supportFragmentManager.findFragmentByTag("comment") as CommentDialogFragment
        val view = dialog.requireView()
        val comments = view.findViewById<SimpleRecyclerView>(R.id.comment_view_recycler_view)
        assertTrue(idleUntil { comments.itemCount == 2 })
        val send = view.findViewById<View>(R.id.comment_view_send_button)
        // The send button stays gone until the input has text.
        assertEquals(View.GONE, send.visibility)
        view.findViewById<EditText>(R.id.comment_view_content).setText("Great shops")
        assertEquals(View.VISIBLE, send.visibility)
        send.performClick()
        assertTrue(idleUntil { toast() == main.getString(R.string.comment_posted) })
        assertEquals(count + 1, server.list("comments").size())
        // The new comment is the last row of the list and holds the typed text.
        assertEquals("Great shops", server.list("comments").last().asJsonObject["comment"].asString)
    }

    /**
     * Opens the post's more menu and returns the row whose label equals the string resource text.
     */
    private fun moreMenuCell(cell: View, text: Int): View {
        cell.findViewById<View>(R.id.imageView111).performClick()
        idleUntil(10) { false }
        val main = cell.context as MainActivity
        // single throws unless exactly one PostMoreMenuFragment is attached.
        val menu = main.supportFragmentManager.fragments.filterIsInstance<PostMoreMenuFragment>().single()
        val list = menu.dialog!!.findViewById<SimpleRecyclerView>(R.id.recycler_view)
        // The check messages include the counts, so a failure shows how many cells or rows
        // appeared.
        check(idleUntil { list.itemCount == 2 }) { "menu cells ${list.itemCount}" }
        layOut(list)
        check(list.childCount == 2) { "menu rows ${list.childCount}" }
        // single fails if no row, or more than one, carries the wanted label.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.textView28).text == main.getString(text) }
    }

    @Test
    fun shareOpensTheShareSheetWithThePostLink() {
        val cell = postTab(startApp())
        moreMenuCell(cell, R.string.share).performClick()
        val chooser = shadowOf(cell.context as MainActivity).nextStartedActivity
        // Share starts a chooser. The text of its inner intent holds the post link with the post's
        // id, title and description, form-encoded so that a space becomes +.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("https://www.app-links.example/m_app/post?post_id=303&title=Ginza+Mall&description=Bob"))
    }

    @Test
    fun reportTheAuthorSendsTheChosenReason() {
        signIn("alice@example.com", "alice-pass")
        val cell = postTab(startApp())
        moreMenuCell(cell, R.string.report_user).performClick()
        val intent = shadowOf(cell.context as MainActivity).nextStartedActivity
        val report = Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
        // The spam box is chosen as the reason, and reporting then finishes the screen with a
        // success toast.
        report.findViewById<View>(R.id.activity_report_spm_box).performClick()
        report.findViewById<View>(R.id.report).performClick()
        assertTrue(idleUntil { report.isFinishing })
        assertEquals(report.getString(R.string.report_success), toast())
        // The newest issues row records the report with type user, the author's id 2 and the spam
        // reason text.
        val issue = server.list("issues").last().asJsonObject
        assertEquals(listOf("user", "2", report.getString(R.string.report_reason_spam)),
            listOf(issue["type"].asString, issue["id"].asString, issue["details"].asString))
    }

    @Test
    fun cellOpensTheAuthorsProfileAndTheLocation() {
        val cell = postTab(startApp())
        cell.findViewById<View>(R.id.user).performClick()
        val intent = shadowOf(cell.context as MainActivity).nextStartedActivity
        assertEquals(OthersProfileActivity::class.java.name, intent.component!!.className)
        // The user id travels as an Int extra, while the post's location id 107 travels as a
        // String extra.
        assertEquals(2, intent.getIntExtra(Constants.USER_ID_TAG, 0))
        cell.findViewById<View>(R.id.location).performClick()
        val location = shadowOf(cell.context as MainActivity).nextStartedActivity
        assertEquals(LocationActivity::class.java.name, location.component!!.className)
        assertEquals("107", location.getStringExtra(Constants.LOCATION_ID_TAG))
    }

    @Test
    fun locationReviewsAreReadAndWritten() {
        signIn("alice@example.com", "alice-pass")
        val main = startApp()
        // LocationReviewFragment is hosted by nothing: it is shown here as a host would show it
        val location = NewWeltarioAPIConnect.gson.fromJson(server.list("locations")
            .first { it.asJsonObject["location_id"].asString == "105" }, DataLocation::class.java)
        // The location row with id 105 is parsed with the app's Gson into DataLocation and passed
        // to newInstance.
        val reviews = LocationReviewFragment.newInstance(location)
        reviews.show(main.supportFragmentManager)
        idleUntil(10) { false }
        // the address and description, then the reviews
        val list = reviews.dialog!!.findViewById<SimpleRecyclerView>(R.id.recycler_view)
        // The list holds two cells before the reviews, so with 2 reviews for location 105 it has 4
        // cells.
        val count = server.list("location_reviews").count { it.asJsonObject["location_id"].asString == "105" }
        assertTrue(count >= 2)
        assertTrue(idleUntil { list.itemCount == 2 + count })
        // confirm starts CreateLocationReviewActivity, which is built here from the recorded
        // intent.
        reviews.dialog!!.findViewById<View>(R.id.confirm).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val activity = Robolectric.buildActivity(CreateLocationReviewActivity::class.java, intent).setup().get()
        // Seek bar progress 8 becomes the rating. The new row stores location 105, the typed text,
        // rating 8 and user 1, all read back as strings.
        activity.findViewById<SeekBar>(R.id.activity_create_location_review_seek_bar).progress = 8
        activity.findViewById<EditText>(R.id.activity_create_location_review_content_input).setText("Quiet at night")
        activity.findViewById<View>(R.id.activity_create_location_review_create_review).performClick()
        assertTrue(idleUntil { activity.isFinishing })
        assertEquals(activity.getString(R.string.review_created), toast())
        val review = server.list("location_reviews").last().asJsonObject
        assertEquals(listOf("105", "Quiet at night", "8", "1"),
            listOf(review["location_id"].asString, review["location_review"].asString, review["rating"].asString, review["user_id"].asString))
    }

    @Test
    fun photoViewerPagesThroughImagesAndRefusesNone() {
        val main = startApp()
        val images = listOf(DataFile("https://server.example/files/a.jpg", null, "image", "jpg"),
            DataFile("https://server.example/files/b.jpg", null, "image", "jpg"))
        // Index 1 selects the second of the two images, which the viewer shows one-based as 2 / 2.
        PhotoActivity.startPhotoActivity(main, images, 1)
        val photo = Robolectric.buildActivity(PhotoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("2 / 2", photo.findViewById<TextView>(R.id.photo_activity_page_textview).text.toString())
        assertEquals(2, photo.viewPager.adapter!!.count)

        // An intent without images finishes the viewer at once and shows the unexpected_error
        // toast.
        val none = Robolectric.buildActivity(PhotoActivity::class.java, Intent(main, PhotoActivity::class.java)).setup().get()
        assertTrue(none.isFinishing)
        assertEquals(main.getString(R.string.unexpected_error), toast())
    }
}
