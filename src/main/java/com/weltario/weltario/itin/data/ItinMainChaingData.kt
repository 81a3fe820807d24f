package com.weltario.weltario.itin.data

import com.weltario.weltario.itin.viewModels.DistanceCalculator
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataVideo
import java.util.Calendar

/**
 * Every leg defaults to driving, so selectedTransitTime reads driveTime until selectedMethod is
 * changed.
 */
class ItinMainChaingData(var position: Int,
                         var startTime: Calendar,
                         var duration: Int,
                         var day: Int,
                         var isDraging: Boolean = false,
                         var transitTime: DistanceCalculator.TransitTimePack?,
                         var description: String? = null,
                         var selectedMethod: TRANSIT_METHOD = TRANSIT_METHOD.DRIVE,
                         var post: DataPost? = null,
                         var displayPosition : Int? = null,
                         var video : DataVideo? = null,
                         var images : List<DataFile>? = null,
                         var isStartTimeClash : Boolean = false) {

    // The time of the selectedMethod leg, read from the transitTime pack
    val selectedTransitTime: Int get() {

        // A missing pack or a missing time for the chosen method counts as 0, so that leg adds no
        // time.
        return when(selectedMethod) {

            TRANSIT_METHOD.DRIVE -> transitTime?.driveTime ?: 0
            TRANSIT_METHOD.PUBLIC_TRANSIT -> transitTime?.transitTime ?: 0
            TRANSIT_METHOD.WALK -> transitTime?.walkTime ?: 0

        }

    }



    /**
     * selectedTransitTime's when has no else branch, so a new method here must also get a branch there.
     */
    enum class TRANSIT_METHOD{

        DRIVE, PUBLIC_TRANSIT,WALK

    }

}
