/*
 * Offers two sharing options for the current itinerary in a dialog without a confirm button. The
 * first loads the signed-in user and builds a share link carrying the itinerary id, itinerary
 * name, user name and server locale. It then hands a formatted message to the host activity's
 * shareText. The second opens CollaboratorListingActivity for the itinerary id. Both read the
 * itinerary from the activity-scoped EditItinViewModel, so it must already hold the itinerary when
 * a cell is clicked.
 */
package com.weltario.weltario.itin.fragment

import android.content.Intent
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.itin.activities.CollaboratorListingActivity
import com.weltario.weltario.itin.cells.ItinMenuTitleDescriptionCell
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.shareText
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.autoDispose
import io.reactivex.functions.Consumer
import java.net.URLEncoder

class ShareFragment : PickerDialogFragment() {
    override fun onDialogCreated() {
        super.onDialogCreated()

        // Taken from the activity, so this dialog sees the same itinerary state as the screen that
        // opened it.
        val editItinViewModel = ViewModelProviders.of(requireActivity()).get(EditItinViewModel::class.java)

        listOf(
                ItinMenuTitleDescriptionCell(getString(R.string.itin_share_for_view), getString(R.string.itin_share_encourage)).apply {
                    setOnCellClickListener(object : SimpleCell.OnCellClickListener<String> {
                        // Fetches the user asynchronously, with the subscription bound to the host
                        // activity's destroy scope rather than this dialog, so it can finish after
                        // the dialog closes. The host must be a LanguageSupportActivity or the
                        // cast throws. Errors are ignored, so a failed fetch shares nothing.
                        override fun onCellClicked(it: String) {

                            //show share dialog
                            SelfUserRepository.getSelfUser()
                                    .uiThread()
                                    .autoDispose(((context as LanguageSupportActivity)).onDestroyScopeProvide)
                                    .subscribe(object : Consumer<SelfUserRepository.UserWithStatus> {
                                        override fun accept(it: SelfUserRepository.UserWithStatus) {
                                            // The result may arrive after the dialog is detached,
                                            // when getString would throw, so it is dropped then.
                                            if (!isAdded) return
                                            // A null user means nothing is shared.
                                            it.user?.let {
                                                // Falls back to the localized user string when the
                                                // name is null.
                                                val userName = "${it.name ?: getString(R.string.user)}"
                                                // Empty when the itinerary has no city.
                                                val cityName = editItinViewModel.itinMetaPack.city?.name?.parse() ?: ""
                                                val itineraryName = editItinViewModel.itinMetaPack.name
                                                val itinId = editItinViewModel.itinId

                                                // Itinerary and user names are URL-encoded as UTF-8
                                                // form data, so a space becomes + and & becomes %26;
                                                // for example, Rome & Pisa is sent as Rome+%26+Pisa.
                                                // The id and locale are appended as they are.
                                                val itinLink = Constants.SHARE_LINK +
                                                        Constants.SHARE_LINK_MODULE_ITINERARY + "?" +
                                                        Constants.SHARE_LINK_PARAMETER_ITINERARY_ID + "=" + itinId + "&" +
                                                        Constants.SHARE_LINK_PARAMETER_ITINERARY_NAME + "=" + URLEncoder.encode(itineraryName, "UTF-8") + "&" +
                                                        Constants.SHARE_LINK_PARAMETER_USER_NAME + "=" + URLEncoder.encode(userName, "UTF-8") + "&" +
                                                        Constants.SHARE_LINK_PARAMETER_LOCALE + "=" + WeltarioPreferenceManager.getServerNeededLocale()


                                                ((context as LanguageSupportActivity)).shareText(getString(R.string.share_text_itin, userName, cityName, itineraryName, itinLink))
                                            }
                                        }
                                    }, Consumer<Throwable> { })
                        }
                    })
                },

                ItinMenuTitleDescriptionCell(getString(R.string.itin_share_edit_privilege), getString(R.string.itin_share_with_friend_fun)).apply {
                    setOnCellClickListener(object : SimpleCell.OnCellClickListener<String> {
                        override fun onCellClicked(it: String) {
                            // Does nothing if the dialog is no longer attached to a context.
                            context?.let { context ->
                                val intent = Intent(this@ShareFragment.context, CollaboratorListingActivity::class.java)
                                intent.putExtra(Constants.ITIN_ID_TAG, editItinViewModel.itinId)
                                context.startActivity(intent)
                            }
                        }
                    })
                }
        ).apply {
                    addCells(this)
                }
    }

    override fun getTitleResourceId(): Int? {
        return R.string.itin_share_itineary
    }

    override fun getTitleIconResId(): Int? = R.drawable.itin_ic_share

    override fun needConfirmButton(): Boolean = false
}
