/*
 * Shows a list of itinerary countries and lets the user start a new itinerary from a picked city.
 * The list is fetched from MainRepository each time the fragment becomes visible, and emptied when
 * it is hidden. Tapping the header opens ItinCitySearchActivity for a result, and a successful
 * result is passed on to ItinEntryActivity. The isPickCity flag comes from the arguments and is
 * handed to every country cell.
 */
package com.weltario.weltario.itin.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.activities.ItinCitySearchActivity
import com.weltario.weltario.itin.activities.ItinEntryActivity
import com.weltario.weltario.itin.cells.ItinCountryCell
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.HeaderSearchView
import com.uber.autodispose.AutoDispose

import io.reactivex.disposables.Disposable

class ItinMainFragment : AutoDisposeFragment() {

    companion object {
        /**
         * The flag is stored in the arguments bundle rather than a field so that onCreate can read
         * it back, including after the fragment is recreated.
         */
        fun newInstance(isPickCity:Boolean = false): ItinMainFragment {
            return ItinMainFragment().apply {
                val bundle = Bundle()
                bundle.putBoolean(Constants.IS_PICK_CITY_TAG, isPickCity)
                arguments = bundle
            }
        }

    }

    private var isPickCity:Boolean = false
    private var disposable: Disposable? = null
    private lateinit var recyclerview: SimpleRecyclerView
    private lateinit var citySearchView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Expects the fragment to be created through newInstance, since the arguments are
        // dereferenced with !!.
        isPickCity = arguments!!.getBoolean(Constants.IS_PICK_CITY_TAG, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.itin_main_fragment, container, false)

        recyclerview = view.findViewById(R.id.itin_main_fragment_recyclerview)
        citySearchView = view.findViewById(R.id.itin_main_fragment_header)
        citySearchView.setOnClickListener {
            // Request code 0 is the value onActivityResult checks for.
            startActivityForResult(Intent(requireActivity(), ItinCitySearchActivity::class.java), 0)
        }

        // This is the same header view as citySearchView; the cast requires the host activity to
        // be a LanguageSupportActivity.
        view.findViewById<HeaderSearchView>(R.id.itin_main_fragment_header)
                .loadUserProfile(context as LanguageSupportActivity)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadItinCountry()
    }


    private fun loadItinCountry() {
        // Disposing the previous request and clearing the cells first means repeated calls, from
        // onViewCreated and onHiddenChanged, never stack duplicate rows.
        disposable?.dispose()
        recyclerview.removeAllCells()
        disposable = MainRepository.listItinCountry()
                .uiThread()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    // When data is null the list stays empty. With five results, the highlight
                    // flags are true, true, false, false, false.
                    if (it.data != null) {
                        // the first two countries are shown differently
                        recyclerview.addCells(it.data!!.results.mapIndexed { index, dataItinCountry ->
                            ItinCountryCell(dataItinCountry, index == 0 || index == 1, isPickCity)
                        })
                    }
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful city search result is handled, and all of its extras are copied into
        // the ItinEntryActivity intent.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            context?.let {
                it.startActivity(Intent(context, ItinEntryActivity::class.java).putExtras(data!!.extras!!))
            }
        }
    }

    /**
     * Called when the fragment is shown or hidden, so the countries are fetched again each time it
     * reappears.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadItinCountry()
        } else {
            recyclerview.removeAllCells()
        }
    }

}
