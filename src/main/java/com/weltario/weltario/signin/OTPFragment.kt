/*
 * Runs the screen where the user types a five-digit one-time code, then submits it, asks for a
 * resend or switches to Facebook or WeChat sign-in. onCreate reads the FROM origin from the
 * arguments, and onCreateView uses it to choose whether the activity-scoped SigninViewModel's
 * email or its "+"-prefixed phone is shown. Text-change streams from the five fields drive focus
 * movement and, through combineLatest, the enter button's state. A resend countdown starts with
 * the view and is cancelled in onDestroyView, and results from the WeChat activity go back to the
 * view model through onActivityResult.
 */
package com.weltario.weltario.signin

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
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
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.utility.WXUtil
import com.weltario.weltario.utility.getHeightPixelToScreenHeight
import com.weltario.weltario.utility.setMarginBot
import com.weltario.weltario.utility.setMarginTop
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.SigninViewModel
import com.weltario.weltario.wxapi.WXEntryActivity

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class OTPFragment : AutoDisposeFragment() {
    companion object {
        /**
         * Puts the origin under SigninActivity.ORIGIN_TAG; onCreate casts it to a non-null FROM,
         * so the fragment expects a non-null value here.
         */
        fun newInstance(from: SigninActivity.Companion.FROM? = null): OTPFragment {
            val fragment = OTPFragment()
            val bundle = Bundle()
            bundle.putSerializable(SigninActivity.ORIGIN_TAG, from);
            fragment.arguments = bundle
            return fragment
        }

    }

    internal lateinit var from: SigninActivity.Companion.FROM
    lateinit var vm: SigninViewModel;
    internal var signinDisposible: Disposable? = null;

    internal lateinit var countDownTimer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was built without arguments rather than through
        // newInstance.
        arguments!!.apply {
            getSerializable(SigninActivity.ORIGIN_TAG).let {
                from = it as SigninActivity.Companion.FROM
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Scoped to the host activity, so the email and phone that other sign-in screens store on
        // the same view model are read here.
        vm = ViewModelProviders.of(activity!!).get(SigninViewModel::class.java)

        var view = inflater.inflate(R.layout.fragment_otp, container, false)

        // Removes this fragment and then pops the back stack, returning to the previous sign-in
        // screen.
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
            activity?.supportFragmentManager?.popBackStack()
        }

        // The list order (7, 9, 6, 8, 10) defines "previous" for backspace handling; it must match
        // the on-screen left-to-right order of the fields.
        var otpFields = listOf<EditText>(
            view.findViewById(R.id.editText7),
            view.findViewById(R.id.editText9),
            view.findViewById(R.id.editText6),
            view.findViewById(R.id.editText8),
            view.findViewById(R.id.editText10)
        )


        // RxBinding's afterTextChangeEvents emits the current text on subscribe, so each stream
        // starts with one event even before typing.
        var otpTextChanges = listOf(
            RxTextView.afterTextChangeEvents(view.findViewById<EditText>(R.id.editText7)),
            RxTextView.afterTextChangeEvents(view.findViewById<EditText>(R.id.editText9)),
            RxTextView.afterTextChangeEvents(view.findViewById<EditText>(R.id.editText6)),
            RxTextView.afterTextChangeEvents(view.findViewById<EditText>(R.id.editText8)),
            RxTextView.afterTextChangeEvents(view.findViewById<EditText>(R.id.editText10))
        );

        // backspace on an empty field moves focus to the previous field
        otpFields.forEachIndexed { index, editText ->
            editText.setOnKeyListener { v, keyCode, event ->
                if (event.action != KeyEvent.ACTION_UP) return@setOnKeyListener false
                // Example: with editText6 (index 2) empty, a released backspace moves focus to
                // editText9 and consumes the key; on the first field it falls through.
                if (keyCode == KeyEvent.KEYCODE_DEL && index > 0) {
                    if ((v as EditText).text.isEmpty()) {
                        otpFields[index - 1].requestFocus()
                        return@setOnKeyListener true
                    }
                }
                return@setOnKeyListener false
            }
        }

        // a filled field moves focus to the next one
        otpTextChanges.forEach { obs ->
            obs.uiThread().subscribe {
                // Skips the initial empty emission and any deletion, so only a typed digit
                // advances focus.
                if (it.view().text.isEmpty()) return@subscribe;
                // focusSearch picks the neighbour by layout geometry, not by the otpFields list;
                // when nothing lies to the right, focus moves to the root view.
                val next = it.view().focusSearch(View.FOCUS_RIGHT);
                if (next != null) {
                    next.requestFocus();
                } else {
                    view.requestFocus();
                }
            }
        }

        RxTextView.afterTextChangeEvents(view.findViewById<EditText>(R.id.editText7));

        // combineLatest waits until every one of the five streams has emitted; because each emits
        // its initial value, the button state is computed right away and again on every later
        // edit.
        Observable.combineLatest(otpTextChanges, OtpTextsFilledCheck).uiThread().subscribe(
            OtpButtonEnabler(
                view
            )
        )
        // The submit listener receives the fields in list order, so the code is read in the same
        // order as the backspace handling.
        view.findViewById<Button>(R.id.otp_fragment_otp_enter_button).setOnClickListener(
            OtpSubmitListener(this, otpFields)
        )
        view.findViewById<TextView>(R.id.otp_fragment_resend_textview).setOnClickListener(
            OtpResendClickListener(this, view)
        )

        setClickableSpan(view)

        view.findViewById<ConstraintLayout>(R.id.facebook_layout)
            .setOnClickListener(ConstraintClickListener(this))

        view.findViewById<ConstraintLayout>(R.id.wechat_layout).apply {
            // The WeChat option is hidden when WXUtil reports the app is not installed, so its
            // click handler can only fire when it is.
            visibility = if (WXUtil.checkIsWxInstalled(context)) View.VISIBLE else View.GONE
            setOnClickListener {
                var intent = Intent(activity, WXEntryActivity::class.java)
                // The result comes back through this fragment's onActivityResult under
                // WECHAT_REQUEST_CODE.
                startActivityForResult(intent, SigninActivity.WECHAT_REQUEST_CODE)
            }
        }



        // Email origins show vm.email as is, and phone origins show "+" before vm.phone, so a
        // stored phone of 12345 appears as +12345; any other origin leaves the text unchanged.
        when (from) {
            SigninActivity.Companion.FROM.REGISTER_EMAIL -> {
                view.findViewById<TextView>(R.id.otp_fragment_email_textview).setText(
                    vm.email
                )
            }
            SigninActivity.Companion.FROM.FORGET_PASSWORD_EMAIL -> {
                view.findViewById<TextView>(R.id.otp_fragment_email_textview).setText(
                    vm.email
                )
            }
            SigninActivity.Companion.FROM.REGISTER_PHONE -> {
                view.findViewById<TextView>(R.id.otp_fragment_email_textview).setText(
                    "+${vm.phone}"
                )
            }
            SigninActivity.Companion.FROM.FORGET_PASSWORD_PHONE -> {
                view.findViewById<TextView>(R.id.otp_fragment_email_textview).setText(
                    "+${vm.phone}"
                )
            }
            else -> {
            }
        }

        //countDown runs for 61 seconds, ticking every 0.2s
        countDownTimer = OtpResendCountDownTimer(this, view, 61 * 1000L, 200L)
        // Assigned before start so that onDestroyView's isInitialized check finds it.
        countDownTimer.start()
        return view
    }

    /**
     * Builds the agreement sentence with two tappable ranges whose bounds come from the lengths of
     * the joined strings.
     */
    private fun setClickableSpan(view: View) {

        var aggrement = context!!.getString(R.string.sign_up_accept_aggrement)
        var tnc = context!!.getString(R.string.settings_terms_and_condition)
        var and = context!!.getString(R.string.and)
        var pnc = context!!.getString(R.string.settings_privacy_and_condition)
        var ending = view.context.getString(R.string.terms_ending)

        // Example: with lengths 10, 5, 3 and 7 for aggrement, tnc, and and pnc, the terms span
        // covers [10, 15) and the privacy span covers [18, 25).
        var content = aggrement + tnc + and + pnc + ending
        val spannable = SpannableString(content)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context!!.startActivity(
                    Intent(
                        context,
                        ContentActivity::class.java
                    ).let {
                        // ContentActivity is opened with "T" for the terms link and with "P" for
                        // the privacy link.
                        it.putExtra("content", "T")
                        it
                    })

            }

            // Overrides the default link drawing so both ranges use color_clickable_span with an
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = view.context.resources.getColor(R.color.color_clickable_span)
                ds.isUnderlineText = true
            }
        }, aggrement.length, aggrement.length + tnc.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)


        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context!!.startActivity(
                    Intent(
                        context,
                        ContentActivity::class.java
                    ).let {
                        it.putExtra("content", "P")
                        it
                    })

            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = view.context.resources.getColor(R.color.color_clickable_span)
                ds.isUnderlineText = true
            }
        },
            aggrement.length + tnc.length + and.length,
            aggrement.length + tnc.length + and.length + pnc.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        view.findViewById<TextView>(R.id.otpFragmentTNCtv).apply {
            setText(spannable)
            // ClickableSpan.onClick is dispatched only when the TextView has a LinkMovementMethod.
            setMovementMethod(LinkMovementMethod.getInstance());
            setHighlightColor(Color.TRANSPARENT); // prevent TextView change background when highlight
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards every result, including the WeChat one, to the view model before the default
        // handling.
        vm.onSigninResult(this, requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onDestroyView() {
        // Cancelled before the view goes away because the timer was built with this view; the
        // check avoids reading the lateinit field when onCreateView did not reach its assignment.
        if (this::countDownTimer.isInitialized) countDownTimer.cancel()
        super.onDestroyView()
    }

    /**
     * Sets margins on four views, each computed by getHeightPixelToScreenHeight from its own
     * factor: top margins for the sent text, last digit field and resend text, and a bottom margin
     * for the enter button.
     */
    private fun initViewSize(v: View): Unit {
        var otpSentText = v.findViewById<TextView>(R.id.otp_fragment_otp_sent_textview)
        otpSentText.setMarginTop(v.getHeightPixelToScreenHeight(9.3f));

        var lastDigitField = v.findViewById<EditText>(R.id.editText10)
        lastDigitField.setMarginTop(v.getHeightPixelToScreenHeight(9f));

        var resendText = v.findViewById<TextView>(R.id.otp_fragment_resend_textview)
        resendText.setMarginTop(v.getHeightPixelToScreenHeight(16.5f));


        var enterButton = v.findViewById<Button>(R.id.otp_fragment_otp_enter_button)
        enterButton.setMarginBot(v.getHeightPixelToScreenHeight(20.5f));

    }
}
