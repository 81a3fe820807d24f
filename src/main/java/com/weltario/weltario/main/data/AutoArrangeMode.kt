/*
 * Bundles four Int values with an AutoArrangeMethod, so one object carries that method together
 * with the Int fields beside it.
 */
package com.weltario.weltario.main.data

data class AutoArrangeMode(
        val auto_arrange_mode_drawable_id: Int,
        val auto_arrange_mode_large_drawable_id: Int,
        val auto_arrange_mode_string_id: Int,
        val auto_arrange_mode: AutoArrangeMethod,
        val auto_arrange_mode_detail_string_id: Int
)
