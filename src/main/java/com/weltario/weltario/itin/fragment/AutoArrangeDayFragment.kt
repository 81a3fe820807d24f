/*
 * Shows a picker dialog for choosing which day an itinerary auto-arrange or a transit-mode change
 * applies to. Each factory stores the action type and its method enum in the arguments bundle.
 * getHeaderLayoutID and onViewRendered read them back to choose the header layout, icon and text,
 * and onDialogCreated builds the day cells. A cell click records the day in selectedDay and
 * redraws every cell; each cell asks isSelected whether it is the chosen one. On confirm, the
 * chosen day goes to the view model, with -1 turned into null, and the menu fragments are popped.
 */
package com.weltario.weltario.itin.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.cells.AutoArrangeDaySelectCell
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.fragment.AutoArrangeMethodFragment.AUTO_ARRANGE_METHOD
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.utility.notifyAllItemChage
import com.uber.autodispose.AutoDispose

class AutoArrangeDayFragment : PickerDialogFragment(), AutoArrangeDaySelectCell.AutoArrangeDaySelectCellSelectedProvider {

    companion object {
        enum class TYPE{
            ARRANGE_ITIN, ARRANGE_TRANSIT
        }

        private var TYPE_TAG = "type_tag"
        /**
         * METHOD_TAG holds an AUTO_ARRANGE_METHOD or a TRANSIT_METHOD depending on TYPE_TAG, so
         * readers must check the type before casting it.
         */
        private var METHOD_TAG = "metod_tag"
        fun newArrangeItinInstance(method: AUTO_ARRANGE_METHOD): AutoArrangeDayFragment {
            val r = AutoArrangeDayFragment()
            val b = Bundle()
            b.putSerializable(METHOD_TAG, method)
            b.putSerializable(TYPE_TAG, TYPE.ARRANGE_ITIN)
            r.arguments = b
            return r
        }

        fun newArrangeTransitInstance(transitMethod: ItinMainChaingData.TRANSIT_METHOD): AutoArrangeDayFragment {
            val r = AutoArrangeDayFragment()
            val b = Bundle()
            b.putSerializable(METHOD_TAG, transitMethod)
            b.putSerializable(TYPE_TAG, TYPE.ARRANGE_TRANSIT)
            r.arguments = b
            return r
        }
    }


    private lateinit var type: TYPE

    private lateinit var arrangeItinMethod: AUTO_ARRANGE_METHOD
    private lateinit var arrangeTransitMethod: ItinMainChaingData.TRANSIT_METHOD

    private lateinit var vm: EditItinViewModel

    // -1 means no day is selected
    private var selectedDay = -1

    /**
     * Cells call this through the provider interface. selectedDay starts at -1 and the leading
     * cell is built with day -1, so that cell reports itself selected until another is clicked.
     */
    override fun isSelected(day: Int) = selectedDay == day

    /**
     * This reads vm, which is only assigned in onViewRendered, so the lateinit would throw if the
     * base dialog called this first.
     */
    override fun onDialogCreated() {
        super.onDialogCreated()
        // Only the ARRANGE_ITIN path assigns arrangeItinMethod, so transit dialogs fall back to
        // SMART_FILL because the cells require some method.
        if(!::arrangeItinMethod.isInitialized) {
            arrangeItinMethod = AUTO_ARRANGE_METHOD.SMART_FILL
        }
        val cells = ArrayList<AutoArrangeDaySelectCell>(vm.daysCount + 1)
        // The inclusive range yields daysCount + 1 cells. For daysCount 3, the cells carry days
        // -1, 0, 1 and 2: index 0 becomes -1 and every other index i becomes i - 1.
        for (i in 0..vm.daysCount) {
            cells.add(if (i == 0) {
                AutoArrangeDaySelectCell(
                    -1,
                    this,
                    vm.itinSync,
                    arrangeItinMethod
                )
                    .apply {
                        setOnCellClickListener {
                            onDayCellClick(it)
                        }
                    }
            } else {
                AutoArrangeDaySelectCell(
                    i - 1,
                    this,
                    vm.itinSync,
                    arrangeItinMethod
                )
                    .apply {
                        setOnCellClickListener {
                            onDayCellClick(it)
                        }
                    }
            })
        }
        addCells(cells)
    }

    private fun onDayCellClick(day: Int) {
        selectedDay = day
        // Every item is redrawn, not just the clicked one, so the previously selected cell
        // re-queries isSelected and clears its state.
        recyclerView.notifyAllItemChage()
    }

    override fun onViewRendered(v: View) {
        super.onViewRendered(v)
        vm = ViewModelProviders.of(requireActivity()).get(EditItinViewModel::class.java)

        // This throws if the fragment was created without one of the factory methods, because
        // arguments would be null.
        type = arguments!!.get(TYPE_TAG) as TYPE
        when(type) {
            TYPE.ARRANGE_ITIN -> {
                arrangeItinMethod = arguments!!.get(METHOD_TAG) as AUTO_ARRANGE_METHOD
                val tvDescription = v.findViewById<TextView>(R.id.auto_arrange_day_itin_fragment_header_description)
                val tvTitle = v.findViewById<TextView>(R.id.auto_arrange_day_itin_fragment_header_title)
                val iconRes = when (arrangeItinMethod) {
                    AUTO_ARRANGE_METHOD.SMART_FILL, AUTO_ARRANGE_METHOD.SHORTEST_PATH -> R.drawable.icon_itin_arrange2
                    AUTO_ARRANGE_METHOD.SMART -> R.drawable.icon_itin_arrange3
                }
                v.findViewById<ImageView>(R.id.auto_arrange_day_itin_fragment_header_icon).setImageResource(iconRes)

                tvTitle.setText(
                    when (arrangeItinMethod) {
                        AUTO_ARRANGE_METHOD.SHORTEST_PATH -> R.string.auto_arrange_method_title_shortest_path
                        AUTO_ARRANGE_METHOD.SMART_FILL -> R.string.auto_arrange_method_title_smart_fill
                        AUTO_ARRANGE_METHOD.SMART -> R.string.auto_arrange_method_title_smart

                    }
                )
                // Only SHORTEST_PATH uses a formatted description, inserting the view model's
                // current locationsCount.
                when (arrangeItinMethod) {
                    AUTO_ARRANGE_METHOD.SHORTEST_PATH -> tvDescription.text =
                        getString(R.string.auto_arrange_method_description_shortest_path_num_of_location, vm.locationsCount)
                    AUTO_ARRANGE_METHOD.SMART_FILL -> {
                        tvDescription.text = getString(R.string.auto_arrange_method_description_smart_fill)
                    }
                    AUTO_ARRANGE_METHOD.SMART -> {
                        tvDescription.text = getString(R.string.auto_arrange_method_description_smart)
                    }



                }
            }
            TYPE.ARRANGE_TRANSIT -> {
                arrangeTransitMethod = arguments!!.get(METHOD_TAG) as ItinMainChaingData.TRANSIT_METHOD
                val tvDescription = v.findViewById<TextView>(R.id.auto_arrange_day_fragment_header_description)
                val iconRes = when (arrangeTransitMethod) {
                    ItinMainChaingData.TRANSIT_METHOD.DRIVE -> R.drawable.icon_itin_car2
                    ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT -> R.drawable.icon_itin_bus2
                    ItinMainChaingData.TRANSIT_METHOD.WALK -> R.drawable.icon_itin_walk2
                }
                v.findViewById<ImageView>(R.id.auto_arrange_day_transport_fragment_header_icon)
                    .setImageResource(iconRes)

                tvDescription.setText(
                    when(arrangeTransitMethod) {
                        ItinMainChaingData.TRANSIT_METHOD.DRIVE -> R.string.itin_arrange_with_drive_description
                        ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT -> R.string.itin_arrange_with_public_description
                        ItinMainChaingData.TRANSIT_METHOD.WALK -> R.string.itin_arrange_with_walk_description
                    }
                )


            }
        }

    }


    override fun getHeaderLayoutID(): Int? {
        // The type is re-read from the arguments here instead of relying on the field, so this
        // does not depend on onViewRendered having run already.
        type = arguments!!.get(TYPE_TAG) as TYPE
        return when(type){
            TYPE.ARRANGE_ITIN -> R.layout.auto_arrange_day_itin_fragment_header
            TYPE.ARRANGE_TRANSIT -> R.layout.auto_arrange_day_tansport_fragment_header
        }
    }


    override fun getConfirmText(): String? = getString(R.string.change)

    /**
     * A selectedDay of -1 is passed as null. The loading block covers the call, and
     * doAfterTerminate pops the menu fragments after either success or error. The subscription is
     * disposed with scopeProvider, and only a successful completion triggers delayAutoSave.
     */
    fun rearrange() {
        vm.autoRearrange(selectedDay.takeIf { it != -1 }, arrangeItinMethod)
            .showBlockLoading(requireContext())
            .doAfterTerminate{
                (activity as? EditItinActivity)?.popAllMenuFragment()
            }
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe{
                vm.delayAutoSave()
            }
    }


    override fun handleConfirmClick() {
        when(type) {
            TYPE.ARRANGE_ITIN -> {
                // Comparing with true treats a null preference as false, so rearranging happens
                // immediately in that case. When auto-save is on, rearrange runs only if the user
                // confirms in PauseAutoSaveFragment.
                if(WeltarioPreferenceManager.getItineraryIsAutoSave() == true){
                    PauseAutoSaveFragment.newInstance(object : PauseAutoSaveFragment.PauseAutoSaveCallback {
                        override fun onConfirmClick() {
                            rearrange()
                        }
                    }).show(fragmentManager!!)
                }else{
                    rearrange()
                }
            }
            TYPE.ARRANGE_TRANSIT -> {
                // The transit path has no auto-save prompt and no loading block. It applies
                // arrangeTransitMethod directly, with -1 mapped to null as in rearrange, and
                // closes the menus right away.
                vm.setTransitMode(selectedDay.takeIf { it != -1 }, arrangeTransitMethod)

                (activity as? EditItinActivity)?.popAllMenuFragment()
            }
        }
    }



}
