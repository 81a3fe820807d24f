/*
 * Pairs a mutable list of Prediction with a status string; equality compares both.
 */
package com.weltario.weltario.main.data

data class GoogleLocationReturn(
    val predictions: MutableList<Prediction>,
    val status: String
){
}
