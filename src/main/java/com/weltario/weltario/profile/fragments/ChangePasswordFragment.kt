/*
 * Lets the user change their password. Three text fields feed a combined stream that toggles the
 * confirm button. A click sends the old and new passwords through EditProfileViewModel. The
 * request shows a blocking loader and any error, and it is disposed with the fragment's scope. On
 * success it shows a toast and leaves the screen.
 */
package com.weltario.weltario.profile.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.weltario.weltario.R
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.EditProfileViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

class ChangePasswordFragment : AutoDisposeFragment() {

    companion object {
        fun newInstance() =
            ChangePasswordFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.change_password_fragment, container, false)
        val currentPassword = view.findViewById<EditText>(R.id.textView193)
        val newPassword = view.findViewById<EditText>(R.id.textView195)
        val newPassword2 = view.findViewById<EditText>(R.id.textView196)
        val confirmButton = view.findViewById<Button>(R.id.imageView151)

        // Scoped to this fragment, so the view model lives as long as this screen.
        val editProfileViewModel = ViewModelProviders.of(this)[EditProfileViewModel::class.java]

        // Confirm is enabled only when all fields are filled and both new passwords match
        listOf(currentPassword,newPassword,newPassword2)
            .map { RxTextView.afterTextChangeEvents(it) }.run {
                // combineLatest emits only after every field has produced an event. RxBinding's
                // after-text-change streams emit one for the current text on subscribe, so the
                // button state is set right away.
                Observable.combineLatest(this, Function<Array<Any>, Boolean> {
                    // Indexes 1 and 2 are the new password and its repeat; the current password
                    // only has to be non-empty.
                    it.all {
                        it is TextViewAfterTextChangeEvent && it.view().text.isNotEmpty()
                    } && it.map { (it as TextViewAfterTextChangeEvent).view().text.toString() }.run {
                        get(1) == get(2)
                    }
                })
            }.uiThread().subscribe {
                confirmButton.isEnabled = it
            }

        confirmButton.setOnClickListener {
            val oldPw = currentPassword.text.toString()
            val newPw = newPassword.text.toString()

            // Only the old and new passwords are sent, because the repeat was already checked by
            // the enablement stream.
            editProfileViewModel.changePw(oldPw, newPw)
                .showBlockLoading(it.context)
                .showError(it.context)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribeSuccess {
                    activity?.let { it1 -> it1.showToast(R.string.password_changed) }
                    activity?.onBackPressed()
                }
        }

        return view
    }
}
