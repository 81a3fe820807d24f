/*
 * Keeps a vertical list of name-entry rows, each inflated from a layout, with the row's first and
 * last name fields held in two maps keyed by the row view. The personView list sets the order of
 * the names that packToPacks returns. The view starts with one row, and setMinPersonCount can add
 * rows that have no delete button. Removing a row, by its button or by index, takes it out of the
 * list, both maps and the layout together.
 */
package com.weltario.weltario.hotel.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.weltario.weltario.R
import com.weltario.weltario.hotel.dataclasses.HotelBookRequest

class HotelPersonView(context: Context, attributeSet: AttributeSet) : LinearLayout(context,attributeSet)
{
    val personView = mutableListOf<View>()
    /**
     * Both maps and personView must hold the same row views, because packToPacks reads the maps
     * with !! for each listed row.
     */
    val firtname = hashMapOf< View, EditText>()
    val lastename = hashMapOf<View, EditText>()

    private var minPersonCount = 1

    init {
        addPerson()
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    fun setMinPersonCount(count : Int)
    {
        // Rows are only ever added here, never removed: with 1 row and count 3, two rows without a
        // delete button are added.
        if (count > personView.size)
        {
            (count - personView.size).also {
                for (i in 0 until it)
                    addPerson(allowDelete = false)
            }
        }
        minPersonCount = count
    }

    fun packToPacks() : MutableList<HotelBookRequest.HotelNames>
    {
        val list = mutableListOf<HotelBookRequest.HotelNames>()
        personView.forEach {
            // The last name goes in as the first argument and the first name as the second.
            list.add(HotelBookRequest.HotelNames(lastename[it]!!.text.toString(), firtname[it]!!.text.toString()))
        }
        return list
    }

    /**
     * Every field of every row is checked without stopping early, and the result is false if any
     * one of them is empty.
     */
    fun verify() : Boolean {
        var success = true
        firtname.forEach {
            if (it.value.text.isEmpty())
            {
                success = false
            }
        }

        lastename.forEach {
            if (it.value.text.isEmpty())
            {
                success = false
            }
        }

        return success
    }

    /**
     * num defaults to the end of the list, so a plain call appends a row.
     */
    fun addPerson(num : Int = personView.size, allowDelete : Boolean = true)
    {
        val v = LayoutInflater.from(context).inflate(R.layout.hotel_person_view,this,false)
        val deleteButton = v.findViewById<ImageView>(R.id.imageView97)
        // The row at index 0 and rows added with allowDelete false get a hidden delete button.
        if (num != 0 && allowDelete)
            deleteButton.setOnClickListener {
                this.removeView(v)
                personView.remove(v)
                lastename.remove(v)
                firtname.remove(v)
            }
        else
            deleteButton.visibility = View.GONE
        (v.findViewById<TextView>(R.id.textView115)).setText(context.getString(R.string.hotel_customer_num, num+1))
        lastename[v] = (v.findViewById<EditText>(R.id.editText))
        firtname[v] = (v.findViewById<EditText>(R.id.editText2))

        personView.add(num,v)
        this.addView(v,this.childCount)
    }

    fun removeView(num : Int)
    {
        // getOrNull turns an out-of-range index into a no-op.
        personView.getOrNull(num)?.also {
            lastename.remove(it)
            firtname.remove(it)
            personView.remove(it)
            // it is a View, so this calls ViewGroup's removeView(View), not this Int overload.
            this.removeView(it)
        }
    }
}
