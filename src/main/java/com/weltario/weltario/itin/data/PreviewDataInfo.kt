/*
 * Serializable bundle of preview rows with target and affected indices and a result kind naming
 * the change.
 */
package com.weltario.weltario.itin.data

import java.io.Serializable

class PreviewDataInfo (val itinMainDataPreview : List<ItinMainDataPreview>,val targetIndex : Int,val affectedIndex: Int,val previewResult: PREVIEW_RESULT) :
    Serializable {

    enum class PREVIEW_RESULT {

        TIME_CLASH, GENERAL, LESS_DURATION, MORE_DURATION, DURATION_CHANGE
    }

}
