/*
 * Wraps one Int count in a data class, giving value-based equals, hashCode and copy.
 */
package com.weltario.weltario.main.data

data class CounterViewing(val viewing: Int)
