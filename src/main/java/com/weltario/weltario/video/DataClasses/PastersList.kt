/*
 * Immutable grouping of pasters under a named list, where every paster requires a url and an icon.
 */
package com.weltario.weltario.video.DataClasses

import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.MultipleLanguage

data class PastersList(val id: Long, val name: MultipleLanguage,  val pasters: List<Paster>){

    data class Paster(val id: Long, val name: MultipleLanguage, val url: String,val icon: DataFile)

}
