/*
 * Shows a picker dialog of contact actions built from a Shop or, when no shop was set, from a
 * DataLocation, so the caller must assign one of the lateinit properties before the dialog is
 * created. onDialogCreated turns each non-null contact field into a PickerCell whose tag names the
 * action and whose data holds the value. handelCellOnclick then dispatches on that tag to dial,
 * email, browse, open WhatsApp, show the WeChat fragment or start navigation.
 */
package com.weltario.weltario.shop

import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.PickerCell
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.shop.Dataclasses.Shop
import com.weltario.weltario.utility.makeCall
import com.weltario.weltario.utility.openBrowser
import com.weltario.weltario.utility.openWtsapp
import com.weltario.weltario.utility.sendEmail
import com.weltario.weltario.utility.startNav

class ShopContectPickerFragment : PickerDialogFragment() {
    private val CALL_TAG = "call"
    private val WEB_TAG = "web"
    private val EMAIL_TAG = "email"
    private val WTSAPP_TAG = "wtsapp"
    private val WX_TAG = "wx"
    private val NAV_TAG = "nav"


    override fun getTitleResourceId(): Int? {
        return R.string.contacts
    }

    /**
     * When both are set, shop wins, and its list never includes a navigation entry.
     */
    lateinit var shop: Shop
    lateinit var location: DataLocation
    override fun onDialogCreated() {
        super.onDialogCreated()
        if (::shop.isInitialized) {
            val data: MutableList<PickerCell> = mutableListOf()
            // Phone, website and email are read only when the shop has a location, while wechat
            // and whatsapp are added regardless of it.
            shop.location?.let {
                if (shop.location?.phone != null)
                    data.add(PickerCell(R.string.call, CALL_TAG, shop.location?.phone))
                if (shop.location?.website != null)
                    data.add(PickerCell(R.string.website, WEB_TAG, shop.location?.website))
                if (shop.location?.email != null)
                    data.add(PickerCell(R.string.email, EMAIL_TAG, shop.location?.email))
            }
            shop.wechat?.let {
                data.add(PickerCell(R.string.wechat, WX_TAG, shop.wechat))
            }
            shop.whatsapp?.let {
                data.add(PickerCell(R.string.whatsapp, WTSAPP_TAG, shop.whatsapp))
            }
            addCells(data)
        } else if (::location.isInitialized) {
            val data: MutableList<PickerCell> = mutableListOf()
            if (location.phone != null)
                data.add(PickerCell(R.string.call, CALL_TAG, location.phone))
            if (location.website != null)
                data.add(PickerCell(R.string.website, WEB_TAG, location.website))
            if (location.email != null)
                data.add(PickerCell(R.string.email, EMAIL_TAG, location.email))
            // Navigation needs both coordinates; the cell data joins them as "lat,lng", for
            // example 52.5 and 13.4 give "52.5,13.4".
            if (location.lat != null && location.lng != null)
                data.add(PickerCell(R.string.location_nav, NAV_TAG, "${location.lat},${location.lng}"))
            addCells(data)
        }
    }

    override fun handelCellOnclick(cell: SimpleCell<*, *>) {
        if (cell !is PickerCell)
            return
        // Cells whose data is not a String are skipped, so the helper calls below always receive a
        // String.
        if (cell.data !is String)
            return
        when (cell.tag) {
            CALL_TAG -> {
                context!!.makeCall(cell.data)
            }
            EMAIL_TAG -> {
                context!!.sendEmail(cell.data)
            }
            WEB_TAG -> {
                context!!.openBrowser(cell.data)
            }
            WX_TAG -> {
                // The WeChat entry opens ShopWxFragment instead of using the cell's value.
                ShopWxFragment().show(fragmentManager!!)
            }
            WTSAPP_TAG -> {
                context!!.openWtsapp(cell.data)
            }
            NAV_TAG -> {
                // Uses the location property rather than the cell data; NAV cells are built only
                // in the location branch, so location is set here.
                context!!.startNav(location)
            }


        }


    }


    /**
     * Without a confirm button, a tap on a cell acts at once.
     */
    override fun needConfirmButton(): Boolean {
        return false
    }

}
