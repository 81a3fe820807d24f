/*
 * Lets a user request a password-reset one-time code either by email or by phone number. The
 * origin passed to newInstance is read in onCreate to choose the mode, and onCreateView then shows
 * either the email field or the phone layout. Every text change in the three inputs reruns
 * checkInput, which enables the next-step button only when the active mode's input is acceptable.
 * Pressing the button asks the activity-scoped SigninViewModel to send the code and, on success,
 * adds an OTPFragment carrying the same origin. Tapping the country-code field opens a picker that
 * writes the chosen code back into that field.
 */
package com.weltario.weltario.signin

import android.os.Bundle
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
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.hotel.cells.PhoneCodeCell
import com.weltario.weltario.main.data.PhoneCodeFragment
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.signin.SigninActivity.Companion.EMAIL_MODE
import com.weltario.weltario.signin.SigninActivity.Companion.FROM
import com.weltario.weltario.signin.SigninActivity.Companion.ORIGIN_TAG
import com.weltario.weltario.signin.SigninActivity.Companion.PHONE_MODE
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.getHeightPixelToScreenHeight
import com.weltario.weltario.utility.setMarginBot
import com.weltario.weltario.utility.setMarginTop
import com.weltario.weltario.utility.signinHelperAddNextFragment
import com.weltario.weltario.viewModels.SigninViewModel

import com.uber.autodispose.AutoDispose

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class ForgetPasswordFragment : AutoDisposeFragment() {
    /**
     * Filled from the arguments in onCreate; being lateinit, it must not be read before onCreate
     * has run.
     */
    private lateinit var from: FROM
    lateinit var vm: SigninViewModel
    /**
     * Stays EMAIL_MODE for any origin other than the two forget-password values, so the email
     * layout is the fallback.
     */
    private var mode: Int = EMAIL_MODE
    /**
     * Holds the latest code request so that a repeated tap can dispose the previous one before
     * starting another.
     */
    private var otpDis: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the fragment to be built through newInstance; without arguments or the
        // ORIGIN_TAG entry this line throws.
        from = arguments!!.getSerializable(ORIGIN_TAG) as FROM
        when (from) {
            FROM.FORGET_PASSWORD_EMAIL -> {
                mode = EMAIL_MODE
            }
            FROM.FORGET_PASSWORD_PHONE->{
                mode = PHONE_MODE
            }
            else -> {

            }
        }

    }


    companion object{
        /**
         * Stores the origin under ORIGIN_TAG, the key that onCreate reads back.
         */
        fun newInstance(from: FROM): ForgetPasswordFragment{
            var fragment = ForgetPasswordFragment()
            var bundle = Bundle()
            bundle.putSerializable(ORIGIN_TAG,from)
            fragment.arguments = bundle
            return fragment

        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Obtained from the activity rather than the fragment, so every fragment that asks the
        // same activity receives the same instance.
        vm = ViewModelProviders.of(activity!!).get(SigninViewModel::class.java)
        val rootView = inflater.inflate(R.layout.fragment_forget_password, container, false)

        // set cancel button
        val cancelButton = rootView.findViewById<ImageView>(R.id.back)
        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Removes this fragment and then pops the back stack, returning to whatever screen
                // sits beneath it.
                activity?.supportFragmentManager?.beginTransaction()?.remove(this@ForgetPasswordFragment)?.commit()
                activity?.supportFragmentManager?.popBackStack()
            }
        })

        val emailEditText = rootView.findViewById<EditText>(R.id.forget_password_email_edittext)
        val promptTextView = rootView.findViewById<TextView>(R.id.fragment_forgetpw_email_textview)

        if (mode== SigninActivity.EMAIL_MODE){
            promptTextView.text = getString(R.string.enter_email)
            emailEditText.visibility = View.VISIBLE
            // INVISIBLE rather than GONE, so the hidden input keeps its space and the layout does
            // not shift between modes.
            rootView.findViewById<ConstraintLayout>(R.id.forget_password_phone_layout).visibility = View.INVISIBLE
        }else if(mode == SigninActivity.PHONE_MODE){
            promptTextView.text = getString(R.string.forget_password_enter_phone)
            emailEditText.visibility = View.INVISIBLE
            rootView.findViewById<ConstraintLayout>(R.id.forget_password_phone_layout).visibility = View.VISIBLE
        }


        // RxBinding's afterTextChangeEvents also emits the current text when subscribed, so the
        // button's enabled state is already set when the view is created.
        RxTextView.afterTextChangeEvents(emailEditText).subscribe(object : Consumer<TextViewAfterTextChangeEvent> {
            override fun accept(t: TextViewAfterTextChangeEvent?) {
                checkInput(rootView)
            }
        })

        // The country code is watched as well because the picker changes it programmatically and
        // the button state has to follow.
        RxTextView.afterTextChangeEvents(rootView.findViewById(R.id.forget_password_country_code)).subscribe(object : Consumer<TextViewAfterTextChangeEvent> {
            override fun accept(t: TextViewAfterTextChangeEvent?) {
                checkInput(rootView)
            }
        })
        RxTextView.afterTextChangeEvents(rootView.findViewById(R.id.forget_password_phone_edittext)).subscribe(object : Consumer<TextViewAfterTextChangeEvent> {
            override fun accept(t: TextViewAfterTextChangeEvent?) {
                checkInput(rootView)
            }
        })

        rootView.findViewById<TextView>(R.id.forget_password_country_code).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val countryCodeFragment = PhoneCodeFragment()
                // Only onCellClick acts; a confirm action does nothing here.
                countryCodeFragment.pickerDialogFragmentInterface = object : PickerDialogFragment.PickerDialogFragmentInterface {
                    override fun onItemConfirm(
                            pickerDialogFragment: PickerDialogFragment,
                            cell: SimpleCell<*, *>
                    ) {
                    }

                    override fun onConfrimClick() {
                    }

                    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
                        val phoneCodeFragment = pickerDialogFragment as? PhoneCodeFragment
                        // If the dialog is not a PhoneCodeFragment or the cell is not a
                        // PhoneCodeCell, the click is ignored and the picker stays open.
                        if (phoneCodeFragment != null && cell is PhoneCodeCell) {
                            rootView.findViewById<TextView>(R.id.forget_password_country_code).text = cell.item.code
                            phoneCodeFragment.dismiss()
                        }
                    }

                }
                countryCodeFragment.show(requireFragmentManager())
            }
        })

        val nextStepButton = rootView.findViewById<Button>(R.id.fragment_forgetpw_nextstep)
        nextStepButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Cancels any request still running from an earlier tap, so only one code request
                // is active at a time.
                otpDis?.dispose()
                if(mode== SigninActivity.EMAIL_MODE){
                    // Shows a blocking loader and any error, ties the subscription to the
                    // fragment's lifecycle through scopeProvider, and only on success moves on to
                    // the OTP step.
                    otpDis = vm.forgetPwEmailOtp(emailEditText.text.toString())
                            .showBlockLoading(v.context)
                            .showError(v.context)
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribeSuccess{
                                this@ForgetPasswordFragment.signinHelperAddNextFragment(activity,OTPFragment.newInstance(FROM.FORGET_PASSWORD_EMAIL),this@ForgetPasswordFragment)
                            }

                }else if(mode== SigninActivity.PHONE_MODE){

                    // Country code and number are joined with no separator, so "+44" and "7700900"
                    // are sent as "+447700900".
                    otpDis = vm.forgetPwPhoneOtp(rootView!!.findViewById<TextView>(R.id.forget_password_country_code).text.toString()
                            +rootView!!.findViewById<EditText>(R.id.forget_password_phone_edittext).text.toString())
                            .showBlockLoading(v.context)
                            .showError(v.context)
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribeSuccess{
                                this@ForgetPasswordFragment.signinHelperAddNextFragment(activity,OTPFragment.newInstance(FROM.FORGET_PASSWORD_PHONE),this@ForgetPasswordFragment)
                            }
                }

            }
        })

        return rootView
    }


    private fun checkInput(rootView: View) {
        val nextStepButton = rootView.findViewById<Button>(R.id.fragment_forgetpw_nextstep)
        if (mode == EMAIL_MODE){
            // Empty text yields false through the elvis operator; otherwise the address must also
            // pass Util.isEmail.
            nextStepButton.isEnabled = rootView.findViewById<EditText>(R.id.forget_password_email_edittext).text?.isNotEmpty()?:false &&  Util.isEmail(rootView.findViewById<EditText>(R.id.forget_password_email_edittext).text.toString())
        }else if (mode == PHONE_MODE){
            // Phone mode checks only that both fields are non-empty and applies no format check to
            // the number.
            nextStepButton.isEnabled = rootView.findViewById<TextView>(R.id.forget_password_country_code).text?.isNotEmpty()?:false &&  rootView.findViewById<EditText>(R.id.forget_password_phone_edittext).text?.isNotEmpty()?:false
        }else{
            // Any mode other than the two known values keeps the button disabled.
            nextStepButton.isEnabled = false
        }
    }

    /**
     * Sets the prompt, email field and button margins from screen height through
     * getHeightPixelToScreenHeight with the given factors, rather than using fixed layout values.
     */
    private fun initViewSize(v: View) {
        v.findViewById<TextView>(R.id.fragment_forgetpw_email_textview).setMarginTop(v.getHeightPixelToScreenHeight(9.3f))
        v.findViewById<EditText>(R.id.forget_password_email_edittext).setMarginTop(v.getHeightPixelToScreenHeight(8.4f))
        v.findViewById<Button>(R.id.fragment_forgetpw_nextstep).setMarginBot(v.getHeightPixelToScreenHeight(20.5f))

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }


}
