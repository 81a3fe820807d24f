/*
 * Shows the hotel service category screen by reading a category id and layer from the launching
 * intent and placing a HotelServiceFragment built from them into the fragment holder layout.
 */
package com.weltario.weltario.shop.HotelService

import android.os.Bundle
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.shop.HOTEL_SERVICE_CATEGORY_ID_TAG
import com.weltario.weltario.shop.HOTEL_SERVICE_LAYER_TAG

class HotelServiceCateActivity : LanguageSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_holder)

        // When an extra is missing, the category id falls back to 0 and the layer to 1.
        val cateId = intent.getIntExtra(HOTEL_SERVICE_CATEGORY_ID_TAG,0)
        val layer = intent.getIntExtra(HOTEL_SERVICE_LAYER_TAG,1)

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing fragment, so adding again would stack a duplicate.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(
            R.id.fragment_holder, HotelServiceFragment.newInstance(
                cateId,
                layer
            )
        ).commit()
    }
}
