/*
 * Holds an address as four non-null strings; Serializable lets it pass through Java serialization.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class Address(val country: String, val street: String, val extended: String, val locality: String) : Serializable
