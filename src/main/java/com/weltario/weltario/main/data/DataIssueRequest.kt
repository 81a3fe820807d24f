/*
 * Mutable request holder where id and type must be given, while details defaults to an empty
 * string.
 */
package com.weltario.weltario.main.data

data class DataIssueRequest(var details: String = ""
                            ,var id: String
                            ,var type: String)
