/*
 * Holds one content record whose text is multilingual; every field is nullable.
 */
package com.weltario.weltario.main.data

data class DataContent (
  val id: String?,
  val content: MultipleLanguage?,
  val ctime: String?,
  val template_Id: String?,
  val mtime: String?
)
