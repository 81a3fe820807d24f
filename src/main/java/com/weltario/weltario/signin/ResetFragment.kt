/*
 * Shows a password reset screen whose two password fields are watched together, so the reset
 * button is enabled only while the first field is non-empty and both hold the same text. A click
 * checks the match again and calls resetPW on the SigninViewModel shared with the host activity.
 * The result is chained through showError and showBlockLoading and tied to the fragment's scope by
 * AutoDispose. On success the fragment shows a toast and finishes the activity. The back button
 * pops one back stack entry, or finishes the activity when the stack is empty.
 */
package com.weltario.weltario.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.weltario.weltario.R
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.getHeightPixelToScreenHeight
import com.weltario.weltario.utility.setMarginBot
import com.weltario.weltario.utility.setMarginTop
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.SigninViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_reset_password.view.*

class ResetFragment : AutoDisposeFragment() {

    companion object {
        fun newInstance(): ResetFragment {
            return ResetFragment()
        }
    }

    lateinit var vm: SigninViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_reset_password, container, false)
        initViewSize(v)
        // The view model is scoped to the activity, so this fragment shares one SigninViewModel
        // instance with the activity's other fragments.
        vm = ViewModelProviders.of(activity!!).get(SigninViewModel::class.java)

        v.back.setOnClickListener {
            // A count of 0 means this fragment is the first screen, so the activity is closed
            // instead.
            if (activity?.supportFragmentManager?.backStackEntryCount!! >= 1) {
                activity?.supportFragmentManager?.popBackStack()
            }else {
                activity?.finish()
            }
        }

        val resetPW_et = v.fragment_resetPW_newPW_editText
        val confirmPW_et = v.fragment_resetPW_confirm_pw_editText
        // Each time either field changes, the new text is paired with the other field's latest
        // event and turned into one Boolean.
        val afterTXChange_o_reset_pw_:Observable<Boolean> = Observable.combineLatest<TextViewAfterTextChangeEvent, TextViewAfterTextChangeEvent, Boolean>(
            RxTextView.afterTextChangeEvents(resetPW_et),
            RxTextView.afterTextChangeEvents(confirmPW_et),
            BiFunction { t1:TextViewAfterTextChangeEvent, t2:TextViewAfterTextChangeEvent ->
                t1.view().text.toString().let{
                    // The first field must be non-empty and the texts equal: "abc" and "abc" gives
                    // true, "abc" and "ab" gives false, and two empty fields give false.
                    t1.view().text.length >0 && it == t2.view().text.toString()
                }
            }
        )

        //check pw match and enable button
        afterTXChange_o_reset_pw_.uiThread().subscribe(Consumer {
            // Each emitted Boolean sets whether the reset button can be pressed.
            v.fragment_reset_pw_reset_button.isEnabled =it
        })

        //send post reset, with loading bar while waiting
        v.fragment_reset_pw_reset_button.setOnClickListener {
            val newPw = resetPW_et.text.toString()
            val confirmPw = confirmPW_et.text.toString()
            // The texts are compared again at click time, and no request is sent if they differ.
            if (newPw!=confirmPw){
                it.context.showErrorToast(R.string.passwords_not_match)
                return@setOnClickListener
            }

            vm.resetPW(newPw)
                .uiThread()
                .showError(it.context)
                .showBlockLoading(it.context)
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribeSuccess {
                    // This runs only when the reset succeeds; failures go through the showError
                    // step.
                    requireContext().showToast(R.string.password_changed)
                    requireActivity().finish()
                }
        }
        return v
    }

    private fun initViewSize(v: View) {
        // Margins come from getHeightPixelToScreenHeight, so the spacing scales with screen
        // height.
        v.fragment_resetPW_newPW_editText .setMarginTop(v.getHeightPixelToScreenHeight(20.8f))
        v.fragment_resetPW_confirm_pw_editText .setMarginTop(v.getHeightPixelToScreenHeight(3.4f))
        v.fragment_reset_pw_reset_button.setMarginBot(v.getHeightPixelToScreenHeight(20.5f))
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
