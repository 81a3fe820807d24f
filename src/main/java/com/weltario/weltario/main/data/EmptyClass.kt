/*
 * Mutable title and image resource id, both null unless set; equality is identity.
 */
package com.weltario.weltario.main.data

class EmptyClass(
    var title : String? = null,
    var imageResId : Int? = null
)
