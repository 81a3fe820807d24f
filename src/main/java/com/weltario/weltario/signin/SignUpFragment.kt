/*
 * Runs the sign-up screen: it inflates the layout, wires the back arrow, and keeps the sign-up
 * button enabled only while the required fields are filled. It also lets the user switch between
 * email and phone registration, pick a country code from a picker dialog, tap links to the terms
 * and privacy pages, and start WeChat sign-in. The mutable signUpMode is shared state: the toggle
 * flips it, and the enable check reads it on every emission. The toggle then pushes into
 * modeChanged so that the check reruns. Activity results go to SigninViewModel, so vm must be
 * assigned in onCreateView before any result arrives.
 */
package com.weltario.weltario.signin

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.jakewharton.rxbinding2.widget.RxTextView
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.ContentActivity
import com.weltario.weltario.main.data.PhoneCodeFragment
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.hotel.cells.PhoneCodeCell
import com.weltario.weltario.utility.getHeightPixelToScreenHeight
import com.weltario.weltario.utility.setMarginBot
import com.weltario.weltario.utility.setMarginTop
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.utility.WXUtil
import com.weltario.weltario.viewModels.SigninViewModel
import com.weltario.weltario.wxapi.WXEntryActivity

import com.jaychang.srv.SimpleCell

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

class SignUpFragment: AutoDisposeFragment() {

    companion object {
        fun newInstance():SignUpFragment{
            return SignUpFragment()
        }
    }

    /**
     * Current contact method; starts as email, is read by the button-enable check and is flipped
     * by the method-change toggle.
     */
    var signUpMode = SigninActivity.EMAIL_MODE
    var otpDis: Disposable? = null
    /**
     * Assigned only in onCreateView; onActivityResult dereferences it, so a result delivered
     * before the view exists would throw UninitializedPropertyAccessException.
     */
    lateinit var vm: SigninViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the host activity, so every fragment that asks that activity for
        // SigninViewModel gets this same instance; activity!! throws if the fragment is detached.
        vm = ViewModelProviders.of(activity!!).get(SigninViewModel::class.java)
        val rootView = inflater.inflate(R.layout.fragment_signup, container, false)
        setClickableSpan(rootView)
        rootView.findViewById<ImageView>(R.id.signup_fragments_back).setOnClickListener {
            // With one or more back-stack entries the arrow pops the top one; with an empty stack,
            // as when this is the activity's first screen, it finishes the activity instead.
            if(activity?.supportFragmentManager?.backStackEntryCount!! >= 1){
                activity?.supportFragmentManager?.popBackStack()
            }else{
                activity?.finish()
            }
        }

        // true only when every input field has some text
        val inputOBsFunction = Function<Array<Any>, Boolean> { values -> values.all { it as Boolean } }
        // combineLatest emits nothing until every source has emitted once; the default value means
        // this subject never holds that back.
        val modeChanged = BehaviorSubject.createDefault(true)
        // The email, phone and country-code streams always map to true, so they can't make the
        // combined value false. Only the nickname and the two password fields can. Example:
        // nickname "a", passwords "x" and "x" give true, and the mode check below still decides.
        val obs = listOf<Observable<Boolean>>(
            RxTextView.afterTextChangeEvents(rootView.findViewById<EditText>(R.id.signup_nickname_textview)).map { it.editable().isNullOrEmpty().not() },
            RxTextView.afterTextChangeEvents(rootView.findViewById<EditText>(R.id.signup_password_textview)).map { it.editable().isNullOrEmpty().not() },
            RxTextView.afterTextChangeEvents(rootView.findViewById<EditText>(R.id.signup_password_textview2)).map { it.editable().isNullOrEmpty().not() },
            RxTextView.afterTextChangeEvents(rootView.findViewById<EditText>(R.id.signup_email_textview)).map { true },
            RxTextView.afterTextChangeEvents(rootView.findViewById<EditText>(R.id.signup_phone_textview)).map { true },
            RxTextView.afterTextChangeEvents(rootView.findViewById<TextView>(R.id.signup_country_code)).map { true },
            modeChanged
        )
        // Edits to the email, phone and country-code fields and mode switches only trigger a
        // recheck; the button is enabled when the nickname, both passwords and the current
        // mode's contact field are filled.
        Observable.combineLatest(obs, inputOBsFunction).uiThread().subscribe {
            // If signUpMode matches neither constant, the button's enabled state is left
            // unchanged.
            if (signUpMode == SigninActivity.EMAIL_MODE) {
                rootView.findViewById<Button>(R.id.signup_signup_button).isEnabled = it &&
                    !rootView.findViewById<EditText>(R.id.signup_email_textview).text.isNullOrEmpty()
            } else if (signUpMode == SigninActivity.PHONE_MODE) {
                rootView.findViewById<Button>(R.id.signup_signup_button).isEnabled = it &&
                    !rootView.findViewById<EditText>(R.id.signup_phone_textview).text.isNullOrEmpty() &&
                    !rootView.findViewById<TextView>(R.id.signup_country_code).text.isNullOrEmpty()
            }
        }
        // Setting the chosen code changes the country-code text, which fires its
        // afterTextChangeEvents stream and re-runs the enable check.
        rootView.findViewById<TextView>(R.id.signup_country_code).setOnClickListener {
            val phoneCodeFragment = PhoneCodeFragment()
            phoneCodeFragment.pickerDialogFragmentInterface = object: PickerDialogFragment.PickerDialogFragmentInterface{
                override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {}
                override fun onConfrimClick() {}
                override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
                    // Only a PhoneCodeCell click inside a PhoneCodeFragment sets the code and
                    // closes the picker; any other click leaves it open.
                    if(pickerDialogFragment is PhoneCodeFragment && cell is PhoneCodeCell){
                        rootView.findViewById<TextView>(R.id.signup_country_code).text = cell.item.code
                        pickerDialogFragment.dismiss()
                    }
                }

            }
            // requireFragmentManager throws IllegalStateException if the fragment isn't associated
            // with a fragment manager.
            phoneCodeFragment.show(requireFragmentManager())
        }
        // The two input groups swap visibility with INVISIBLE, which keeps their layout space, and
        // the label changes to name the other method.
        rootView.findViewById<TextView>(R.id.signup_method_change_textview).setOnClickListener {
            if (signUpMode == SigninActivity.EMAIL_MODE) {
                rootView.findViewById<ConstraintLayout>(R.id.signup_phone_layout).visibility = View.VISIBLE
                rootView.findViewById<EditText>(R.id.signup_email_textview).visibility = View.INVISIBLE
                rootView.findViewById<TextView>(R.id.signup_method_change_textview).setText(R.string.signup_register_with_email)
                signUpMode = SigninActivity.PHONE_MODE
            } else if (signUpMode == SigninActivity.PHONE_MODE) {
                rootView.findViewById<ConstraintLayout>(R.id.signup_phone_layout).visibility = View.INVISIBLE
                rootView.findViewById<EditText>(R.id.signup_email_textview).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.signup_method_change_textview).setText(R.string.signup_register_with_phone)
                signUpMode = SigninActivity.EMAIL_MODE
            }
            // Forces a recheck when no text changed. Example: with the email filled and the phone
            // empty, switching to phone mode disables the button.
            modeChanged.onNext(true)
        }
        rootView.findViewById<Button>(R.id.signup_signup_button).setOnClickListener(SignupButtonClickListener(this, rootView))
        rootView.findViewById<ConstraintLayout>(R.id.constraintLayout29).setOnClickListener(ConstraintClickListener(this))
        // The WeChat row is removed with GONE when WeChat isn't installed; apply returns the
        // layout, so the click listener is attached either way.
        rootView.findViewById<ConstraintLayout>(R.id.constraintLayout28).apply{
            visibility = if(WXUtil.checkIsWxInstalled(context)) View.VISIBLE else View.GONE}
            .setOnClickListener {
                val intent = Intent(activity, WXEntryActivity::class.java)
                // The result comes back through onActivityResult under WECHAT_REQUEST_CODE.
                startActivityForResult(intent, SigninActivity.WECHAT_REQUEST_CODE)
            }
        return rootView
    }

    /**
     * Concatenates four strings and makes only the terms part and the privacy part clickable, with
     * ranges derived from the lengths. Example: lengths 10, 5, 3 and 7 give a total of 25, a terms
     * span of [10,15) and a privacy span of [18,25).
     */
    private fun setClickableSpan(v:View){
        val str = context!!.getString(R.string.sign_up_accept_aggrement)
        val tnc = context!!.getString(R.string.settings_terms_and_condition)
        val and = context!!.getString(R.string.and)
        val pnc = context!!.getString(R.string.settings_privacy_and_condition)
        val spannableStr = SpannableString(str + tnc + and + pnc)
        val strCount = str.length
        val tncCount = tnc.length
        val andCount = and.length


        spannableStr.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {
                // context!! throws if the fragment is detached when the link is tapped.
                val activity = context!!
                val intent = Intent(context, ContentActivity::class.java)
                // The two spans differ only in this extra ("T" here, "P" below) and in their
                // ranges.
                intent.putExtra("content", "T")
                activity.startActivity(intent)
            }
            // Sets the link colour and underline on the span's text; the rest of the string keeps
            // the TextView's own style.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = v.context.resources.getColor(R.color.color_clickable_span)
                ds.isUnderlineText = true
            }
        }, strCount, strCount + tncCount, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        spannableStr.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {
                val activity = context!!
                val intent = Intent(context, ContentActivity::class.java)
                intent.putExtra("content", "P")
                activity.startActivity(intent)
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.color = v.context.resources.getColor(R.color.color_clickable_span)
                ds.isUnderlineText = true
            }
        }, strCount + tncCount + andCount, spannableStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        v.findViewById<TextView>(R.id.signUpTNCtv).run{
            text = spannableStr
            // ClickableSpan receives taps only when a LinkMovementMethod is set; the transparent
            // highlight stops the tapped range from being tinted.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
    }

    /**
     * Sets top or bottom margins from getHeightPixelToScreenHeight with fixed factors; the title,
     * email field and line3 share 4.7, the nickname and both password fields share 1.5, and the
     * button and both bottom rows share 3.3.
     */
    private fun initViewSize(v:View){
        v.findViewById<TextView>(R.id.title).setMarginTop(v.getHeightPixelToScreenHeight(4.7f))
        v.findViewById<EditText>(R.id.signup_email_textview).setMarginTop(v.getHeightPixelToScreenHeight(4.7f))
        v.findViewById<TextView>(R.id.line3).setMarginTop(v.getHeightPixelToScreenHeight(4.7f))
        v.findViewById<EditText>(R.id.signup_nickname_textview).setMarginTop(v.getHeightPixelToScreenHeight(1.5f))
        v.findViewById<EditText>(R.id.signup_password_textview).setMarginTop(v.getHeightPixelToScreenHeight(1.5f))
        v.findViewById<EditText>(R.id.signup_password_textview2).setMarginTop(v.getHeightPixelToScreenHeight(1.5f))
        v.findViewById<Button>(R.id.signup_signup_button).setMarginBot(v.getHeightPixelToScreenHeight(3.3f))
        v.findViewById<TextView>(R.id.textView146).setMarginBot(v.getHeightPixelToScreenHeight(13.8f))
        v.findViewById<ConstraintLayout>(R.id.constraintLayout29).setMarginTop(v.getHeightPixelToScreenHeight(3.3f))
        v.findViewById<ConstraintLayout>(R.id.constraintLayout28).setMarginTop(v.getHeightPixelToScreenHeight(3.3f))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every request code is forwarded to the view model before super runs, so WeChat results
        // and any other results all reach onSigninResult.
        vm.onSigninResult(this, requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
