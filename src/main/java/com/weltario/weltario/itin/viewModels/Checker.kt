/*
 * Classifies a DataLocation by comparing its string category_id with fixed codes. The airport
 * check instead looks for a tag whose integer category_tag_id matches one fixed value. Every check
 * returns false for a null location, and the airport check also returns false when tags is null.
 */
package com.weltario.weltario.itin.viewModels

import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataLocationTypeTag

object Checker {
    fun isHotel(location: DataLocation?): Boolean {
        return location?.category_id == "3";
    }

    fun isAirport(location: DataLocation?): Boolean {
        return location?.tags?.any { tag: DataLocationTypeTag -> tag.category_tag_id == 54 } ?: false;
    }

    fun isNightLife(location: DataLocation?): Boolean {
        return location?.category_id == "7";
    }

    fun isShopping(location: DataLocation?): Boolean {
        return location?.category_id == "1";
    }

    fun isResturant(location: DataLocation?): Boolean {
        return location?.category_id == "5";
    }
}
