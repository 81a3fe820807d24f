/*
 * Holds one mutable string that must be given at construction, with no default.
 */
package com.weltario.weltario.main.data

data class DataDummy(
    var dummy: String
)
