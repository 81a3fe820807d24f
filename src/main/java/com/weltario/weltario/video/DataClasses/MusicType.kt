/*
 * Immutable pairing of a music type id with its MultipleLanguage name.
 */
package com.weltario.weltario.video.DataClasses

import com.weltario.weltario.main.data.MultipleLanguage

data class MusicType(val id: Int, val name: MultipleLanguage)
