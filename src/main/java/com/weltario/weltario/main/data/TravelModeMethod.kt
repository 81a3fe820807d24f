/*
 * Travel modes, each carrying a lowercase string form; for example, TRANSIT holds "transit".
 */
package com.weltario.weltario.main.data

enum class TravelModeMethod(val travel_mode_method: String) {
    DRIVING("driving"),
    WALKING("walking"),
    BICYCLING("bicycling"),
    TRANSIT("transit"),
    CUSTOM("custom")
}
