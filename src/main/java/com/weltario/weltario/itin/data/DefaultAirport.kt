/*
 * Wraps a DataLocation, which the constructor allows to be null.
 */
package com.weltario.weltario.itin.data

import com.weltario.weltario.main.data.DataLocation

class DefaultAirport(val location: DataLocation?)
