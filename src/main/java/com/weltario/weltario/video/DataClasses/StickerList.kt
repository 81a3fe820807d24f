/*
 * Immutable grouping of stickers under a list id and a MultipleLanguage name.
 */
package com.weltario.weltario.video.DataClasses

import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.MultipleLanguage

data class StickerList(val id: Long, val name: MultipleLanguage,  val stickers: List<Sticker>){

    /**
     * A sticker's icon may be null.
     */
    data class Sticker(val id: Long, val name: MultipleLanguage, val url: String, val icon: DataFile?)

}
