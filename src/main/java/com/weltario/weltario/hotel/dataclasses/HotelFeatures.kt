/*
 * Serializable hotel feature with a multilingual name, an optional icon file and an integer id;
 * data-class equality compares all three.
 */
package com.weltario.weltario.hotel.dataclasses

import android.annotation.SuppressLint
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.MultipleLanguage
import java.io.Serializable

@SuppressLint("ParcelCreator")
data class HotelFeatures(
        val name: MultipleLanguage,
        val icon : DataFile?,
        val id : Int
) : Serializable {
}
