/*
 * A picker dialog that shows city levels from a view model and lets the user either pick a city in
 * an expandable tree of cells or type a free city name into a header field. onCreate copies type
 * and needAllCity into the view model, and onCreateView subscribes to its city list, turning each
 * entry into a top-level cell. A cell click expands or collapses that cell's children, while a
 * leaf click clears the header choice and hands the click to the base picker. On confirm, a
 * selected header button sends the typed name to the hosting activity instead of a cell choice.
 */
package com.weltario.weltario.main.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.AddPostSelectLocationActivity
import com.weltario.weltario.main.data.InternalCityLevel
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.repositories.CityLevelRepository
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.CityLevelViewModel
import com.weltario.weltario.views.RadioButton
import com.uber.autodispose.AutoDispose

class VideoCitySelectFragment : PickerDialogFragment() {

    private lateinit var vm: CityLevelViewModel

    /**
     * Read only in onCreate, where it is copied into the view model, so it must be set before the
     * fragment is created.
     */
    var type = InternalCityLevel.LIST_TYPE.MAIN
    var needAllCity = true

    private lateinit var inputText: EditText
    private lateinit var radioButton: RadioButton

    /**
     * init custome view
     */
    override fun onViewRendered(v: View) {
        // handle ui logic of the header view , called when onViewRendered
        inputText = v.findViewById(R.id.video_city_select_fragment_header_entry_text)
        radioButton = v.findViewById(R.id.video_city_select_fragment_header_button)
        inputText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                // Any non-empty text turns the header button on and clears every cell selection.
                // Emptying the text again re-runs the click handler on the first cell so that a
                // cell choice is restored.
                radioButton.isSelected = !editable.isNullOrEmpty()
                if (radioButton.isSelected) {
                    recyclerView.allCells.forEach {
                        (it as CityLevelCell).selected = false
                    }
                    removeSelected()
                }else{
                    handelCellOnclick(recyclerView.allCells.first())
                }
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model and its settings survive configuration
        // changes of this dialog.
        vm = ViewModelProviders.of(this).get(CityLevelViewModel::class.java)
        vm.needAllCity = needAllCity
        vm.type = type
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)

        // load data to the list when ui created
        vm.cityLevelObs
            .uiThread()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe{ res, err ->
                if (res != null) {
                    // Each entry becomes a level-0 cell, marked selected when its city_id equals
                    // selectedCityID, which defaults to the ALL_CITY id.
                    val cells = res.map { data ->
                        return@map CityLevelCell(
                            level = 0,
                            item = data,
                            recyclerView = recyclerView,
                            selected = data.city_id == selectedCityID
                        )
                    }
                    addCells(cells)
                } else if (err != null) {
                    context?.showErrorToast()
                }
            }

        return v
    }

    // defind how the cells should be added with given cell
    override fun handelCellOnclick(cell: SimpleCell<*, *>) {
        // simple type check on cell
        if (cell !is CityLevelCell) return
        val item = cell.item

        // Only leaf cells count as a choice. The header button is turned off, the base class
        // records the click, and then every cell is unmarked, so the following line leaves just
        // this cell selected.
        if (item.children.isNullOrEmpty()) {
            radioButton.isSelected = false
             super.handelCellOnclick(cell)
            recyclerView.allCells.forEach { (it as? CityLevelCell)?.selected = false}
        }

        cell.selected = true
        // A second click on an expanded cell collapses it; otherwise its children are inserted
        // below it.
        if (cell.expended) {
            cell.closeChildenCell()
        } else {
            // Child cells sit one level deeper and route their clicks back into this method, so
            // expansion works at any depth; null children add nothing.
            cell.addChildenCells(item.children?.map { v ->
                CityLevelCell(
                    level = cell.level + 1,
                    item = v,
                    recyclerView = recyclerView,
                    selected = v.city_id == selectedCityID
                ).apply {

                    onWholeCellClickListener = SimpleCell.OnWholeCellClickListener {
                        return@OnWholeCellClickListener  handelCellOnclick(this)
                    }

                }
            } ?: emptyList())
        }
    }

    override fun getHeaderLayoutID(): Int? = R.layout.video_city_select_fragment_header

    /**
     * handle confirm click, passing the typed city name to the activity when the header button is selected
     */
    override fun handleConfirmClick() {
        // A selected header button means the typed text wins over any cell pick; this cast
        // requires the host to be AddPostSelectLocationActivity.
        if (radioButton.isSelected){
            (requireActivity() as AddPostSelectLocationActivity).setSearchCityName(inputText.text.toString())
            dismiss()
        }else{
            super.handleConfirmClick()
        }
    }

    var selectedCityID : String? = CityLevelRepository.ALL_CITY.city_id
    set(value) {
        // Assigning null stores the ALL_CITY id instead, so cell matching falls back to that
        // entry.
        field = value ?: CityLevelRepository.ALL_CITY.city_id
    }

}
