/*
 * Builds an itinerary editing menu as a picker dialog with seven action rows: save, transit,
 * arrange, general settings, share, delete and exit. Most rows open a further dialog on the same
 * fragment manager. Save runs the shared EditItinViewModel's saveItin with a loading dialog and
 * toasts, then asks the host EditItinActivity to close its menus.
 */
package com.weltario.weltario.itin.fragment

import androidx.lifecycle.ViewModelProviders

import com.weltario.weltario.R
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.activities.ItinConfirmDeleteFramgent
import com.weltario.weltario.itin.cells.ITIN_MENU_ACTION
import com.weltario.weltario.itin.cells.ItinMainMenuCell
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class ItinMenuFragment : PickerDialogFragment() {

    /**
     * Scoped to the activity, so it is the same instance the host activity and its other fragments
     * see.
     */
    private lateinit var vm: EditItinViewModel

    override fun needConfirmButton(): Boolean {
        return false
    }

    override fun getTitleResourceId(): Int? {
        return R.string.itin_menu
    }

    override fun onDialogCreated() {
        // The view model is assigned before the cells are built because the delete row's listener
        // reads vm.itinId.
        vm = ViewModelProviders.of(requireActivity()).get(EditItinViewModel::class.java)
        super.onDialogCreated()
        addCells(listOf(
                ItinMainMenuCell(ITIN_MENU_ACTION.SAVE).apply { setOnCellClickListener { onSaveClick() } },
                ItinMainMenuCell(ITIN_MENU_ACTION.TRANSIT).apply { setOnCellClickListener { onTransitClick() } },
                ItinMainMenuCell(ITIN_MENU_ACTION.ARRANGE).apply { setOnCellClickListener { onArrangeClick() } },
                ItinMainMenuCell(ITIN_MENU_ACTION.GENERAL_SETTING).apply { setOnCellClickListener { onGeneralSettingClick() } },
                ItinMainMenuCell(ITIN_MENU_ACTION.SHARE).apply { setOnCellClickListener { onShareClick() } },
                ItinMainMenuCell(ITIN_MENU_ACTION.DELETE).apply {
                    // The itinerary id is read when the row is clicked, not when the menu is
                    // built.
                    setOnCellClickListener { ItinConfirmDeleteFramgent.newInstance(vm.itinId).show(fragmentManager!!) }
                },
                ItinMainMenuCell(ITIN_MENU_ACTION.EXIT).apply { setOnCellClickListener { ItinConfirmExitFragment().show(fragmentManager!!) } }
        ))
    }

    private fun onArrangeClick() {
        fragmentManager?.also {
            // If the fragment is detached and fragmentManager is null, the click does nothing.
            AutoArrangeMethodFragment().show(it)
        }
    }

    /**
     * Judging by their bodies, the three lambdas handle start, error and success. doAfterTerminate
     * runs after either outcome, and the safe cast skips it when the host is not an
     * EditItinActivity.
     */
    private fun onSaveClick() {
        vm.saveItin()
                .uiThread()
                .doAfterTerminate { (activity as? EditItinActivity)?.popAllMenuFragment() }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribeOnSituation ({
                    (context as LanguageSupportActivity).showLoadingDialog()
                }, {
                    // On error the message is shown and the loading dialog is removed, but this
                    // dialog is not dismissed here.
                    context?.showErrorToast(it.errorMessage)
                    (context as LanguageSupportActivity).popLoadingDialog()
                }){
                    context?.showToast(R.string.saved)
                    (context as LanguageSupportActivity).popLoadingDialog()
                    // Only a successful save dismisses the menu itself.
                    dismiss()
                }

    }

    private fun onGeneralSettingClick() {
        fragmentManager?.also {
            GeneralSettingMenuFragment.newInstance().show(it)
        }
    }

    private fun onTransitClick() {
        fragmentManager?.also {
            ItinTransitFragment().show(it)
        }
    }

    private fun onShareClick() {
        fragmentManager?.apply { ShareFragment().show(this) }
    }

    private fun onTransitTimeClick() {
        fragmentManager?.also {
            RealTimeTransitFragment().show(it)
        }
    }

}
