/*
 * Drives the sign-in flows end to end under Robolectric. Each test builds the real activities,
 * types and clicks in their views, and lets queued work run through idleUntil. It then checks the
 * toasts, which activity or fragment comes next, and the account that the test server links to the
 * stored token. The helpers fetch the current fragment's view afresh each time, because the
 * sign-in screen swaps fragments in one container as the flow moves on. Codes are read back from
 * the server's otps rows, and the third-party logins are answered with the results that their SDKs
 * would deliver.
 */
package com.weltario.weltario

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.internal.FacebookInitProvider
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.activities.ContentActivity
import com.weltario.weltario.main.activities.QRCodeActivity
import com.weltario.weltario.main.activities.SettingActivity
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.signin.ForgetPasswordFragment
import com.weltario.weltario.signin.OTPFragment
import com.weltario.weltario.signin.ResetFragment
import com.weltario.weltario.signin.SigninActivity
import com.weltario.weltario.tutorial.MainTutorialActivity
import com.weltario.weltario.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The tutorial, the sign-in screens, OTPs, the contents pages and logging out. */
class SignInJobsTest : AppTest() {

    /**
     * setup() takes the activity through create, start, resume and visible. The idleUntil call has
     * a condition that is never true, so it can't stop early and runs out its whole limit, letting
     * the first fragment finish loading before a test touches it.
     */
    private fun openSignIn(): SigninActivity =
        Robolectric.buildActivity(SigninActivity::class.java).setup().get().also { idleUntil(5) { false } }

    /** The view of the sign-in screen's current fragment. */
    private fun SigninActivity.screen(): View = supportFragmentManager.findFragmentById(R.id.signin_fragmentcontainer)!!.requireView()

    /**
     * Goes through TextView, so this works for EditText fields too. Each call fires the field's
     * text watchers, which decide whether buttons turn on; tests set a field again to move a
     * button between states.
     */
    private fun View.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /**
     * Maps the token that SelfUserRepository now holds through server.tokens to the server's
     * record of that account. Either !! throws if no token is stored or the server doesn't know
     * it, which fails the test.
     */
    private fun signedInUser(): JsonObject = server.user(server.tokens[SelfUserRepository.getToken()!!])!!

    /**
     * first throws if no code was ever sent to that address. The resend test expects this to
     * return the new code after a resend, so it needs the newest code to be the first matching
     * row.
     */
    private fun sentOtp(to: String) = server.rows("otps").first { it["to"].asString == to }["otp"].asString

    /**
     * The code must have at least five characters, one per box, or otp[i] throws. Extra characters
     * are ignored.
     */
    private fun enterOtp(signin: SigninActivity, otp: String) {
        // The digit at index i goes to the i-th id here, so this list order, not the ids' names,
        // sets which box gets which digit.
        val otpIds = listOf(R.id.editText7, R.id.editText9, R.id.editText6, R.id.editText8, R.id.editText10)
        otpIds.forEachIndexed { i, id -> signin.screen().type(id, otp[i].toString()) }
        // Lets the fragment react to the last digit before the button is checked; the assertion
        // then fails if five digits were not enough to enable it.
        idleUntil(5) { false }
        signin.screen().findViewById<Button>(R.id.otp_fragment_otp_enter_button).apply { assertTrue(isEnabled) }.performClick()
    }

    /**
     * Tests compare the type of this fragment with OTPFragment, ResetFragment or
     * ForgetPasswordFragment to see which step of the flow is showing.
     */
    private fun current(signin: SigninActivity) = signin.supportFragmentManager.findFragmentById(R.id.signin_fragmentcontainer)

    @Test
    fun firstRunTutorialAsksForTheTermsThenOpensSignIn() {
        // The main activity's next started intent is reused, so the tutorial is started the way
        // the app started it on first run.
        val main = startApp()
        val tutorial = Robolectric.buildActivity(MainTutorialActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Index 2 is the last page here, where the enter button and terms box live; false skips
        // the scroll animation.
        tutorial.findViewById<ViewPager>(R.id.maintutorial_viewpager).setCurrentItem(2, false)
        idleUntil(5) { false }
        val enter = tutorial.findViewById<View>(R.id.main_tutorial_page_4_enter_button)
        enter.performClick()
        // Without the terms ticked, enter only shows this toast and starts nothing.
        assertEquals(tutorial.getString(R.string.please_agree_tnc_first), ShadowToast.getTextOfLatestToast())
        tutorial.findViewById<View>(R.id.main_tutorial_page_4_tnc).performClick()
        enter.performClick()
        assertEquals(SigninActivity::class.java.name, shadowOf(tutorial).nextStartedActivity.component!!.className)
        assertTrue(tutorial.isFinishing)
        // With the flag cleared, the next start won't route through the tutorial again.
        assertFalse(WeltarioPreferenceManager.shouldShouldMainTutor())
    }

    @Test
    fun signInWithEmailAndPassword() {
        val signin = openSignIn()
        // Held across both typing steps because the same fragment stays showing; the button turns
        // on only when both email and password are filled.
        val button = signin.screen().findViewById<Button>(R.id.signin_signin_button)
        signin.screen().type(R.id.signin_email_edit_text, "alice@example.com")
        assertFalse(button.isEnabled)
        signin.screen().type(R.id.signin_password_edittext, "alice-pass")
        assertTrue(button.isEnabled)
        button.performClick()
        assertTrue(idleUntil { signin.isFinishing })
        assertEquals("Alice", signedInUser()["name"].asString)
    }

    @Test
    fun phoneModeSignsInWithTheDialCodeBeforeTheNumber() {
        val signin = openSignIn()
        val v = signin.screen()
        val button = v.findViewById<Button>(R.id.signin_signin_button)
        // The password is typed in email mode and survives the switch to phone mode, so the field
        // is shared by both modes.
        v.type(R.id.signin_password_edittext, "carol-pass")
        v.findViewById<View>(R.id.signin_fragment_signin_method_textview).performClick()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.signin_phone_layout).visibility)
        v.type(R.id.signin_phone_edittext, "91234567")
        // A number alone is not enough; the country code is also required before sign-in is
        // allowed.
        assertFalse(button.isEnabled)
        v.type(R.id.signin_country_code, "852")
        assertTrue(button.isEnabled)
        button.performClick()
        // The account found below is the one the server matched from the combined code and number.
        assertTrue(idleUntil { signin.isFinishing })
        assertEquals("Carol", signedInUser()["name"].asString)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        val signin = openSignIn()
        signin.screen().type(R.id.signin_email_edit_text, "bob@example.com")
        signin.screen().type(R.id.signin_password_edittext, "not-bobs")
        signin.screen().findViewById<Button>(R.id.signin_signin_button).performClick()
        // Waits for any toast first, then checks that it is the server's own wording and not a
        // local message.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("wrong email, phone or password", ShadowToast.getTextOfLatestToast())
        assertFalse(signin.isFinishing)
    }

    /** Facebook's part is played here: its login screen answers a cancel, then a token, in the result that its SDK reads. */
    @Test
    fun facebookLoginSignsInTheAccountOfTheToken() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java) // as Android does at the app's start, from the manifest
        val signin = openSignIn()
        // The first tap is answered with a cancel that carries no data, which the SDK reports as
        // the "cancel" toast while sign-in stays open.
        signin.screen().findViewById<View>(R.id.constraintLayout29).performClick()
        shadowOf(signin).receiveResult(shadowOf(signin).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "cancel" })
        assertFalse(signin.isFinishing)
        signin.screen().findViewById<View>(R.id.constraintLayout29).performClick()
        val asked = shadowOf(signin).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, asked.intent.component!!.className)
        // The login request travels in a bundle under this key; it is needed because the SDK
        // builds its result from the same request.
        val request = asked.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        // The user id "fb-2001" is the one the test server has on the account that is expected to
        // sign in.
        val token = AccessToken("fb-token-erin", "YOUR_FACEBOOK_APP_ID", "fb-2001", listOf("public_profile"),
            null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // LoginClient.Result.createTokenResult is not public, so it is reached by reflection. The
        // null receiver means it is called as a static method here.
        val result = Class.forName("com.facebook.login.LoginClient\$Result").getDeclaredMethod("createTokenResult", request.javaClass,
            AccessToken::class.java).apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        // The result goes under the extra key the SDK reads back. The app then hands the token to
        // the server, and the activity finishes once that sign-in succeeds.
        shadowOf(signin).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        assertTrue(idleUntil { signin.isFinishing })
        val user = signedInUser()
        assertEquals("Erin", user["name"].asString)
        assertEquals("fb-2001", user["facebook"].asJsonObject["id"].asString)
    }

    /** WeChat's part is played here: it answers WXEntryActivity with an authorization code. */
    @Test
    fun weChatLoginSignsInTheAccountOfTheCode() {
        val signin = openSignIn()
        // WeChat isn't installed here, so the sign-in screen hides its row.
        assertEquals(View.GONE, signin.screen().findViewById<View>(R.id.constraintLayout28).visibility)
        // Building the activity with an intent from the sign-in screen mirrors how WeChat's
        // callback would open it while sign-in is underway.
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java, Intent(signin, WXEntryActivity::class.java)).setup().get()
        // onResp is called directly with what the WeChat SDK would pass after the user approves.
        // The server swaps the code for an account.
        wx.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-gina" })
        // The entry activity reports success through RESULT_OK instead of finishing the sign-in
        // screen itself.
        assertTrue(idleUntil { shadowOf(wx).resultCode == Activity.RESULT_OK })
        val user = signedInUser()
        assertEquals("Gina", user["name"].asString)
        assertEquals("wx-open-3001", user["wechat"].asJsonObject["id"].asString)
    }

    @Test
    fun weChatCodeThatTheServerRefusesShowsItsMessageAndGivesNoResult() {
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        wx.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-unknown" })
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("wechat refused the sign-in", ShadowToast.getTextOfLatestToast())
        // RESULT_CANCELED is also the default result of an activity that never set one, so this
        // shows that no OK result was set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wx).resultCode)
    }

    /**
     * Both registration tests pass the same password as the first password, so pw2 alone decides
     * whether the two fields match.
     */
    private fun askToRegister(signin: SigninActivity, email: String, pw2: String) {
        signin.screen().findViewById<View>(R.id.signin_fragment_registernow_textview).performClick()
        idleUntil(5) { false }
        // Fetched again because tapping register replaced the fragment; the earlier view belongs
        // to the sign-in fragment.
        val v = signin.screen()
        v.type(R.id.signup_nickname_textview, "Ivy")
        v.type(R.id.signup_password_textview, "ivy-pass")
        v.type(R.id.signup_password_textview2, pw2)
        idleUntil(5) { false }
        v.type(R.id.signup_email_textview, email) // the contact last: the button must still come on
        idleUntil(5) { false }
        // The button is expected on even when the passwords differ, so the mismatch is caught only
        // on the click.
        v.findViewById<Button>(R.id.signup_signup_button).apply { assertTrue(isEnabled) }.performClick()
    }

    @Test
    fun registerByEmailWithTheCodeSent() {
        val signin = openSignIn()
        askToRegister(signin, "ivy@example.com", "ivy-pass")
        assertTrue(idleUntil { current(signin) is OTPFragment })
        // The code screen shows the address the code was sent to.
        assertEquals("ivy@example.com", signin.screen().findViewById<TextView>(R.id.otp_fragment_email_textview).text.toString())
        enterOtp(signin, sentOtp("ivy@example.com"))
        assertTrue(idleUntil { signin.isFinishing })
        assertEquals(signin.getString(R.string.sign_up_success), ShadowToast.getTextOfLatestToast())
        assertEquals("Ivy", signedInUser()["name"].asString)
        assertEquals("ivy@example.com", signedInUser()["email"].asString)
    }

    @Test
    fun registerWithMismatchedPasswordsSendsNoCode() {
        val signin = openSignIn()
        askToRegister(signin, "jay@example.com", "other-pass")
        idleUntil(5) { false }
        assertEquals(signin.getString(R.string.passwords_not_match), ShadowToast.getTextOfLatestToast())
        // No otps row for the address shows the check stopped the flow before any request for a
        // code.
        assertTrue(server.list("otps").none { it.asJsonObject["to"].asString == "jay@example.com" })
    }

    @Test
    fun resendSendsANewCodeAndTheOldOneNoLongerWorks() {
        val signin = openSignIn()
        askToRegister(signin, "kim@example.com", "ivy-pass")
        assertTrue(idleUntil { current(signin) is OTPFragment })
        val first = sentOtp("kim@example.com")
        signin.screen().findViewById<View>(R.id.otp_fragment_resend_textview).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == signin.getString(R.string.otp_sent) })
        // After a resend, the server holds a different code for the same address.
        assertNotEquals(first, sentOtp("kim@example.com"))
        // The first code is entered after the resend, and the server must reject it as no longer
        // valid.
        enterOtp(signin, first)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "wrong or expired code" })
        assertFalse(signin.isFinishing)
    }

    @Test
    fun forgottenPasswordIsResetAfterTheEmailedCode() {
        val signin = openSignIn()
        signin.screen().findViewById<View>(R.id.signin_fragment_forgetpassword_textview).performClick()
        idleUntil(5) { false }
        val next = signin.screen().findViewById<Button>(R.id.fragment_forgetpw_nextstep)
        // An address without a dot in its domain part keeps the next button off, and a full
        // address turns it on.
        signin.screen().type(R.id.forget_password_email_edittext, "dora@example")
        assertFalse(next.isEnabled)
        signin.screen().type(R.id.forget_password_email_edittext, "dora@example.com")
        assertTrue(next.isEnabled)
        next.performClick()
        assertTrue(idleUntil { current(signin) is OTPFragment })
        enterOtp(signin, sentOtp("dora@example.com"))
        assertTrue(idleUntil { current(signin) is ResetFragment })
        val reset = signin.screen().findViewById<Button>(R.id.fragment_reset_pw_reset_button)
        signin.screen().type(R.id.fragment_resetPW_newPW_editText, "dora-new")
        // The confirmation differs by one character, so reset must stay off until it matches
        // exactly.
        signin.screen().type(R.id.fragment_resetPW_confirm_pw_editText, "dora-ne")
        idleUntil(5) { false }
        assertFalse(reset.isEnabled)
        signin.screen().type(R.id.fragment_resetPW_confirm_pw_editText, "dora-new")
        idleUntil(5) { false }
        assertTrue(reset.isEnabled)
        reset.performClick()
        assertTrue(idleUntil { signin.isFinishing })
        assertEquals(signin.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast())
        // The server now holds the new password for the account that the reset signed in.
        assertEquals("dora-new", signedInUser()["password"].asString)
    }

    @Test
    fun forgottenPasswordInPhoneModeLogsInWithTheCodeSentToTheNumber() {
        val signin = openSignIn()
        // Switching to phone mode on the sign-in screen carries over, so the forgot-password
        // screen takes a phone number.
        signin.screen().findViewById<View>(R.id.signin_fragment_signin_method_textview).performClick()
        signin.screen().findViewById<View>(R.id.signin_fragment_forgetpassword_textview).performClick()
        idleUntil(5) { false }
        val next = signin.screen().findViewById<Button>(R.id.fragment_forgetpw_nextstep)
        signin.screen().type(R.id.forget_password_phone_edittext, "13800138000")
        assertFalse(next.isEnabled)
        signin.screen().type(R.id.forget_password_country_code, "86")
        assertTrue(next.isEnabled)
        next.performClick()
        assertTrue(idleUntil { current(signin) is OTPFragment })
        // The screen shows the code with a plus sign, but the server records the number without
        // it, as the next lookup shows.
        assertEquals("+8613800138000", signin.screen().findViewById<TextView>(R.id.otp_fragment_email_textview).text.toString())
        enterOtp(signin, sentOtp("8613800138000"))
        assertTrue(idleUntil { current(signin) is ResetFragment })
        // After the code, the reset screen opens with the account already signed in through the
        // phone number.
        assertEquals("Dora", signedInUser()["name"].asString)
    }

    @Test
    fun forgottenPasswordOfAnUnknownEmailIsRefused() {
        val signin = openSignIn()
        signin.screen().findViewById<View>(R.id.signin_fragment_forgetpassword_textview).performClick()
        idleUntil(5) { false }
        signin.screen().type(R.id.forget_password_email_edittext, "nobody@example.com")
        signin.screen().findViewById<Button>(R.id.fragment_forgetpw_nextstep).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "no account with this email or phone" })
        // The flow stays on the email step; no code screen is shown.
        assertTrue(current(signin) is ForgetPasswordFragment)
    }

    @Test
    fun termsAndPrivacyLinksShowTheirPages() {
        val signin = openSignIn()
        val tnc = signin.screen().findViewById<TextView>(R.id.signInTNCtv)
        // The first span must open the terms and the second the privacy page, matching the
        // expected texts in order.
        val links = (tnc.text as Spanned).getSpans(0, tnc.text.length, ClickableSpan::class.java)
        listOf("Use the app lawfully.", "We keep your email or phone").forEachIndexed { i, expected ->
            links[i].onClick(tnc)
            val page = Robolectric.buildActivity(ContentActivity::class.java, shadowOf(signin).nextStartedActivity).setup().get()
            val text = page.findViewById<TextView>(R.id.activity_content_content)
            // The page loads its text asynchronously, so this waits for the expected words to
            // appear.
            assertTrue(idleUntil { text.text.contains(expected) })
        }
    }

    @Test
    fun hotelGuestButtonOpensTheQrScanner() {
        val signin = openSignIn()
        signin.screen().findViewById<View>(R.id.hotel_login).performClick()
        assertEquals(QRCodeActivity::class.java.name, shadowOf(signin).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutTurnsPushOffAndContinuesAsAVisitor() {
        signIn("alice@example.com", "alice-pass")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Lets the settings screen load the signed-in state, which shows the logout row.
        idleUntil(5) { false }
        val logout = settings.findViewById<View>(R.id.logout)
        assertEquals(View.VISIBLE, logout.visibility)
        logout.performClick()
        assertTrue(idleUntil { settings.isFinishing })
        assertEquals(settings.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast())
        // After logout, the stored token belongs to a visitor account, so the app keeps a session
        // and doesn't drop to no user.
        assertEquals("visitor", signedInUser()["type"].asString)
        // The same view is checked after finishing: the logout row is hidden once the session is a
        // visitor one.
        assertEquals(View.GONE, logout.visibility)
        // toString on a Gson element gives its JSON text, so "1" matches only a numeric user id,
        // not the string "1". enable_push is compared as a string.
        assertTrue(server.list("push_devices").any { it.asJsonObject["token_userid"].toString() == "1" && it.asJsonObject["enable_push"].asString == "0" })
    }
}
