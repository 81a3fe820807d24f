/*
 * Shows a picker dialog of cities as an expandable tree, using rows that come from a
 * CityLevelViewModel. The list type and the all-city flag are copied into the view model when the
 * fragment is created. The view subscribes to the view model's city stream and adds one top-level
 * row for each city. Tapping a row either hands a leaf choice to the parent picker or opens and
 * closes that row's children.
 */
package com.weltario.weltario.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.main.data.InternalCityLevel
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.repositories.CityLevelRepository
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.CityLevelViewModel
import com.uber.autodispose.AutoDispose

import io.reactivex.functions.BiConsumer

class CitySelectFragment : PickerDialogFragment() {

    /**
     * Copied into the view model only in onCreate, so it and needAllCity must be set before the
     * fragment is created.
     */
    var type = InternalCityLevel.LIST_TYPE.MAIN
    var needAllCity = true
    /**
     * The setter turns null into the ALL_CITY id, so a cleared selection falls back to the
     * all-city entry. Each row is marked selected when its city_id equals this value.
     */
    var selectedCityID: String? = CityLevelRepository.ALL_CITY.city_id
        set(value) {
            field = value ?: CityLevelRepository.ALL_CITY.city_id
        }

    override fun getTitleResourceId(): Int? {
        return R.string.choose_city
    }

    private lateinit var vm: CityLevelViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Values assigned to type or needAllCity after this point never reach the view model.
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
        // Results are delivered on the UI thread and disposed through scopeProvider. An error
        // shows a toast, and the list is handled only when it is non-null.
        vm.cityLevelObs
            .uiThread()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(BiConsumer { list, err ->
                if (err != null) context?.showErrorToast()
                list?.run {
                    addCells(
                        list.map {
                            CityLevelCell(
                                level = 0,
                                item = it,
                                recyclerView = recyclerView,
                                selected = it.city_id == selectedCityID
                            )
                        }
                    )
                }
            })

        return v
    }

    /**
     * A city with no children counts as a leaf: the picker records it and then every row is
     * deselected. The clicked row is marked selected in both cases.
     */
    override fun handelCellOnclick(cell: SimpleCell<*, *>) {
        if (cell !is CityLevelCell) return
        val item = cell.item.children
        if (item.isNullOrEmpty()) {
            // Leaf city: let the picker handle the choice, then clear all other selections
            super.handelCellOnclick(cell)
            recyclerView.allCells.forEach {
                (it as? CityLevelCell)?.run {
                    selected = false
                }
            }
        }
        cell.selected = true
        // A second tap on an open row collapses it. Otherwise children are built one level deeper,
        // and a null child list gives an empty row list.
        if (cell.expended) {
            cell.closeChildenCell()
        } else {
            val childenCells = item?.map { item: DataCityLevel ->
                CityLevelCell(
                    level = cell.level + 1,
                    item = item,
                    recyclerView = recyclerView,
                    selected = item.city_id == selectedCityID
                ).apply {
                    // Re-entering this handler lets nested rows expand the same way, for example
                    // level 0 to 1 to 2.
                    setOnWholeCellClickListener { handelCellOnclick(this) }
                }
            } ?: emptyList()
            cell.addChildenCells(childenCells)
        }
    }
}
