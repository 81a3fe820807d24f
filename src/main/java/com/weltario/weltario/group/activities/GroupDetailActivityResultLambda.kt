/*
 * Accepts a group and ignores it, acting as an empty result handler.
 */
package com.weltario.weltario.group.activities

import com.weltario.weltario.group.data.DataGroup

object GroupDetailActivityResultLambda: (DataGroup) -> Unit {
    override fun invoke(p1: DataGroup) {

    }
}
