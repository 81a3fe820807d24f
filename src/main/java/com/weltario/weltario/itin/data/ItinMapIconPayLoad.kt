/*
 * Declares an empty class that carries no data or behaviour.
 */
package com.weltario.weltario.itin.data

class ItinMapIconPayLoad
