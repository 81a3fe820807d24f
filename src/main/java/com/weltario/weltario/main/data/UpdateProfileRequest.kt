/*
 * Holds profile update fields, each optional and null by default, including an image and old and
 * new passwords.
 */
package com.weltario.weltario.main.data

data class UpdateProfileRequest(
    val dob: String? = null,
    val gender: String? = null,
    val image: DataFile? = null,
    val name: String? = null,
    val new_password: String? = null,
    val old_password: String? = null,
    val description: String? = null,
)
