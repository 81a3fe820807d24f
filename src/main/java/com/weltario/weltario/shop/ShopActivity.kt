/*
 * Hosts a ShopFragment in the fragment_holder layout, passing on the category, layer, shop ID,
 * city ID and city name hint from the launching intent; missing numbers default to 0, 1 and -1.
 */
package com.weltario.weltario.shop

import android.os.Bundle
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity

class ShopActivity : LanguageSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_holder)
        val shopCatID = intent.getIntExtra(SHOP_CATEGORY_ID_TAG, 0)
        val layer = intent.getIntExtra(SHOP_LAYER_TAG, 1)
        val shopID = intent.getIntExtra(SHOP_ID_TAG, -1)
        val cityID = intent.getStringExtra(SHOP_CITY_ID_TAG)
        val cityNameHint = intent.getStringExtra(CITY_NAME_HINT_TAG)

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding again would stack a duplicate.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragment_holder, ShopFragment.newInstance(shopCatID, layer, shopID, cityID, cityNameHint)).commit()
    }


}
