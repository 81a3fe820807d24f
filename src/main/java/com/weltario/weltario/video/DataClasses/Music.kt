/*
 * Immutable record of a music track; its name is a MultipleLanguage, and cover, author and details
 * may be null.
 */
package com.weltario.weltario.video.DataClasses

import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.MultipleLanguage

data class Music(val duration: Int,
                 val id: Int,
                 val name: MultipleLanguage,
                 val cover: DataFile?,
                 val url: String,
                 val author: String?,
                 val details: String?
)
