/*
 * Chooses a category icon drawable for a location, in three variants that run the same ordered
 * checks through Checker. The tests go nightlife, shopping, restaurant, airport, then hotel, and
 * the first match wins; a location that matches none gets the mountain icon.
 */
package com.weltario.weltario.itin.viewModels

import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataLocation

object LocationCateIconProvider{
  /**
   * A location that passes several checks, for example both nightlife and shopping, gets the
   * earlier one, here the drink icon.
   */
  fun getIconRes(location: DataLocation) : Int {
    return if (Checker.isNightLife(location))
      R.drawable.icon_location_drink
    else if (Checker.isShopping(location))
      R.drawable.icon_location_shop
    else if (Checker.isResturant(location))
      R.drawable.icon_location_food
    else if(Checker.isAirport(location))
      R.drawable.icon_location_airport
    else if(Checker.isHotel(location))
      R.drawable.icon_location_bed
    else
      R.drawable.icon_location_mountain
  }

  /**
   * Same order and fallback as getIconRes, but the drawables come from the itin_edit_icon set.
   */
  fun getIconResNoRound(location: DataLocation): Int
  {
    return if (Checker.isNightLife(location))
      R.drawable.itin_edit_icon_nightlife
    else if (Checker.isShopping(location))
      R.drawable.itin_edit_icon_shop
    else if (Checker.isResturant(location))
      R.drawable.itin_edit_icon_food
    else if(Checker.isAirport(location))
      R.drawable.itin_edit_icon_airport
    else if(Checker.isHotel(location))
      R.drawable.itin_edit_icon_bed
    else
      R.drawable.itin_edit_icon_mountain
  }

  /**
   * Returns the same drawable as getIconRes in every case.
   */
  fun getIconResWithBg(location: DataLocation) : Int {
    return if (Checker.isNightLife(location))
      R.drawable.icon_location_drink
    else if (Checker.isShopping(location))
      R.drawable.icon_location_shop
    else if (Checker.isResturant(location))
      R.drawable.icon_location_food
    else if(Checker.isAirport(location))
      R.drawable.icon_location_airport
    else if(Checker.isHotel(location))
      R.drawable.icon_location_bed
    else
      R.drawable.icon_location_mountain
  }
}
