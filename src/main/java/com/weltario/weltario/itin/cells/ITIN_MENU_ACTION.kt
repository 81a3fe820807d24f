/*
 * Enumerates the actions an itinerary menu can request, from saving and arranging to sharing.
 */
package com.weltario.weltario.itin.cells

enum class ITIN_MENU_ACTION{
    SAVE,
    ARRANGE,
    TRANSIT,
    REAL_TIME_TRANSIT,
    DELETE,
    EXIT,
    GENERAL_SETTING,
    SHARE
}
