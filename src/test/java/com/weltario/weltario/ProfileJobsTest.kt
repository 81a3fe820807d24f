/*
 * Drives the profile tab, the screens it opens, settings and user search through a running app and
 * checks each result both on screen and in the `server` object's data. Most tests follow one
 * pattern: start the app, optionally after signing in as user 1, open the profile tab with
 * `profileTab`, click a view, then build the started activity from its recorded intent with
 * `Robolectric.buildActivity`. `idleUntil` lets queued work run until a condition holds. Its
 * result is asserted when the condition is the point of the test and ignored when it only waits
 * for loading.
 */
package com.weltario.weltario

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.activities.ContentActivity
import com.weltario.weltario.main.activities.FollowerActivity
import com.weltario.weltario.main.activities.NotificationActivity
import com.weltario.weltario.main.activities.OthersProfileActivity
import com.weltario.weltario.main.activities.SettingActivity
import com.weltario.weltario.profile.activites.SelfProfileActivity
import com.weltario.weltario.profile.fragments.CurrencyFragment
import com.weltario.weltario.profile.fragments.MyProfileListingFragment
import com.weltario.weltario.profile.fragments.UserMoreMenuFragment
import com.weltario.weltario.signin.SigninActivity
import com.weltario.weltario.user.activities.UserListingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The profile, social and settings jobs against the stand-in server. */
class ProfileJobsTest : AppTest() {

    /** Taps the profile tab and returns its view. */
    private fun profileTab(main: MainActivity): View {
        // Selects the tab by the menu item at index `PROFILE_PAGE` and then finds the fragment by
        // that same index as a string tag. A tab indexed differently from its fragment tag would
        // make `findFragmentByTag` return null and the `!!` throw.
        main.navBar.selectedItemId = main.navBar.menu.getItem(MainActivity.PROFILE_PAGE).itemId
        // The condition never holds, so no state is awaited. The call is used only for the idling
        // it does while the tab's fragment is created.
        idleUntil(10) { false }
        return main.supportFragmentManager.findFragmentByTag(MainActivity.PROFILE_PAGE.toString())!!.requireView()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun list(activity: Activity, id: Int) = activity.findViewById<SimpleRecyclerView>(id)

    /**
     * Robolectric records started activities instead of running them. `nextStartedActivity` takes
     * the next recorded intent off the queue, so each call consumes one start, and the result is
     * null when the click started nothing.
     */
    private fun startedByClick(activity: Activity, view: View): android.content.Intent {
        view.performClick()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Returns the text of the most recent toast, or null before any toast has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun visitorProfileOffersSignIn() {
        val main = startApp()
        val profile = profileTab(main)
        // For a signed-out user, the same `textView35` view that later opens the own-profile
        // screen shows the login label and starts `SigninActivity`.
        assertEquals(main.getString(R.string.login), text(profile, R.id.textView35))
        assertEquals(SigninActivity::class.java.name, startedByClick(main, profile.findViewById(R.id.textView35)).component!!.className)
    }

    @Test
    fun myProfileShowsStatsAndMyPosts() {
        signIn("alice@example.com", "alice-pass")
        val main = startApp()
        val profile = profileTab(main)
        // The name appears only after the profile loads from the server, so the following
        // assertions wait on it first.
        assertTrue(idleUntil { text(profile, R.id.user_name) == "Alice" })
        // User 1 has two fans, and the `hotel_check_in` view shows the notification label followed
        // by two unread notifications in parentheses.
        assertEquals(main.getString(R.string.fan_with_number, 2), text(profile, R.id.fan))
        assertEquals(main.getString(R.string.notification) + " (2)", text(profile, R.id.hotel_check_in))
        // The posts list lives in a child fragment of one of the top-level fragments, so every
        // top-level fragment's child manager is searched for the first `MyProfileListingFragment`.
        val posts = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<MyProfileListingFragment>().first()
            .requireView().findViewById<SimpleRecyclerView>(R.id.recycler_view)
        assertTrue(idleUntil { posts.itemCount == 1 })
    }

    @Test
    fun editMyDescription() {
        signIn("alice@example.com", "alice-pass")
        val main = startApp()
        val profile = profileTab(main)
        idleUntil { text(profile, R.id.user_name) == "Alice" }
        // Once the user is signed in, `textView35` starts `SelfProfileActivity`. Its intent is
        // handed to `buildActivity` so the screen gets the same extras the app gave it.
        val self = Robolectric.buildActivity(SelfProfileActivity::class.java, startedByClick(main, profile.findViewById(R.id.textView35))).setup().get()
        self.findViewById<View>(R.id.activity_self_profile_description_input).performClick()
        // The description input opens an androidx `AlertDialog`, and the cast fails if the latest
        // dialog is of any other type.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.alert_dialog_edittext)!!.setText("Loves temples")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { toast() == self.getString(R.string.profile_description_updated) })
        // The toast alone does not show that anything was saved, so the stored description of user
        // 1 is read back as well.
        assertEquals("Loves temples", server.user(1)!!["description"].asString)
    }

    @Test
    fun followersListAndFollowBack() {
        signIn("alice@example.com", "alice-pass")
        val main = startApp()
        val profile = profileTab(main)
        idleUntil { text(profile, R.id.user_name) == "Alice" }
        val followers = Robolectric.buildActivity(FollowerActivity::class.java, startedByClick(main, profile.findViewById(R.id.fan))).setup().get()
        val users = list(followers, R.id.followerfragment_recyclerview)
        // `childCount` is awaited too because `getChildAt` below needs laid-out rows, not just
        // adapter items.
        assertTrue(idleUntil { users.itemCount == 2 && users.childCount == 2 })
        // The row order is not fixed, so names are compared as a set and the row showing "Bob" is
        // found by its index.
        val names = (0 until 2).map { text(users.getChildAt(it), R.id.followerCellName) }
        assertEquals(setOf("Bob", "Carol"), names.toSet())
        users.getChildAt(names.indexOf("Bob")).findViewById<View>(R.id.follow_cell_button).performClick()
        // The follow-back click on user 2's row must create a follow row with follower 1 and
        // followee 2.
        assertTrue(idleUntil { server.list("follows").any { it.asJsonObject["follower_id"].asInt == 1 && it.asJsonObject["followee_id"].asInt == 2 } })
    }

    @Test
    fun notificationsAreListedAndMarkedRead() {
        signIn("alice@example.com", "alice-pass")
        val main = startApp()
        val profile = profileTab(main)
        idleUntil { text(profile, R.id.user_name) == "Alice" }
        val screen = Robolectric.buildActivity(NotificationActivity::class.java, startedByClick(main, profile.findViewById(R.id.hotel_check_in))).setup().get()
        val notes = list(screen, R.id.recycler_view)
        assertTrue(idleUntil { notes.itemCount == 2 })
        // Opening the screen must mark every notification on the server as read, not only list
        // them.
        assertTrue(idleUntil { server.list("notifications").all { it.asJsonObject["read"].asBoolean } })
    }

    @Test
    fun changePasswordNeedsTheSameNewPasswordTwice() {
        signIn("alice@example.com", "alice-pass")
        val main = startApp()
        val profile = profileTab(main)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, startedByClick(main, profile.findViewById(R.id.setting))).setup().get()
        settings.findViewById<View>(R.id.password).performClick()
        // Clicking the password row switches the settings page, and the fixed idle lets its inputs
        // appear before they are looked up.
        idleUntil(5) { false }
        val confirm = settings.findViewById<View>(R.id.imageView151)
        settings.findViewById<EditText>(R.id.textView193).setText("alice-pass")
        settings.findViewById<EditText>(R.id.textView195).setText("alice-new")
        settings.findViewById<EditText>(R.id.textView196).setText("alice-other")
        idleUntil(5) { false }
        // A new password that differs from its repetition keeps the confirm button disabled.
        // Entering the same value twice enables it.
        assertFalse(confirm.isEnabled)
        settings.findViewById<EditText>(R.id.textView196).setText("alice-new")
        idleUntil(5) { false }
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        assertTrue(idleUntil { toast() == settings.getString(R.string.password_changed) })
        // The server must now hold the new password for user 1, not only show the success toast.
        assertEquals("alice-new", server.user(1)!!["password"].asString)
    }

    @Test
    fun chosenCurrencyIsKeptAndMainRestarts() {
        val main = startApp()
        val profile = profileTab(main)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, startedByClick(main, profile.findViewById(R.id.setting))).setup().get()
        // the header shows each page's title in place of a search box
        val title = settings.findViewById<TextView>(R.id.header_title)
        assertTrue(title.isShown && !settings.findViewById<View>(R.id.header_search_container).isShown)
        assertEquals(settings.getString(R.string.settings), title.text.toString())
        settings.findViewById<View>(R.id.currency).performClick()
        // Clicking the currency row replaces the content of `setting_fragment_layout` with a
        // `CurrencyFragment`, and the header title changes with it.
        assertTrue(idleUntil { settings.supportFragmentManager.findFragmentById(R.id.setting_fragment_layout) is CurrencyFragment })
        assertEquals(settings.getString(R.string.fx_rate), title.text.toString())
        // The fragment's root view is the currency list itself.
        val currencies = settings.supportFragmentManager.findFragmentById(R.id.setting_fragment_layout)!!.requireView() as SimpleRecyclerView
        assertTrue(idleUntil { currencies.itemCount > 2 })
        // The list has to be laid out before `getChildAt` can return its rows.
        layOut(currencies)
        // the third entry is USD
        val restart = startedByClick(settings, currencies.getChildAt(2))
        // Picking a currency stores its code in the preferences and starts `MainActivity` again,
        // so prices can be shown in the new currency.
        assertEquals("USD", WeltarioPreferenceManager.activeCurrencyCode)
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
    }

    @Test
    fun aboutShowsTheServersContent() {
        val main = startApp()
        val profile = profileTab(main)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, startedByClick(main, profile.findViewById(R.id.setting))).setup().get()
        // Lets the settings page finish loading before the about row is clicked.
        idleUntil(5) { false }
        val intent = startedByClick(settings, settings.findViewById(R.id.about))
        val about = Robolectric.buildActivity(ContentActivity::class.java, intent).setup().get()
        // The about screen fills its text from the server's content, so the test waits for a known
        // phrase to appear.
        assertTrue(idleUntil { text(about.window.decorView, R.id.activity_content_content).contains("Made for travellers") })
    }

    @Test
    fun otherUsersProfileShowsTheirStatsAndPostsAndFollows() {
        signIn("alice@example.com", "alice-pass")
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), OthersProfileActivity::class.java)
            .putExtra(Constants.USER_ID_TAG, 2)
        // The controller is kept, not only the activity, because `recreate()` below needs it.
        val screen = Robolectric.buildActivity(OthersProfileActivity::class.java, intent).setup()
        val other = screen.get()
        val view = other.window.decorView
        assertTrue(idleUntil { text(view, R.id.user_name) == "Bob" })
        // Bob follows Alice, and Carol follows Bob
        assertEquals(other.getString(R.string.fan_with_number, 1), text(view, R.id.fan))
        assertEquals(other.getString(R.string.following_with_number, 1), text(view, R.id.following))
        // Unlike the own profile, the posts list may sit in a top-level fragment or in a child
        // fragment, so both are searched. The first `recycler_view` found is taken as user 2's
        // posts.
        val posts = other.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .mapNotNull { it.view?.findViewById<SimpleRecyclerView>(R.id.recycler_view) }.first()
        assertTrue(idleUntil { posts.itemCount == 2 })
        // On another user's profile, `textView35` is the follow button. The server must then hold
        // a follow from user 1 to user 2.
        view.findViewById<View>(R.id.textView35).performClick()
        assertTrue(idleUntil { server.list("follows").any { it.asJsonObject["follower_id"].asInt == 1 && it.asJsonObject["followee_id"].asInt == 2 } })
        // the "more" menu, open when the screen is recreated, comes back without its user and closes
        view.findViewById<View>(R.id.hotel_check_in).performClick()
        // `check` is used here because the open menu is a precondition of the test, not its
        // subject.
        check(idleUntil { other.supportFragmentManager.fragments.any { it is UserMoreMenuFragment } })
        screen.recreate()
        // After `recreate()`, `screen.get()` returns the new activity instance, whose fragment
        // manager must no longer hold the menu fragment.
        assertTrue(idleUntil { screen.get().supportFragmentManager.fragments.none { it is UserMoreMenuFragment } })
    }

    @Test
    fun searchUsersByName() {
        val main = startApp()
        // Built straight from an explicit intent, with no click leading to it.
        val users = Robolectric.buildActivity(UserListingActivity::class.java, android.content.Intent(main, UserListingActivity::class.java)).setup().get()
        users.findViewById<EditText>(R.id.header_search_et).setText("car")
        users.findViewById<View>(R.id.header_search_btn).performClick()
        val found = list(users, R.id.activity_search_user_listing_recycler_view)
        // The search for "car" must match exactly one user, and that row must be laid out before
        // it is read.
        assertTrue(idleUntil { found.itemCount == 1 && found.childCount == 1 })
        assertEquals("Carol", text(found.getChildAt(0), R.id.name))
    }
}
