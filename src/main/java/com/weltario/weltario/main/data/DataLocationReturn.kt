/*
 * Wraps a nullable results list of DataLocation, where null differs from an empty list.
 */
package com.weltario.weltario.main.data

data class DataLocationReturn( val results: List<DataLocation>?)
