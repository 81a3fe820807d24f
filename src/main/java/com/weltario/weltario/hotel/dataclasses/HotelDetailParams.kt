/*
 * Empty Serializable class with no properties or behaviour; its instances carry no data.
 */
package com.weltario.weltario.hotel.dataclasses

import android.annotation.SuppressLint
import java.io.Serializable

@SuppressLint("ParcelCreator")
class HotelDetailParams():Serializable
