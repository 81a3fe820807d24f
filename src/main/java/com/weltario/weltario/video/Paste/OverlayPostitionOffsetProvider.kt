/*
 * Supplies integer x and y offsets, and PasteLayout passes one to each TextPaste it creates.
 */
package com.weltario.weltario.video.Paste

interface OverlayPostitionOffsetProvider {
    fun getXOffset(): Int

    fun getYOffset(): Int
}
