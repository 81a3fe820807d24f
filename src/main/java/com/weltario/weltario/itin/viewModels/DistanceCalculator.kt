/*
 * Estimates driving, public-transit and walking minutes between two DataLocations from their
 * straight-line distance. getTransitTimePack measures the distance with Location.distanceBetween
 * and turns it into minutes with one lookup per mode. It then raises each result to a per-mode
 * minimum. getTrasnitTimePackWithOnePreset builds on that pack and replaces one mode's value with
 * a known time.
 */
package com.weltario.weltario.itin.viewModels

import android.location.Location

import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.main.data.DataLocation

object DistanceCalculator {

    /**
     * Fields are var so getTrasnitTimePackWithOnePreset can overwrite one mode after the pack is
     * built; the constructor order is drive, transit, walk.
     */
    class TransitTimePack(var driveTime: Int, var transitTime: Int, var walkTime: Int) {}

    private fun getDistanceBetweenTwoPoint(
        startLat: Double,
        startLng: Double,
        endLat: Double,
        endLng: Double
    ): Float {
        // distanceBetween writes the distance in meters to index 0 and, given room, bearings to
        // indexes 1 and 2; only the distance is read.
        val fs = floatArrayOf(0F, 0F, 0F);
        Location.distanceBetween(startLat, startLng, endLat, endLng, fs);
        return fs[0];
    }

    /**
     * Maps kilometres to minutes through bands checked in order. Neighbouring bands share their
     * edges, so a value exactly on an edge takes the earlier band: exactly 0.4 km returns 2, and
     * 1.5 km returns 4. An input that no band matches returns 0.
     */
    private fun calDrivingTime(distanceInMeters: Float): Int {
        val km = distanceInMeters / 1000;

        if (km >= 0 && km <= 0.2F) return 1;
        if (km >= 0.2F && km <= 0.4F) return 2;
        if (km >= 0.4F && km <= 0.6F) return 1;
        if (km >= 0.6F && km <= 0.8F) return 2;
        if (km >= 0.8F && km <= 1) return 3;
        if (km >= 1 && km <= 1.2F) return 2;
        if (km >= 1.2F && km <= 1.4F) return 3;
        if (km >= 1.4F && km <= 1.6F) return 4;
        if (km >= 1.6F && km <= 1.8F) return 3;
        if (km >= 1.8F && km <= 2) return 4;
        if (km >= 2 && km <= 2.5F) return 5;
        if (km >= 2.5F && km <= 3) return 4;
        if (km >= 3 && km <= 3.5F) return 6;
        if (km >= 3.5F && km <= 4) return 5;
        if (km >= 4 && km <= 4.5F) return 6;
        if (km >= 4.5F && km <= 5) return 7;
        if (km >= 5 && km <= 5.5F) return 8;
        if (km >= 5.5F && km <= 6) return 9;
        if (km >= 6 && km <= 6.5F) return 10;
        if (km >= 6.5F && km <= 7) return 11;
        if (km >= 7 && km <= 7.5F) return 11;
        if (km >= 7.5F && km <= 8) return 12;
        if (km >= 8 && km <= 8.5F) return 13;
        if (km >= 8.5F && km <= 9) return 13;

        // Adds one minute per whole kilometre beyond 9 km to 13; e.g. 11.5 km gives 13 +
        // 2 = 15.
        if (km >= 9 && km <= Float.MAX_VALUE) {
            var count = 13;
            var distLeft = km - 9;

            // Only whole kilometres count and the fractional remainder is dropped, so 9.9 km still
            // gives 13.
            while (distLeft >= 1) {
                distLeft--;
                count++;
            }

            return count;
        }

        return 0;
    }

    /**
     * Uses the same ordered-band scheme as calDrivingTime with larger values. For example, 1.7 km
     * falls in the 1.6 to 1.8 band and returns 8, and exactly 1.8 km also returns 8 because the
     * earlier band wins.
     */
    private fun calTransitTime(distanceInMeters: Float): Int {
        val km = distanceInMeters / 1000;

        if (km >= 0 && km <= 0.2F) return 3;
        if (km >= 0.2F && km <= 0.4F) return 4;
        if (km >= 0.4F && km <= 0.6F) return 3;
        if (km >= 0.6F && km <= 0.8F) return 4;
        if (km >= 0.8F && km <= 1) return 5;
        if (km >= 1 && km <= 1.2F) return 4;
        if (km >= 1.2F && km <= 1.4F) return 5;
        if (km >= 1.4F && km <= 1.6F) return 6;
        if (km >= 1.6F && km <= 1.8F) return 8;
        if (km >= 1.8F && km <= 2) return 7;
        if (km >= 2 && km <= 2.5F) return 9;
        if (km >= 2.5F && km <= 3) return 10;
        if (km >= 3 && km <= 3.5F) return 11;
        if (km >= 3.5F && km <= 4) return 12;
        if (km >= 4 && km <= 4.5F) return 13;

        if (km >= 4.5F && km <= 5) return 14;
        if (km >= 5 && km <= 5.5F) return 15;
        if (km >= 5.5F && km <= 6) return 17;
        if (km >= 6 && km <= 6.5F) return 18;
        if (km >= 6.5F && km <= 7) return 19;
        if (km >= 7 && km <= 7.5F) return 21;
        if (km >= 7.5F && km <= 8) return 22;
        if (km >= 8 && km <= 8.5F) return 23;
        if (km >= 8.5F && km <= 9) return 25;

        // Each whole half kilometre beyond 9 km counts from 25; e.g. 10 km is 2 halves: they
        // add 1 and 1, giving 27.
        if (km >= 9 && km <= Float.MAX_VALUE) {
            var count = 25;
            var distLeft = km - 9;

            // The cycle index wraps to 0 after the third step, so each full 1.5 km past 9 adds 4
            // minutes. For example, 10.5 km gives 25 + 1 + 1 + 2 = 29, and a leftover under 0.5 km
            // adds nothing.
            var i = 0;
            val cycle = intArrayOf(1, 1, 2);

            // every further half kilometre adds 1, 1, 2 minutes in turn
            while (distLeft >= 0.5F) {
                distLeft -= (0.5).toFloat();
                count += cycle[i];
                i++;
                if (i == 3) {
                    i = 0;
                }
            }
            return count;
        }

        return 0;
    }

    private fun calWalkingTime(distanceInMeters: Float): Int {
        // Assumes 75 m per minute and rounds to the nearest minute; for example, 1000 m is 13.33,
        // giving 13.
        return Math.round((distanceInMeters / 75));
    }

    /**
     * Example: 500 m gives driving 1, transit 3 and walking round(6.67) = 7 from the lookups, and
     * the floors below raise them to 3, 6 and 8.
     */
    fun getTransitTimePack(startingLocation: DataLocation, endLocation: DataLocation): TransitTimePack {
        val distanceInMeters = getDistanceBetweenTwoPoint(
            startingLocation.lat, startingLocation.lng,
            endLocation.lat, endLocation.lng
        )

        var drivingTime = calDrivingTime(distanceInMeters);
        var transitTime = calTransitTime(distanceInMeters);
        var walkingTime = calWalkingTime(distanceInMeters);

        // Each floor replaces any value at or below it, so this method never reports under 3
        // driving, 6 transit or 8 walking minutes.
        if (drivingTime <= 3) {
            drivingTime = 3;
        }

        if (transitTime <= 6) {
            transitTime = 6;
        }

        if (walkingTime <= 8) {
            walkingTime = 8;
        }

        return TransitTimePack(drivingTime, transitTime, walkingTime);
    }

    /**
     * Distance runs from startPoint to previousLocation. The chosen mode then takes
     * travelTimeInMinute as given, bypassing the floors, while the other two modes keep their
     * estimates.
     */
    fun getTrasnitTimePackWithOnePreset(transitMethod: ItinMainChaingData.TRANSIT_METHOD, travelTimeInMinute: Int, startPoint: DataLocation, previousLocation: DataLocation): TransitTimePack {
        val transitTimePack = getTransitTimePack(startPoint, previousLocation);

        when(transitMethod) {
            ItinMainChaingData.TRANSIT_METHOD.WALK -> transitTimePack.walkTime = travelTimeInMinute;
            ItinMainChaingData.TRANSIT_METHOD.DRIVE -> transitTimePack.driveTime = travelTimeInMinute;
            ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT -> transitTimePack.transitTime = travelTimeInMinute;
        }

        return transitTimePack;
    }
}
