/*
 * Holds error fields; object_name and object_id are typed Any, so they accept values of any type.
 */
package com.weltario.weltario.main.data

data class ApiErrorReponseBody(
        val object_name: Any,
        val error_message: String,
        val error_code: Int,
        val object_id: Any,
        val error_messages: MultipleLanguage)
