/*
 * Builds the sign-in screen and sends the user's credentials to the activity-scoped
 * SigninViewModel. The user can switch between email and phone modes, and signInMode records which
 * one is active. Every text watcher and the mode toggle re-run checkInput, so the sign-in button
 * is enabled only when the current mode's fields are filled. A sign-in request is wrapped for
 * loading and error display, tied to the fragment's scopeProvider, and finishes the activity on
 * success. Taps on the vm.checkFbProfile row and the WXEntryActivity row start other sign-in
 * flows, and onActivityResult hands every activity result back to the same view model.
 */
package com.weltario.weltario.signin

import android.app.Activity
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

import com.facebook.CallbackManager
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaychang.srv.SimpleCell
import com.uber.autodispose.AutoDispose
import com.weltario.weltario.R
import com.weltario.weltario.hotel.cells.PhoneCodeCell
import com.weltario.weltario.main.data.PhoneCodeFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.main.activities.ContentActivity
import com.weltario.weltario.main.activities.QRCodeActivity
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.utility.getHeightPixelToScreenHeight
import com.weltario.weltario.utility.setMarginBot
import com.weltario.weltario.utility.setMarginTop
import com.weltario.weltario.utility.signinHelperAddNextFragment
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.utility.WXUtil
import com.weltario.weltario.viewModels.SigninViewModel
import com.weltario.weltario.wxapi.WXEntryActivity

class SignInFragment : AutoDisposeFragment(){

    /**
     * Assigned in onCreateView from the activity's ViewModelProvider, so this fragment shares one
     * instance with its host activity and any sibling fragment that asks the same way.
     * onActivityResult reads it, so it depends on onCreateView having run first.
     */
    lateinit var vm : SigninViewModel

    val callbackManager by lazy {
        CallbackManager.Factory.create()
    }

    /**
     * Starts in email mode. Only the method toggle changes it, and checkInput, the sign-in click
     * and the forget-password click all branch on it.
     */
    var signInMode = SigninActivity.EMAIL_MODE

    companion object {
        fun newInstance(): SignInFragment {
            return SignInFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_sign_in, container, false)
        // activity!! throws if the fragment is not attached when its view is built.
        vm = ViewModelProviders.of(activity!!).get(SigninViewModel::class.java)

        rootView.findViewById<ImageView>(R.id.signin_fragments_back).setOnClickListener {
            // Pops one entry when this fragment sits on the back stack; otherwise this is the
            // first screen, so the whole activity closes.
            if(activity!!.supportFragmentManager.backStackEntryCount >= 1){
                activity?.supportFragmentManager?.popBackStack()
            }else{
                activity?.finish()
            }
        }

        val etEmail = rootView.findViewById<EditText>(R.id.signin_email_edit_text)
        val etPW = rootView.findViewById<EditText>(R.id.signin_password_edittext)

        // Each of the four watchers runs checkInput after every text change. The button state
        // therefore tracks the fields of whichever mode is current, even when a field for the
        // other mode is edited.
        RxTextView
                .afterTextChangeEvents(rootView.findViewById(R.id.signin_email_edit_text))
                .subscribe {
                    checkInput(rootView)
                }

        RxTextView
                .afterTextChangeEvents(rootView.findViewById(R.id.signin_password_edittext))
                .subscribe {
                    checkInput(rootView)
                }
        RxTextView
                .afterTextChangeEvents(rootView.findViewById(R.id.signin_country_code))
                .subscribe {
                    checkInput(rootView)
                }
        RxTextView
                .afterTextChangeEvents(rootView.findViewById(R.id.signin_phone_edittext))
                .subscribe {
                    checkInput(rootView)
                }

        rootView.findViewById<Button>(R.id.signin_signin_button).setOnClickListener {

            // Picks the request by mode. Any mode value other than the two known ones returns from
            // the listener without sending anything.
            val request = if (this.signInMode == SigninActivity.EMAIL_MODE) {

                vm.signInEmail(etEmail.text.toString(), etPW.text.toString())

            }else if (this.signInMode == SigninActivity.PHONE_MODE){

                val countryCode : String = rootView.findViewById<TextView>(R.id.signin_country_code).text.toString()
                val phoneNumber : String = rootView.findViewById<EditText>(R.id.signin_phone_edittext).text.toString()

                // The number sent is the dial code followed directly by the local digits, as in
                // the forget-password screen, e.g. "852" and "91234567" give "85291234567".
                vm.signInPhone(countryCode + phoneNumber, etPW.text.toString())

            } else return@setOnClickListener
            // The request goes through the project's uiThread, showBlockLoading and showError
            // wrappers with the button's context. AutoDispose ties the subscription to
            // scopeProvider, and only a successful result closes the activity.
            request.uiThread()
                    .showBlockLoading(it.context)
                    .showError(it.context)
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribeSuccess {
                        activity?.finish()
                    }
        }


        rootView.findViewById<TextView>(R.id.signin_fragment_forgetpassword_textview).setOnClickListener {
            // Passes the FROM value that matches the current mode, so the forget-password screen
            // opens for the same channel the user was signing in with.
            signinHelperAddNextFragment(context, ForgetPasswordFragment.newInstance(if(signInMode==SigninActivity.EMAIL_MODE)SigninActivity.Companion.FROM.FORGET_PASSWORD_EMAIL else SigninActivity.Companion.FROM.FORGET_PASSWORD_PHONE),this)
        }
        rootView.findViewById<TextView>(R.id.signin_fragment_registernow_textview).setOnClickListener {
            signinHelperAddNextFragment(context, SignUpFragment.newInstance(),this)
        }

        rootView.findViewById<Button>(R.id.hotel_login).setOnClickListener {
            startActivity(Intent(it.context,QRCodeActivity::class.java))
        }

        rootView.findViewById<TextView>(R.id.signin_country_code).setOnClickListener {
            // Opens a picker of phone codes. Only onCellClick acts; the confirm callbacks are left
            // empty.
            val phoneCodeFragment = PhoneCodeFragment()
            phoneCodeFragment.pickerDialogFragmentInterface = object: PickerDialogFragment.PickerDialogFragmentInterface{
                override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {}
                override fun onConfrimClick() {}
                override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
                    // Writing the code into the country code view fires that view's
                    // afterTextChange watcher, so checkInput re-runs without an explicit call
                    // here. The type checks keep other picker or cell types from being cast.
                    if(pickerDialogFragment is PhoneCodeFragment && cell is PhoneCodeCell){
                        (rootView.findViewById<TextView>(R.id.signin_country_code)).text = cell.item.code
                        pickerDialogFragment.dismiss()
                    }
                }
            }
            phoneCodeFragment.show(requireFragmentManager())
        }

        // Swaps the phone block and the email field. INVISIBLE keeps the hidden view's layout
        // space, so the shared password field does not move. The label is set to name the other
        // method, the one a further tap will switch to.
        rootView.findViewById<TextView>(R.id.signin_fragment_signin_method_textview).setOnClickListener {
            if(signInMode == SigninActivity.EMAIL_MODE){
                rootView.findViewById<ConstraintLayout>(R.id.signin_phone_layout).visibility = View.VISIBLE
                rootView.findViewById<EditText>(R.id.signin_email_edit_text).visibility = View.INVISIBLE

                rootView.findViewById<TextView>(R.id.signin_fragment_signin_method_textview).setText(R.string.signin_by_email)

                signInMode = SigninActivity.PHONE_MODE
            }else if(signInMode == SigninActivity.PHONE_MODE){
                rootView.findViewById<ConstraintLayout>(R.id.signin_phone_layout).visibility = View.INVISIBLE
                rootView.findViewById<EditText>(R.id.signin_email_edit_text).visibility = View.VISIBLE

                rootView.findViewById<TextView>(R.id.signin_fragment_signin_method_textview).setText(R.string.signin_by_phone)
                signInMode = SigninActivity.EMAIL_MODE
            }
            // Needed because toggling changes no text, so no watcher fires and the button would
            // keep the previous mode's enabled state.
            checkInput(rootView)
        }

        rootView.findViewById<ConstraintLayout>(R.id.constraintLayout29).setOnClickListener {
            vm.checkFbProfile(this)
        }

        // The row is shown only when WXUtil.checkIsWxInstalled returns true; GONE removes its
        // space entirely. A tap starts WXEntryActivity for a result under WECHAT_REQUEST_CODE,
        // which comes back through onActivityResult.
        rootView.findViewById<ConstraintLayout>(R.id.constraintLayout28).let {
            it.visibility =
                    if (WXUtil.checkIsWxInstalled(it.context)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            it.setOnClickListener {
                startActivityForResult(Intent(activity, WXEntryActivity::class.java), SigninActivity.WECHAT_REQUEST_CODE)
            }
        }

        setClickableSpan(rootView)
        return rootView
    }

    /**
     * Email mode needs a non-empty password and email; phone mode needs a non-empty password,
     * phone number and country code. Any other mode always disables the button. For example, in
     * phone mode with "91234567" and a password but no country code, the button stays disabled.
     * Whitespace counts as non-empty because only isNotEmpty is checked.
     */
    private fun checkInput(rootView: View){
        if(signInMode==SigninActivity.EMAIL_MODE){
            if(rootView.findViewById<EditText>(R.id.signin_password_edittext).text.isNotEmpty() && rootView.findViewById<EditText>(R.id.signin_email_edit_text).text.isNotEmpty()){
                (rootView.findViewById<Button>(R.id.signin_signin_button)).isEnabled = true
            }else{
                (rootView.findViewById<Button>(R.id.signin_signin_button)).isEnabled=false
            }
        }else if(signInMode==SigninActivity.PHONE_MODE){
            if(rootView.findViewById<EditText>(R.id.signin_password_edittext).text.isNotEmpty() && rootView.findViewById<EditText>(R.id.signin_phone_edittext).text.isNotEmpty() && rootView.findViewById<TextView>(R.id.signin_country_code).text.isNotEmpty()){
                (rootView.findViewById<Button>(R.id.signin_signin_button)).isEnabled = true
            }else{
                (rootView.findViewById<Button>(R.id.signin_signin_button)).isEnabled=false
            }
        }else{
            (rootView.findViewById<Button>(R.id.signin_signin_button)).isEnabled=false
        }
    }

    /**
     * Joins five strings into one and makes two clickable ranges whose offsets come from the
     * string lengths, so the concatenation order must match the offset sums. With lengths 10, 7,
     * 3, 9, the first span covers 10 to 17 and the second covers 20 to 29. Each span opens
     * ContentActivity with the extra "content" set to "T" or "P", and draws itself underlined in
     * color_clickable_span.
     */
    private fun setClickableSpan(rootView: View){
        val aggrement = getContext()!!.getString(R.string.sign_up_accept_aggrement)
        val tnc = getContext()!!.getString(R.string.settings_terms_and_condition)
        val and = getContext()!!.getString(R.string.and)
        val pnp = getContext()!!.getString(R.string.settings_privacy_and_condition)
        val agreementAddOn = rootView.context.getString(R.string.terms_ending)

        val ss = SpannableString(aggrement + tnc + and + pnp + agreementAddOn)

        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context!!.startActivity(Intent(context, ContentActivity::class.java)
                        .putExtra("content", "T"))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = rootView.context.resources.getColor(R.color.color_clickable_span)
                ds.isUnderlineText = true
            }
        }, aggrement.length, aggrement.length + tnc.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context!!.startActivity(Intent(context, ContentActivity::class.java)
                        .putExtra("content", "P"))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = rootView.context.resources.getColor(R.color.color_clickable_span)
                ds.isUnderlineText = true
            }
        }, aggrement.length + tnc.length + and.length, aggrement.length + tnc.length + and.length + pnp.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        rootView.findViewById<TextView>(R.id.signInTNCtv).apply {
            text = ss
            // LinkMovementMethod is what routes touches to the ClickableSpans; without it, taps on
            // the text do nothing. The transparent highlight stops a colored box from appearing on
            // press.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
    }

    /**
     * Sets top or bottom margins on a fixed set of views from getHeightPixelToScreenHeight, using
     * 4.7, 3.3 or 13.8 as arguments (47/10, 33/10 and 138/10). Each margin therefore scales with
     * the value that helper returns for the view rather than being fixed in the layout.
     */
    private fun initViewSize(v:View){
        v.findViewById<TextView>(R.id.textView145).let{
            it.setMarginTop(v.getHeightPixelToScreenHeight(47f.div(10f)))
        }
        v.findViewById<TextView>(R.id.line1).let{
            it.setMarginTop(v.getHeightPixelToScreenHeight(47f.div(10f)))
        }
        v.findViewById<EditText>(R.id.signin_email_edit_text).let{
            it.setMarginTop(v.getHeightPixelToScreenHeight(47f.div(10f)))
        }
        v.findViewById<EditText>(R.id.signin_password_edittext).let{
            it.setMarginTop(v.getHeightPixelToScreenHeight(33f.div(10f)))
        }
        v.findViewById<Button>(R.id.hotel_login).let{
            it.setMarginBot(v.getHeightPixelToScreenHeight(33f.div(10f)))
        }
        v.findViewById<TextView>(R.id.textView146b).let{
            it.setMarginBot(v.getHeightPixelToScreenHeight(33f.div(10f)))
        }
        v.findViewById<Button>(R.id.signin_signin_button).let{
            it.setMarginBot(v.getHeightPixelToScreenHeight(33f.div(10f)))
        }
        v.findViewById<TextView>(R.id.textView146).let{
            it.setMarginBot(v.getHeightPixelToScreenHeight(138f.div(10f)))
        }

        v.findViewById<ConstraintLayout>(R.id.constraintLayout29).let{
            it.setMarginTop(v.getHeightPixelToScreenHeight(33f.div(10f)))
        }
        v.findViewById<ConstraintLayout>(R.id.constraintLayout28).let{
            it.setMarginTop(v.getHeightPixelToScreenHeight(33f.div(10f)))
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every request code is forwarded, including WECHAT_REQUEST_CODE, and the view model
        // decides how to handle each one. This is called before super.
        vm.onSigninResult(this, requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

}
