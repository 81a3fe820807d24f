/*
 * Walks the travel-group screens: listing, creating, the detail page with its discussions and
 * questions, applying, quitting, approving and editing. Results are checked against the rows the
 * test server holds. Helpers open each activity from a recorded or built intent, find dialog
 * fragments by tag, and force a layout on dialog lists, because without one RecyclerView binds no
 * rows to tap. Screens opened for a result are answered with receiveResult, in the same way the
 * app would chain them. One test swaps a server route for a gated handler to show that the detail
 * screen waits for the server's answer before closing.
 */
package com.weltario.weltario

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.group.activities.GroupApplicationActivity
import com.weltario.weltario.group.activities.GroupCreateActivity
import com.weltario.weltario.group.activities.GroupDetailActivity
import com.weltario.weltario.group.activities.GroupDiscussionListingActivity
import com.weltario.weltario.group.activities.GroupEditActivity
import com.weltario.weltario.group.activities.GroupListingActivity
import com.weltario.weltario.group.activities.GroupMemberDetailActivity
import com.weltario.weltario.group.activities.GroupMemberPendingListingActivity
import com.weltario.weltario.group.activities.GroupQuestionListingActivity
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.group.data.DataGroupMember
import com.weltario.weltario.main.fragments.PickerDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Travel groups against the stand-in server (Alice is in group 3, owns group 2; Bob owns group 1). */
class GroupsJobsTest : AppTest() {

    /**
     * setClassName puts this package and the class into the intent's component, so intents built
     * here and recorded ones both target the activity being built; extras are kept.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClassName("com.weltario.weltario", cls.name)).setup().get()

    private fun detail(email: String, password: String, groupId: Int): GroupDetailActivity {
        // The detail page loads for whichever account is signed in, which decides member, outsider
        // or owner views.
        startApp(); signIn(email, password)
        val a = open(GroupDetailActivity::class.java, Intent().putExtra(Constants.GROUP_ID_TAG, groupId).putExtra(Constants.POSITION, 0))
        // The group name fills in only after the detail has loaded, so callers can read its
        // sections right after.
        check(idleUntil { a.findViewById<TextView>(R.id.group_name).text.isNotEmpty() })
        return a
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)

    /**
     * Gives the content view of the dialog shown by the fragment under tag, or null while that
     * fragment isn't added or its dialog not yet created.
     */
    private fun FragmentActivity.dialog(tag: String): View? =
        supportFragmentManager.findFragmentByTag(tag)?.let { (it as DialogFragment).dialog?.findViewById(android.R.id.content) }

    /** Types into the text input dialog and confirms it. */
    private fun FragmentActivity.answer(s: String) {
        // The dialog is looked up again at each step instead of once, since it may only appear
        // after the wait starts.
        check(idleUntil { dialog("text_input") != null })
        dialog("text_input")!!.findViewById<EditText>(R.id.input_view_entry).setText(s)
        dialog("text_input")!!.findViewById<View>(R.id.input_view_confirm).performClick()
    }

    /** A dialog's list is laid out here, as the window would, so that its rows can be tapped. */
    private fun RecyclerView.laidOut() = apply {
        // Both specs are EXACTLY, so the list takes a full 1080 by 1920 area and binds as many
        // rows as fit.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun RecyclerView.row(i: Int): View {
        // Layout is forced again on every poll, so rows that are bound only after the data arrives
        // are still found.
        check(idleUntil { laidOut().findViewHolderForAdapterPosition(i) != null })
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun pickGender(activity: FragmentActivity, layout: Int, i: Int) {
        activity.findViewById<View>(layout).performClick()
        var picker: PickerDialogFragment? = null
        // Takes the picker dialog added most recently, and waits until its dialog has been
        // created.
        check(idleUntil { picker = activity.supportFragmentManager.fragments.filterIsInstance<PickerDialogFragment>().lastOrNull(); picker?.dialog != null })
        picker!!.dialog!!.findViewById<RecyclerView>(R.id.recycler_view).row(i).performClick()
    }

    /**
     * Only cells holding a DataGroup are kept; cells of any other item type are dropped before
     * names are read.
     */
    private fun SimpleRecyclerView.names() = (0 until itemCount).map { getCell(it).item }.filterIsInstance<DataGroup>().map { it.group_name }

    @Test
    fun listingShowsAllJoinedAndMyGroups() {
        val main = startApp()
        signIn("alice@example.com", "alice-pass")
        // This home control opens the group listing, whose intent is then popped and built.
        main.findViewById<View>(R.id.home_hotel).performClick()
        val list = open(GroupListingActivity::class.java, shadowOf(main).nextStartedActivity)
        // fragmentCache holds the tab fragments by index; each may be missing or its reference
        // cleared, so every step is null-safe.
        val tab = { i: Int -> list.fragmentCache[i]?.get()?.view?.findViewById<SimpleRecyclerView>(R.id.recycler_view) }
        // The three tabs have loaded only when they show 3, 2 and 1 groups, as the test name
        // orders them.
        assertTrue(idleUntil { tab(0)?.names()?.size == 3 && tab(1)?.names()?.size == 2 && tab(2)?.names()?.size == 1 })
        // The first tab lists every group, in the order the server sends them.
        assertEquals(listOf("Tokyo in spring", "Osaka street food", "Tokyo shopping weekend"), tab(0)!!.names())
        assertEquals(listOf("Osaka street food", "Tokyo shopping weekend"), tab(1)!!.names())
        assertEquals(listOf("Osaka street food"), tab(2)!!.names())
    }

    @Test
    fun createIsEnabledOnceTheFormIsFullAndCreatesTheGroup() {
        startApp(); signIn("alice@example.com", "alice-pass")
        val a = open(GroupCreateActivity::class.java)
        // Tapping the destination opens CitySelectFragment, a dialog listing countries and then
        // their cities.
        a.findViewById<View>(R.id.create_group_destination_layout).performClick()
        check(idleUntil { a.dialog("CitySelectFragment") != null })
        val cities = a.dialog("CitySelectFragment")!!.findViewById<RecyclerView>(R.id.recycler_view)
        // Finds a row by its text. The next level loads after the previous tap, so it waits until
        // the named row is laid out before clicking it.
        val pick = { name: String ->
            val rows = { (0 until cities.adapter!!.itemCount).mapNotNull { cities.laidOut().findViewHolderForAdapterPosition(it)?.itemView } }
            check(idleUntil { rows().any { it.findViewById<TextView>(R.id.city_level_cell_text).text == name } })
            rows().first { it.findViewById<TextView>(R.id.city_level_cell_text).text == name }.performClick()
        }
        // A country and then a city are picked; the group stores the city's id.
        pick("Japan"); pick("Tokyo")
        a.dialog("CitySelectFragment")!!.findViewById<View>(R.id.confirm).performClick()
        a.type(R.id.create_group_name_et, "Kyoto temples")
        a.type(R.id.create_group_departure_et, "Taipei")
        // The date is written straight into the text view instead of going through a date picker.
        a.findViewById<TextView>(R.id.create_group_departure_date_tv).text = "01/05/2027"
        a.type(R.id.create_group_expenditure_et, "6000")
        a.type(R.id.create_group_description_et, "Temples every day")
        a.type(R.id.create_group_your_name_et, "Alice")
        a.type(R.id.create_group_language_et, "English")
        pickGender(a, R.id.create_group_gender_layout, 1)
        a.type(R.id.create_age_et, "30")
        idleUntil(5) { false }
        assertFalse(a.findViewById<View>(R.id.group_create_group).isEnabled) // contact1 is still empty
        a.type(R.id.create_group_contact_1_et, "alice@example.com")
        // Filling the last field enables the button at once, so the form is re-checked on each
        // text change.
        assertTrue(a.findViewById<View>(R.id.group_create_group).isEnabled)
        a.type(R.id.create_age_et, "")
        // Clearing any one required field, here the age, disables the button again.
        assertFalse(a.findViewById<View>(R.id.group_create_group).isEnabled)
        a.type(R.id.create_age_et, "30")
        a.findViewById<View>(R.id.group_create_group).performClick()
        assertTrue(idleUntil { a.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val g = server.rows("groups").last()
        // The new group stores its name, the id of the picked city and user 1 as its creator.
        assertEquals(listOf("Kyoto temples", "1", 1), listOf(g["group_name"].asString, g["destination_city_id"].asString, g["user_id"].asInt))
        // Creating a group also adds the creator as its owner member, with the typed contact.
        assertTrue(server.rows("group_members").any { it["group_id"].asInt == g["id"].asInt && it["is_group_owner"].asBoolean && it["contact1"].asString == "alice@example.com" })
    }

    @Test
    fun memberSeesDiscussionsPostsOneAndRepliesToAQuestion() {
        val a = detail("alice@example.com", "alice-pass", 3)
        assertEquals("Tokyo shopping weekend", a.text(R.id.group_name))
        val discussions = a.findViewById<LinearLayout>(R.id.group_discussion_list_layout)
        // The member sees the group's two stored discussions.
        assertEquals(2, discussions.childCount)
        // Raising questions is hidden for members; only replying is offered.
        assertEquals(View.GONE, a.findViewById<View>(R.id.q_and_a_submit_layout).visibility)
        a.type(R.id.group_discussion_et, "See you there")
        a.findViewById<View>(R.id.group_discussion_submit_btn).performClick()
        // A new discussion is appended as a third row once the server has stored it.
        assertTrue(idleUntil { discussions.childCount == 3 })
        assertEquals("See you there", discussions.getChildAt(2).findViewById<TextView>(R.id.discussion).text.toString())
        assertTrue(server.rows("group_discussions").any { it["group_id"].asInt == 3 && it["discussion"].asString == "See you there" })
        val question = a.findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).getChildAt(0)
        // Reply opens the text input dialog that answer fills and confirms.
        question.findViewById<View>(R.id.group_q_and_a_reply).performClick()
        a.answer("Ginza and Shibuya")
        // The answer is stored against question 3, the first one shown on this group.
        assertTrue(idleUntil { server.rows("group_answers").any { it["group_question_id"].asInt == 3 && it["answer"].asString == "Ginza and Shibuya" } })
    }

    @Test
    fun outsiderSeesQuestionsWithAnswersAndRaisesOne() {
        val a = detail("alice@example.com", "alice-pass", 1)
        // A non-member does not see the discussion section at all.
        assertEquals(View.GONE, a.findViewById<View>(R.id.group_discussion_section_layout).visibility)
        val qa = a.findViewById<LinearLayout>(R.id.group_q_and_a_list_layout)
        assertEquals(3, qa.childCount) // two questions, one answer
        // Row 1 is the answer placed under the first question.
        assertEquals("No, each books their own", qa.getChildAt(1).findViewById<TextView>(R.id.group_q_and_a).text.toString())
        a.type(R.id.group_q_and_a_question_et, "Is there a guide?")
        a.findViewById<View>(R.id.group_q_and_a_raise_question).performClick()
        // The question is stored on the server against group 1.
        assertTrue(idleUntil { server.rows("group_questions").any { it["group_id"].asInt == 1 && it["question"].asString == "Is there a guide?" } })
    }

    @Test
    fun applyIsEnabledOnceTheFormIsFullAndSendsAPendingApplication() {
        val detail = detail("alice@example.com", "alice-pass", 1)
        // For an outsider the action button opens the application form for a result.
        detail.findViewById<View>(R.id.action_btn).performClick()
        val started = shadowOf(detail).nextStartedActivityForResult
        val a = open(GroupApplicationActivity::class.java, started.intent)
        a.type(R.id.group_application_your_name_et, "Alice")
        a.type(R.id.group_application_language_et, "English")
        pickGender(a, R.id.group_application_gender_layout, 1)
        a.type(R.id.create_age_et, "30")
        // Everything but the contact is filled, and the button stays disabled.
        assertFalse(a.findViewById<View>(R.id.group_application_btn).isEnabled)
        a.type(R.id.group_application_contact_1_et, "alice@example.com")
        assertTrue(a.findViewById<View>(R.id.group_application_btn).isEnabled)
        a.findViewById<View>(R.id.group_application_btn).performClick()
        assertTrue(idleUntil { a.isFinishing })
        // The application is stored for user 1 with status 0, that is, pending and not yet a
        // member.
        assertTrue(server.rows("group_members").any { it["group_id"].asInt == 1 && it["user_id"].asInt == 1 && it["status"].asInt == 0 })
        // back on the detail, it hands the result on to the list and closes
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(a).resultIntent)
        assertTrue(detail.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
    }

    @Test
    fun aFullGroupOffersNoApplication() {
        // Carol's group of three has two members; Dora fills it
        server.list("group_members").add(server.obj("id" to "90", "group_id" to 3, "user_id" to 4, "name" to "Dora", "language" to "English",
            "status" to 1, "gender" to 1, "age" to 30, "contact1" to "dora@example.com", "is_group_owner" to false))
        val a = detail("bob@example.com", "bob-pass", 3)
        // The count shows members against the limit.
        assertEquals("3/3", a.text(R.id.group_participant_number))
        // With no free place the action button is hidden, so no application can start.
        assertEquals(View.GONE, a.findViewById<View>(R.id.action_btn).visibility)
    }

    @Test
    fun memberQuitsAfterConfirming() {
        val a = detail("alice@example.com", "alice-pass", 3)
        // For a member the action button reads as quitting.
        assertEquals(a.getString(R.string.quit_group), a.text(R.id.action_btn))
        a.findViewById<View>(R.id.action_btn).performClick()
        check(idleUntil { a.dialog("general_confirm_cancel_dialog") != null })
        // the server holds its answer: the screen stays open until the answer has come
        val gate = CountDownLatch(1)
        // Finds the quit route by its key; if the key is missing, the index is -1 and the reads
        // below throw.
        val i = server.routes.indexOfFirst { it.first == "DELETE groups/group_members/{}" }
        val (key, answer) = server.routes[i]
        // The replacement handler blocks on the latch, then runs the original handler unchanged.
        server.routes[i] = key to { c -> gate.await(); answer(c) }
        a.dialog("general_confirm_cancel_dialog")!!.findViewById<View>(R.id.confirm).performClick()
        // Runs queued work for a while with the answer still held; the screen must not finish
        // during this.
        idleUntil(10) { false }
        assertFalse(a.isFinishing)
        // Releases the held request, so the server answers and the screen can close.
        gate.countDown()
        assertTrue(idleUntil { a.isFinishing })
        // Puts the original handler back in the route table.
        server.routes[i] = key to answer
        // After quitting, user 1 has no membership row in group 3.
        assertFalse(server.rows("group_members").any { it["group_id"].asInt == 3 && it["user_id"].asInt == 1 })
    }

    @Test
    fun ownerQuitThatTheServerRefusesKeepsTheGroupOpen() {
        val a = detail("bob@example.com", "bob-pass", 1)
        a.findViewById<View>(R.id.action_btn).performClick()
        // For the owner the action button opens a menu dialog rather than a confirmation.
        check(idleUntil { a.supportFragmentManager.fragments.any { it is DialogFragment && it.dialog != null } })
        // Row 2 of the owner menu leads to quitting; row 0 leads to editing.
        a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!.findViewById<RecyclerView>(R.id.recycler_view).row(2).performClick()
        check(idleUntil { a.dialog("general_confirm_cancel_dialog") != null })
        a.dialog("general_confirm_cancel_dialog")!!.findViewById<View>(R.id.confirm).performClick()
        assertTrue(idleUntil { !ShadowDialog.getLatestDialog().isShowing }) // the loader closes once the server has refused
        assertFalse(a.isFinishing)
        // Membership row 1 of group 1 is still present, so the refused quit changed nothing.
        assertTrue(server.rows("group_members").any { it["id"].asString == "1" && it["group_id"].asInt == 1 })
    }

    @Test
    fun ownerApprovesAPendingApplicant() {
        val a = detail("bob@example.com", "bob-pass", 1)
        a.findViewById<View>(R.id.group_handle_application).performClick()
        // Handling applications opens the pending list for a result.
        val pending = open(GroupMemberPendingListingActivity::class.java, shadowOf(a).nextStartedActivityForResult.intent)
        val rv = pending.findViewById<SimpleRecyclerView>(R.id.activity_group_member_pending_listing_recycler_view)
        assertTrue(idleUntil { rv.itemCount == 2 })
        // The two pending applicants are listed in the order the server sends them.
        assertEquals(listOf("Dora", "Carol"), (0 until 2).map { (rv.getCell(it).item as DataGroupMember).name })
        // The second applicant's row opens their detail screen for a result.
        rv.row(1).performClick()
        val started = shadowOf(pending).nextStartedActivityForResult
        val member = open(GroupMemberDetailActivity::class.java, started.intent)
        assertEquals("carol@example.com", member.text(R.id.group_member_contact))
        member.findViewById<View>(R.id.group_member_approve_btn).performClick()
        assertTrue(idleUntil { member.isFinishing })
        // Approval turns member row 7's status from pending to 1.
        assertEquals(1, server.rows("group_members").first { it["id"].asString == "7" }["status"].asInt)
        // A null data intent is enough; the pending list reloads on RESULT_OK and drops the
        // approved applicant.
        shadowOf(pending).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(idleUntil { rv.itemCount == 1 })
    }

    @Test
    fun ownerEditsTheGroup() {
        val a = detail("bob@example.com", "bob-pass", 1)
        a.findViewById<View>(R.id.action_btn).performClick()
        check(idleUntil { a.supportFragmentManager.fragments.any { it is DialogFragment && it.dialog != null } })
        val menu = a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        menu.dialog!!.findViewById<RecyclerView>(R.id.recycler_view).row(0).performClick()
        val edit = open(GroupEditActivity::class.java, shadowOf(a).nextStartedActivityForResult.intent)
        // The editor loads the group before it fills its fields, so typing waits for the stored
        // name.
        check(idleUntil { edit.text(R.id.create_group_name_et) == "Tokyo in spring" })
        edit.type(R.id.create_group_name_et, "Tokyo in April")
        // An empty age disables saving here as on the create form.
        edit.type(R.id.create_age_et, "")
        assertFalse(edit.findViewById<View>(R.id.group_create_group).isEnabled)
        edit.type(R.id.create_age_et, "30")
        edit.findViewById<View>(R.id.group_create_group).performClick()
        assertTrue(idleUntil { edit.isFinishing })
        // The rename is written to group 1 on the server.
        assertEquals("Tokyo in April", server.rows("groups").first { it["id"].asInt == 1 }["group_name"].asString)
    }

    @Test
    fun approvingIntoAFullGroupShowsTheError() {
        val a = detail("alice@example.com", "alice-pass", 2) // Osaka street food: 2 of 2
        // The pending applicant is added after the detail has loaded, but before the pending list
        // is opened, which loads it.
        server.list("group_members").add(server.obj("id" to "91", "group_id" to 2, "user_id" to 3, "name" to "Carol", "language" to "English",
            "status" to 0, "gender" to 1, "age" to 30, "contact1" to "carol@example.com", "is_group_owner" to false))
        a.findViewById<View>(R.id.group_handle_application).performClick()
        val pending = open(GroupMemberPendingListingActivity::class.java, shadowOf(a).nextStartedActivityForResult.intent)
        val rv = pending.findViewById<SimpleRecyclerView>(R.id.activity_group_member_pending_listing_recycler_view)
        check(idleUntil { rv.itemCount == 1 })
        rv.row(0).performClick()
        val member = open(GroupMemberDetailActivity::class.java, shadowOf(pending).nextStartedActivityForResult.intent)
        member.findViewById<View>(R.id.group_member_approve_btn).performClick()
        // The server refuses the approval, and the refusal is shown as a toast.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "the group is full" })
        // On a refusal the member screen stays open and the applicant stays pending.
        assertFalse(member.isFinishing)
        assertEquals(0, server.rows("group_members").first { it["id"].asString == "91" }["status"].asInt)
    }

    @Test
    fun allDiscussionsListAndRaiseOne() {
        val d = detail("alice@example.com", "alice-pass", 3)
        // Expanding the discussions opens the full list for a result.
        d.findViewById<View>(R.id.group_discussion_expand).performClick()
        val a = open(GroupDiscussionListingActivity::class.java, shadowOf(d).nextStartedActivityForResult.intent)
        val rv = a.findViewById<SimpleRecyclerView>(R.id.activity_group_discussion_listing_recycler_view)
        assertTrue(idleUntil { rv.itemCount == 2 })
        // Raising a discussion opens the same text input dialog used for replies.
        a.findViewById<View>(R.id.activity_group_discussion_listing_raise_question_btn).performClick()
        a.answer("Lunch at noon")
        // The list reloads to three entries after the server stores the new one.
        assertTrue(idleUntil { rv.itemCount == 3 })
        assertTrue(server.rows("group_discussions").any { it["discussion"].asString == "Lunch at noon" })
    }

    @Test
    fun allQuestionsListAndAsk() {
        val d = detail("alice@example.com", "alice-pass", 1)
        // An outsider expanding the questions gets the full list and may raise a question.
        d.findViewById<View>(R.id.group_q_and_a_expand).performClick()
        val a = open(GroupQuestionListingActivity::class.java, shadowOf(d).nextStartedActivityForResult.intent)
        val rv = a.findViewById<SimpleRecyclerView>(R.id.activity_group_question_listing_recycler_view)
        assertTrue(idleUntil { rv.itemCount == 2 })
        a.findViewById<View>(R.id.activity_group_question_listing_raise_question_btn).performClick()
        a.answer("When do we leave?")
        assertTrue(idleUntil { rv.itemCount == 3 })
        assertTrue(server.rows("group_questions").any { it["group_id"].asInt == 1 && it["question"].asString == "When do we leave?" })
    }

    @Test
    fun memberAnswersInTheListOfAllQuestions() {
        val d = detail("alice@example.com", "alice-pass", 3)
        d.findViewById<View>(R.id.group_q_and_a_expand).performClick()
        val a = open(GroupQuestionListingActivity::class.java, shadowOf(d).nextStartedActivityForResult.intent)
        val rv = a.findViewById<SimpleRecyclerView>(R.id.activity_group_question_listing_recycler_view)
        assertTrue(idleUntil { rv.itemCount == 2 })
        // For a member raising questions is hidden in the full list too.
        assertEquals(View.GONE, a.findViewById<View>(R.id.activity_group_question_listing_raise_question_btn).visibility)
        // Replying from the second question's row opens the text input dialog.
        rv.row(1).findViewById<View>(R.id.group_q_and_a_reply).performClick()
        a.answer("Yes, all day")
        // Once the answer is stored, it appears under that row.
        assertTrue(idleUntil { rv.row(1).findViewById<LinearLayout>(R.id.group_answer_layout).childCount == 1 })
        // The answer is stored against question 4, the second question of group 3.
        assertTrue(server.rows("group_answers").any { it["group_question_id"].asInt == 4 && it["answer"].asString == "Yes, all day" })
    }
}
