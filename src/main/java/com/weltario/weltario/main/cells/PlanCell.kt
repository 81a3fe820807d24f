/*
 * Binds a DataPlan into a plan card showing the plan name, description, city name, author name, a
 * view count, and two Glide-loaded images for the city and the author. The view holder looks up
 * every view once when it is created, and onBindViewHolder fills all of them from the plan on each
 * bind.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataPlan

class PlanCell(
        plan: DataPlan
):SimpleCell<DataPlan, PlanCell.ViewHolder>(plan) {
    override fun onCreateViewHolder(viewGroup: ViewGroup, view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutRes(): Int = R.layout.plan_cell

    class ViewHolder(view: View) :SimpleViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val userName:TextView = view.findViewById(R.id.user_name)
        val userImage:RoundedImageView = view.findViewById(R.id.user_image)
        val description:TextView = view.findViewById(R.id.description)
        val cityName:TextView = view.findViewById(R.id.city_name)
        val cityImage:RoundedImageView = view.findViewById(R.id.image)
        val noOfView:TextView = view.findViewById(R.id.no_of_view)
    }

    public override fun onBindViewHolder(viewHolder: ViewHolder, position: Int, context: Context, payload: Any?) {
        viewHolder.name.text = item.name.parse()
        viewHolder.userName.text = item.user.name
        viewHolder.description.text = item.description.parse()
        viewHolder.cityName.text = item.city.name.parse()
        // The view count is passed as the format argument of the no_of_view string resource, so
        // the resource decides the wording around the number.
        viewHolder.noOfView.text = context.getString(R.string.no_of_view, item.stats.views)

        // With no URL, Glide's load of a null model clears the view.
        Glide.with(context).load(item.image?.url).into(viewHolder.cityImage)
        // Every text field and both images are written on each bind, so a recycled holder shows
        // nothing left over from the previous plan.
        Glide.with(context).load(item.user.image?.url).into(viewHolder.userImage)

    }

}
