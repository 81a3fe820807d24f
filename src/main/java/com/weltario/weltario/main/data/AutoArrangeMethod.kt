/*
 * Maps each of the two arrangement choices to a fixed integer code, 0 or 1.
 */
package com.weltario.weltario.main.data

enum class AutoArrangeMethod(val method: Int){
    SHORTEST(0), SMART(1)
}
