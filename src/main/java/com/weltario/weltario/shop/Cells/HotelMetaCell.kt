/*
 * Shows and edits the room, adult and child counts of a hotel booking inside one list cell. The
 * numbers shown come from HotelPartialMeta values that ObservableCell takes from the given
 * observable and passes to rederLayout. Plus and minus taps never change a count locally. They are
 * forwarded to OnHotelMetaInput with isAdd true or false, so the display changes only after the
 * listener emits a new HotelPartialMeta into that same observable.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle

import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.HotelGuestPickingFragment.HotelPartialMeta

import io.reactivex.Observable

class HotelMetaCell(observable: Observable<HotelPartialMeta>, val listener: OnHotelMetaInput, lifecycle: Lifecycle):
        ObservableCell<HotelPartialMeta, Observable<HotelPartialMeta>, HotelMetaCell.HotelMetaCellViewHolder>(observable, lifecycle) {
    /**
     * Writes the three counts as text, then sets each minus button's enabled state from its count.
     * For example, adultCount 1 and childCount 0 disable both of those minus buttons, while
     * roomCount 2 leaves room minus enabled.
     */
    override fun rederLayout(t: HotelPartialMeta, v: HotelMetaCellViewHolder) {
        v.roomCount.text = t.roomCount.toString()
        v.adultCount.text = t.adultCount.toString()
        v.childCount.text = t.childCount.toString()

        // At least one room and one adult are required; children may drop to zero
        v.roomMinus.isEnabled = t.roomCount > 1
        v.childMinuse.isEnabled = t.childCount > 0
        v.adultMinus.isEnabled = t.adultCount > 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): HotelMetaCellViewHolder {
        return HotelMetaCellViewHolder(cellView)
    }

    /**
     * The base binding runs first, then all six buttons get click handlers. setOnClickListener
     * replaces whatever a recycled holder carried, so each tap reports only to this cell's
     * listener.
     */
    override fun onBindViewHolder(holder: HotelMetaCellViewHolder, position: Int, context: Context, payload: Any?) {
        super.onBindViewHolder(holder, position, context, payload)
        holder.adultMinus.setOnClickListener {
            listener.adultCountClick(false)
        }
        holder.adultAdd.setOnClickListener {
            listener.adultCountClick(true)
        }
        holder.roomMinus.setOnClickListener {
            listener.roomCountClick(false)
        }
        holder.roomAdd.setOnClickListener {
            listener.roomCountClick(true)
        }
        holder.childAdd.setOnClickListener {
            listener.childCountClick(true)
        }
        holder.childMinuse.setOnClickListener {
            listener.childCountClick(false)
        }

    }

    override fun getLayoutRes(): Int {
        return R.layout.hotel_meta_cell
    }

    /**
     * Looks up all nine views once when the holder is created, so rederLayout and each bind reuse
     * them without further findViewById calls.
     */
    class HotelMetaCellViewHolder(view: View): SimpleViewHolder(view) {
        val roomCount: TextView = view.findViewById(R.id.room_count)
        val roomMinus: ImageView = view.findViewById(R.id.room_minus)
        val roomAdd: ImageView = view.findViewById(R.id.room_add)
        val adultCount: TextView = view.findViewById(R.id.adult_count)
        val adultAdd: ImageView = view.findViewById(R.id.adult_add)
        val adultMinus: ImageView = view.findViewById(R.id.adult_minus)
        val childCount: TextView = view.findViewById(R.id.child_count)
        val childAdd: ImageView = view.findViewById(R.id.child_add)
        val childMinuse: ImageView = view.findViewById(R.id.child_minus)
    }

    /**
     * isAdd is true for a plus tap and false for a minus tap. The implementer owns the counts and
     * must emit the updated value for the cell to redraw.
     */
    interface OnHotelMetaInput {
        fun adultCountClick(isAdd: Boolean)

        fun childCountClick(isAdd: Boolean)

        fun roomCountClick(isAdd: Boolean)
    }
}
