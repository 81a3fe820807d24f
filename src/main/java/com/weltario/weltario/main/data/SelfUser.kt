/*
 * Models the signed-in user's account. It holds identity fields, the access token, stats and
 * points, optional Facebook and WeChat links and a hotel service check-in, and derives a user tier
 * from the type string.
 */
package com.weltario.weltario.main.data

import com.weltario.weltario.shop.HotelService.data.UserHotelService
import java.util.Date

/**
 * The fields declared var (access_token, stats, point, blocked, description, ctime and
 * hotel_service_check_in) can be replaced on the existing object, and internal_id is 0 when it is
 * not passed.
 */
class SelfUser(
    val name: String?,
    var access_token: String?,
    val email:String,
    var stats: DataUserStats,
    var point:Int,
    val dob: Date?,
    val gender: String?,
    val image: DataFile?,
    val userid:Int,
    val uid:Int,
    val id:Int,
    val mtime:Double,
    var blocked: Boolean,
    var description:String?,
    val type:String,
    var ctime:Double,
    val internal_id:Int = 0,
    val facebook: FacebookData?,
    val wechat: WechatData?,
    var hotel_service_check_in: UserHotelService?
) {
    data class FacebookData(
        val ctime: Long?,
        val email: String?,
        val first_name: String?,
        val gender: String?,
        val id: String?,
        val last_name: String?,
        val mtime: Long?,
        val name: String?,
        val userid: Int?
    )

    data class WechatData(
        val ctime: Long?,
        val email: String?,
        val gender: String?,
        val id: String?,
        val mtime: Long?,
        val name: String?,
        val userid: Int?
    )

    enum class USER_TYPE{
        VIP,
        NORMAIL,
        VISITOR
    }


    /**
     * Recomputed from type on each read. Only exact "vip" and "visitor" match, so any other value,
     * including "VIP", yields NORMAIL.
     */
    val userType: USER_TYPE
        get() = when(type){
            "vip" -> USER_TYPE.VIP
            "visitor" -> USER_TYPE.VISITOR
            else -> USER_TYPE.NORMAIL
        }
}
