package com.weltario.weltario.main.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.utility.toddmmyyyyy
import io.reactivex.functions.Consumer

class GroupListConsumer(val fragment:HomeFragment) : Consumer<EventWithPayload<DataGroup>>{

    override fun accept(item: EventWithPayload<DataGroup>) {
        when(item.event){
            EventWithPayload.EVENT.ADD->{
                if(item.p.isEmpty()){
                    fragment.groupVm.getMore()
                }
                for((i) in fragment.groupList.withIndex()){
                    if(item.p.getOrNull(i)  != null){
                        fragment.groupList[i].visibility = View.VISIBLE
                        val group = item.p[i]!!
                        when(i){
                            0->{
                                fragment.groupList[i].findViewById<View>(R.id.title_pillar).background = ContextCompat
                                    .getDrawable(fragment.requireActivity(), R.drawable.group_cell_title_pillar_4)
                            }
                            1->{
                                fragment.groupList[i].findViewById<View>(R.id.title_pillar).background = ContextCompat
                                    .getDrawable(fragment.requireActivity(), R.drawable.group_cell_title_pillar_1)
                            }
                            2->{
                                fragment.groupList[i].findViewById<View>(R.id.title_pillar).background = ContextCompat
                                    .getDrawable(fragment.requireActivity(), R.drawable.group_cell_title_pillar_2)
                            }
                        }
                        fragment.groupList[i].findViewById<ConstraintLayout>(R.id.available_layout).apply { setOnClickListener(null); isClickable = false }
                        when(group.my_status){
                            // neither applied nor joined: show the group's own status
                            !in 1..2->{
                                when(group.status){
                                    0->{
                                        (fragment.groupList[i].findViewById<View>(R.id.action) as TextView).text = fragment.getString(R.string.group_status_request)
                                        fragment.groupList[i].findViewById<ConstraintLayout>(R.id.available_layout).setOnClickListener(
                                            GroupRequestClick(this, group, i)
                                        )
                                        fragment.groupList[i].findViewById<View>(R.id.action_image).visibility = View.VISIBLE
                                    }
                                    1->{
                                        (fragment.groupList[i].findViewById<View>(R.id.action) as TextView).text = fragment.getString(R.string.group_status_full)
                                        fragment.groupList[i].findViewById<View>(R.id.action_image).visibility = View.GONE
                                    }
                                }

                            }
                            1->{
                                (fragment.groupList[i].findViewById<View>(R.id.action) as TextView).text = fragment.getString(R.string.group_status_applied)
                                fragment.groupList[i].findViewById<View>(R.id.action_image).visibility = View.GONE
                            }
                            2->{
                                (fragment.groupList[i].findViewById<View>(R.id.action) as TextView).text = fragment.getString(R.string.group_status_joined)
                                fragment.groupList[i].findViewById<View>(R.id.action_image).visibility = View.GONE
                            }
                        }
                        (fragment.groupList[i].findViewById<View>(R.id.name) as TextView).text = group.group_name
                        (fragment.groupList[i].findViewById<View>(R.id.name) as TextView).isSelected =
                            true
                        Glide.with(fragment.requireActivity()).load(group.user.image?.url).into(
                            fragment.groupList[i].findViewById<ImageView>(R.id.image)
                        )
                        (fragment.groupList[i].findViewById<View>(R.id.departure) as TextView).text = " "+fragment.getString(R.string.group_departure_and_date,
                            (group.departure_date).toddmmyyyyy(2)
                        )
                        var price_text = ""
                        for(j in 1..group.expenditure_rating){
                            price_text += "$"
                        }
                        (fragment.groupList[i].findViewById<View>(R.id.dollar_sign) as TextView).text = price_text
                        (fragment.groupList[i].findViewById<View>(R.id.number_of_participant) as TextView).text = fragment.getString(R.string.group_number_of_participant_and_total,
                            group.number_of_participant,
                            group.number_of_participant_max
                        )
                        fragment.groupList[i].setOnClickListener(
                            GroupOpenClick(this, group, i)
                        )
                    }
                    else{
                        fragment.groupList[i].visibility = View.GONE
                    }
                }
                (fragment.context as LanguageSupportActivity).popLoadingDialog()
            }
            EventWithPayload.EVENT.LOADING->{
                (fragment.context as LanguageSupportActivity).showLoadingDialog()
            }
            EventWithPayload.EVENT.ERROR->{
                (fragment.context as LanguageSupportActivity).popLoadingDialog()
            }
            EventWithPayload.EVENT.END->{
                for((i) in fragment.groupList.withIndex()){
                    if(item.p.getOrNull(i)  == null){
                        fragment.groupList[i].visibility = View.GONE
                    }
                }
                (fragment.context as LanguageSupportActivity).popLoadingDialog()
            }
            else->{}
        }
    }
}
