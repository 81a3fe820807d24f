/*
 * Shows one user row: the constructor inflates user_row_cell into this layout and caches its
 * image, name and button views, and bindView can be called again at any time to rebind the same
 * row.
 */
package com.weltario.weltario.user.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.weltario.weltario.R

class UserRowCellView(context: Context) : ConstraintLayout(context) {

    var image: ImageView
    var name: TextView
    var button: Button

    init {
        // attachToRoot is true, so the layout's views become children of this ConstraintLayout and
        // the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.user_row_cell, this, true)
        image = findViewById(R.id.user_image) as ImageView
        name = findViewById(R.id.user_name) as TextView
        button = findViewById(R.id.action_button) as Button
    }

    fun bindView(displayName: String, url: String?, buttonTextResId: Int = R.string.view) {
        name.text = displayName+" ("+context.getString(R.string.group_member)+")"
        Glide.with(context).load(url).into(image)
        button.text = context.getString(buttonTextResId)
    }


}
