/*
 * Shows a bottom sheet asking the user to confirm an arrival-time or stay-duration change in an
 * itinerary preview. The caller builds it with newInstance, which puts the PreviewDataInfo into
 * the bundle field. The caller must also pass a confirm listener through setConfirmOnClickListener
 * before the view is created. onCreate reads the preview back out of that bundle, and onCreateView
 * writes a hint sentence chosen by the preview result and lists every preview stop with its start
 * time. onCreateDialog opens the sheet fully expanded; cancel dismisses it, while what confirm
 * does is left entirely to the caller's listener.
 */
package com.weltario.weltario.itin.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weltario.weltario.R
import com.weltario.weltario.itin.data.PreviewDataInfo
import com.weltario.weltario.utility.Util
import java.text.SimpleDateFormat
import java.util.Calendar

class AdjustArrivalTimeConfirmDialogFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * The preview goes into a plain field rather than the fragment arguments, so it lives only
         * as long as this instance; a recreated fragment has bundle null, which onCreateView
         * checks.
         */
        fun newInstance(previewDataInfo: PreviewDataInfo): AdjustArrivalTimeConfirmDialogFragment {
            val fragment = AdjustArrivalTimeConfirmDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("previewDataInfo", previewDataInfo)
            fragment.bundle = bundle
            return fragment
        }
    }

    var bundle: Bundle? = null
    lateinit var confirmAdjustArrivalTimeOnClickListener: View.OnClickListener
    lateinit var previewDataInfo: PreviewDataInfo

    /**
     * Forces the sheet to STATE_EXPANDED once the dialog is shown, so it opens at full height
     * instead of the collapsed peek height. Any failure, such as a dialog that is not a
     * BottomSheetDialog or a missing sheet view, is swallowed and the sheet keeps its default
     * state.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { dialog ->
            try {
                val d = dialog as BottomSheetDialog
                val bottomSheet = d.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            } catch (e: Exception) {
            }
        }
        return dialog
    }

    /**
     * Applies the style before super.onCreate and loads previewDataInfo from bundle. When bundle
     * is null the lateinit stays unset, so onCreateView has to return before it reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NORMAL, R.style.DialogFragment)
        if (bundle != null) {
            previewDataInfo = bundle!!.getSerializable("previewDataInfo") as PreviewDataInfo
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Must be called before the view is created, because onCreateView hands this listener to the
     * confirm button, and reading the lateinit unset throws.
     */
    fun setConfirmOnClickListener(onClickListener: View.OnClickListener) {
        this.confirmAdjustArrivalTimeOnClickListener = onClickListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A dialog that the system recreates has neither the preview nor the listener: it closes.
        if (bundle == null) { dismiss(); return null }
        val rootView = inflater.inflate(R.layout.itin_adjust_arrival_time_confirm_dialog, container, false)

        dialog!!.setCanceledOnTouchOutside(true)

        val confirmButton = rootView.findViewById<Button>(R.id.confirm)
        confirmButton.setOnClickListener(confirmAdjustArrivalTimeOnClickListener)

        // The hint uses 24-hour HH:mm, so a target start of 14:05 yields "14:05". targetIndex
        // picks the stop being changed, and affectedIndex picks the stop whose time or stay shifts
        // as a result. Both index into itinMainDataPreview and must be in range.
        val simpleDate2 = SimpleDateFormat("HH:mm")
        val targetChangeTime = simpleDate2.format(previewDataInfo.itinMainDataPreview[previewDataInfo.targetIndex].itinMainChaingData.startTime.time)
        val targetDuration = previewDataInfo.itinMainDataPreview[previewDataInfo.targetIndex].itinMainChaingData.duration
        val locationName = previewDataInfo.itinMainDataPreview[previewDataInfo.targetIndex].location?.name?.parse()
        val affectedName = previewDataInfo.itinMainDataPreview[previewDataInfo.affectedIndex].location?.name?.parse()

        val simpleDate3 = SimpleDateFormat("HH:mm")
        val affectedOriginalTime = simpleDate3.format(previewDataInfo.itinMainDataPreview[previewDataInfo.affectedIndex].itinMainChaingData.startTime.time)
        val affectedOriginalDuration = previewDataInfo.itinMainDataPreview[previewDataInfo.affectedIndex].itinMainChaingData.duration
        // Picks one of five hint templates by preview result. LESS_DURATION and MORE_DURATION
        // quote the affected stop's original duration, and GENERAL quotes its original start time.
        // TIME_CLASH passes the new time and both stop names. DURATION_CHANGE shows the target's
        // new duration through Util.minuteToDisplayTime, followed by the affected stop's time and
        // name.
        when (previewDataInfo.previewResult) {
            PreviewDataInfo.PREVIEW_RESULT.LESS_DURATION -> {
                rootView.findViewById<TextView>(R.id.hint_1).apply {
                    this.text = getString(R.string.itinerary_adjust_arrival_time_less_stay_duration, targetChangeTime, locationName, affectedName, affectedOriginalDuration.toString())
                }
            }
            PreviewDataInfo.PREVIEW_RESULT.MORE_DURATION -> {
                rootView.findViewById<TextView>(R.id.hint_1).apply {
                    this.text = getString(R.string.itinerary_adjust_arrival_time_more_stay_duration, targetChangeTime, locationName, affectedName, affectedOriginalDuration.toString())
                }
            }
            PreviewDataInfo.PREVIEW_RESULT.GENERAL -> {
                rootView.findViewById<TextView>(R.id.hint_1).apply {
                    this.text = getString(R.string.itinerary_adjust_arrival_time_time_changed, targetChangeTime, locationName, affectedOriginalTime, affectedName)
                }
            }
            PreviewDataInfo.PREVIEW_RESULT.TIME_CLASH -> {
                rootView.findViewById<TextView>(R.id.hint_1).apply {
                    this.text = getString(R.string.itinerary_adjust_arrival_time_time_clash, targetChangeTime, locationName, affectedName)
                }
            }
            PreviewDataInfo.PREVIEW_RESULT.DURATION_CHANGE -> {
                rootView.findViewById<TextView>(R.id.hint_1).apply {
                    this.text = getString(R.string.itinerary_adjust_custom_duration, Util.minuteToDisplayTime(this@AdjustArrivalTimeConfirmDialogFragment.context!!, targetDuration), affectedOriginalTime, affectedName)
                }
            }
        }

        // i tracks the position in itinMainDataPreview so the row at targetIndex can be singled
        // out. Each cell is inflated against the container for its layout params but attached only
        // at the end of its pass.
        var i = 0
        for (data in previewDataInfo.itinMainDataPreview) {
            val locationDataCellView = inflater.inflate(R.layout.itin_adjust_arrival_time_confirm_dialog_location_cell, rootView.findViewById<LinearLayout>(R.id.location_list_container), false)
            // The list uses 12-hour h:mm a, so 14:05 shows as 2:05 PM in an English locale, unlike
            // the 24-hour hint above.
            val timeText = SimpleDateFormat("h:mm a").format(data.itinMainChaingData.startTime.time)

            // The target row gets its own colour and a suffix. The suffix is its new stay length
            // when the result is DURATION_CHANGE, and the current-change label otherwise.
            if (i == previewDataInfo.targetIndex) {
                if (previewDataInfo.previewResult == PreviewDataInfo.PREVIEW_RESULT.DURATION_CHANGE) {
                    locationDataCellView.findViewById<TextView>(R.id.time_and_location_name).apply {
                        this.text = "$timeText - ${data.location?.name?.parse()} (${getString(R.string.stay)}${Util.minuteToDisplayTime(this@AdjustArrivalTimeConfirmDialogFragment.context!!, targetDuration)})"
                    }
                } else {
                    locationDataCellView.findViewById<TextView>(R.id.time_and_location_name).apply {
                        this.text = "$timeText - ${data.location?.name?.parse()} (${getString(R.string.itinerary_adjust_arrival_time_current_change)})"
                    }
                }
                locationDataCellView.findViewById<TextView>(R.id.time_and_location_name).setTextColor(Color.parseColor("#a10000"))
            } else {
                // Any stop whose start Calendar has a day of month above 1 gets the tomorrow
                // prefix. For example, day 2 at 9:00 shows the prefix before 9:00 AM, so preview
                // times are expected on day 1 with next-day stops on a later day. The target row
                // never gets this prefix.
                if (data.itinMainChaingData.startTime.get(Calendar.DAY_OF_MONTH) > 1) {
                    locationDataCellView.findViewById<TextView>(R.id.time_and_location_name).apply {
                        this.text = "${getString(R.string.tomorrow)} $timeText - ${data.location?.name?.parse()}"
                    }
                } else {
                    locationDataCellView.findViewById<TextView>(R.id.time_and_location_name).apply {
                        this.text = "$timeText - ${data.location?.name?.parse()}"
                    }
                }
                locationDataCellView.findViewById<TextView>(R.id.time_and_location_name).setTextColor(Color.parseColor("#0d0c0c"))
            }

            val exlamationMarkView = locationDataCellView.findViewById<View>(R.id.exclamation_mark)
            // Comparing with true treats a null isStartTimeClash as no clash. INVISIBLE rather
            // than GONE keeps the mark's space in the row.
            if (data.itinMainChaingData.isStartTimeClash == true) {
                exlamationMarkView.visibility = View.VISIBLE
            } else {
                exlamationMarkView.visibility = View.INVISIBLE
            }
            rootView.findViewById<LinearLayout>(R.id.location_list_container).addView(locationDataCellView)
            i++
        }

        // cancel button closes this dialog
        rootView.findViewById<Button>(R.id.cancel).setOnClickListener({
            // Only dismisses; the confirm listener is never called on this path.
            dismiss()
        })

        return rootView
    }
}
