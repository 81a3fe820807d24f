package com.weltario.weltario.itin.fragment

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/**
 * Two-digit day then month, e.g. 5 March becomes "05/03".
 */
fun LocalDate.toddmm(): String {
    val formatter = DateTimeFormatter.ofPattern("dd/MM")
    return format(formatter)
}
