/*
 * Pairs an Int day with its location list, serializable through java.io.Serializable.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataUserItinDay(val day:Int, val locations:List<DataUserItinLocation>):Serializable{

}
