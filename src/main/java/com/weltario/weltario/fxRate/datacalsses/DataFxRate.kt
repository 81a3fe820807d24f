/*
 * Holds one currency entry: its code as id, localized name, rate, optional image and symbol. It is
 * Serializable.
 */
package com.weltario.weltario.fxRate.datacalsses

import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.MultipleLanguage

import java.io.Serializable

data class DataFxRate(val id : String, val name : MultipleLanguage, val rate : Float, val image : DataFile?, val symbol : String) : Serializable
