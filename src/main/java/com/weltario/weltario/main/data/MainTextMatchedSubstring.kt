/*
 * Plain length-and-offset pair with data-class equality and copy.
 */
package com.weltario.weltario.main.data

data class MainTextMatchedSubstring(val length: Int, val offset: Int)
