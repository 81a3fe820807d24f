/*
 * Serializable point of interest pairing an id with a multilingual name.
 */
package com.weltario.weltario.hotel.dataclasses

import com.weltario.weltario.main.data.MultipleLanguage

import java.io.Serializable

data class Poi (
        val id : String,
        val name : MultipleLanguage
): Serializable
