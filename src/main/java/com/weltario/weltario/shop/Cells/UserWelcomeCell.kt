/*
 * Shows a welcome sentence built from the current user's name and a category name, driven by an
 * Observable of SelfUserRepository.UserWithStatus. The constructor passes the Observable and the
 * Lifecycle on to ObservableCell. rederLayout formats each received value into the cell's single
 * text view through the show_welcome_string resource.
 */
package com.weltario.weltario.shop.Cells

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Lifecycle

import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.repositories.SelfUserRepository

import io.reactivex.Observable

class UserWelcomeCell(obs: Observable<SelfUserRepository.UserWithStatus>,  lifecycle: Lifecycle,val categoryString: String? = null):
    ObservableCell<SelfUserRepository.UserWithStatus, Observable<SelfUserRepository.UserWithStatus>, UserWelcomeCell.UserWelcomeCellViewHolder>( obs, lifecycle) {
    init {
        spanSize = 2
    }
    override fun rederLayout(t: SelfUserRepository.UserWithStatus, v: UserWelcomeCellViewHolder) {
        // A null user falls back to the guest string. A categoryString left at its null default
        // falls back to the product string.
        val name = t.user?.name ?:  v.itemView.context.getString(R.string.guest)
        val category = categoryString?:v.itemView.context.getString(R.string.product)
        v.text.text = v.itemView.context.getString(R.string.show_welcome_string, name, category)

    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): UserWelcomeCellViewHolder {
        return UserWelcomeCellViewHolder(cellView)
    }

    override fun getLayoutRes(): Int = R.layout.userwelcome_cell

    class UserWelcomeCellViewHolder(view: View): SimpleViewHolder(view){
        val text = view.findViewById<TextView>(R.id.text)
    }
}
