/*
 * Stand-in server routes for the hotel-booking jobs: banners, featured cities, keyword
 * search, the hotel list with its filters, a hotel with its rooms priced for the dates and guests,
 * the caller's hotel bookings, free-night rewards and hotel reviews. Part of the stand-in of the
 * app's server (StandInServer.kt). Prices are in HKD per room and night.
 */
package com.weltario.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat

fun StandInServer.hotelRoutes(): List<Pair<String, (StandInServer.Call) -> JsonElement>> = listOf(
    "GET hotel/banner" to { c -> page(list("hotel_banners").toList(), c) },
    "GET cities/featured" to { c ->
        val ids = list("featured_city_ids").map { it.asString }
        page(rows("cities").filter { it.str("city_id") in ids }, c)
    },
    "GET hotel/search" to { c ->
        val keyword = c.query["keyword"]?.lowercase() ?: ""
        val types = (c.query["search_type"] ?: "poi,city,hotel").split(',')
        fun JsonObject.named() = getAsJsonObject("name").entrySet().any { it.value.asString.lowercase().contains(keyword) }
        fun pick(type: String, rows: List<JsonObject>) = JsonArray().also { a -> if (type in types) rows.filter { it.named() }.forEach(a::add) }
        obj("hotels" to JsonArray().also { a ->
            if ("hotel" in types) rows("hotels").filter { it.getAsJsonObject("location").named() }.forEach { a.add(hotelOut(it, c)) }
        }, "cities" to pick("city", rows("cities")), "poi" to pick("poi", rows("hotel_pois")))
    },
    "GET hotel/hotels" to { c ->
        val stars = c.query["stars"]?.split(',')?.mapNotNull { it.toIntOrNull() }
        var hotels = rows("hotels").filter { h -> c.query["poi_id"]?.let { p -> h.getAsJsonArray("poi_ids").any { it.asString == p } } ?: true }
            .map { hotelOut(it, c) }.filter { h ->
            (c.query["city_id"]?.let { h.getAsJsonObject("location").str("city_id") == it } ?: true) &&
                (c.int("price_min")?.let { h.int("min_price_per_room_per_day")!! >= it } ?: true) &&
                (c.int("price_max")?.let { h.int("min_price_per_room_per_day")!! <= it } ?: true) &&
                (c.int("review_rating_min")?.let { (h["review_rating"]?.asFloat ?: 0f) >= it } ?: true) &&
                (c.int("review_rating_max")?.let { (h["review_rating"]?.asFloat ?: 0f) <= it } ?: true) &&
                (stars == null || h.int("stars") in stars)
        }
        when (c.query["order"]) {
            "price+" -> hotels = hotels.sortedBy { it.int("min_price_per_room_per_day") }
            "rating+" -> hotels = hotels.sortedBy { it["review_rating"]?.asFloat ?: 0f }
            "distance-" -> hotels = hotels.sortedByDescending { it.int("distance_to_central") }
        }
        val stay = stay(c)
        page(hotels, c).apply {
            add("date", obj("start" to stay.first, "end" to stay.second))
            addProperty("days", nights(stay))
        }
    },
    "GET hotel/{}" to { c -> hotelOut(hotel(c.args[0]), c) },
    "GET hotel/reward" to { c ->
        val id = me(c).int("id")
        obj("reward_days" to rows("hotel_bookings").filter { it.int("userid") == id && it.str("state") == "paid" }
            .sumOf { nights(it["start"].asLong to it["end"].asLong) * it.int("rooms")!! },
            "reward_free_days" to JsonArray().also { a -> rows("hotel_free_days").filter { it.int("user_id") == id && !it["used"].asBoolean }.forEach(a::add) })
    },
    "POST hotel/book" to { c ->
        val user = me(c)
        // sig is the quote that GET hotel/{id} signed: hotel, room, stay, rooms and guests
        val quote = c.body.str("sig")?.split('/')?.takeIf { it.size == 7 } ?: throw StandInServer.Failure(400, "no room quote")
        val room = hotel(quote[0]).getAsJsonArray("rooms").map { it.asJsonObject }.firstOrNull { it.str("id") == quote[1] }
        if (room == null || room.str("pCode") != c.body.str("pCode") || room.str("iCode") != c.body.str("iCode")) throw StandInServer.Failure(400, "the room quote does not match")
        val names = c.body.getAsJsonArray("paxName")
        if (names == null || names.size() == 0) throw StandInServer.Failure(400, "guest names needed")
        val freeDay = c.body.str("reward_free_day_id")?.let { id ->
            rows("hotel_free_days").firstOrNull { it.str("id") == id && it.int("user_id") == user.int("id") && !it["used"].asBoolean }
                ?: throw StandInServer.Failure(400, "this free night can't be used")
        }
        val booking = obj("id" to ++nextId, "userid" to user.int("id"), "hotel_id" to quote[0], "room_id" to quote[1],
            "start" to quote[2].toLong(), "end" to quote[3].toLong(), "rooms" to quote[4].toInt(), "adult" to quote[5].toInt(),
            "child" to quote[6].toInt(), "email" to c.body.str("email"), "phone" to c.body.str("phone"), "request" to c.body.str("request"),
            "pax_names" to names, "use_point" to (c.body["use_point"]?.asBoolean == true), "reward_free_day_id" to freeDay?.str("id"),
            "state" to "pending", "ctime" to System.currentTimeMillis())
        val out = bookingOut(booking)
        if (out.int("point")!! > user.int("point")!!) throw StandInServer.Failure(400, "not enough points")
        list("hotel_bookings").add(booking)
        out
    },
    "GET hotel/transaction" to { c ->
        val id = me(c).int("id")
        val now = System.currentTimeMillis()
        page(rows("hotel_bookings").filter { b ->
            b.int("userid") == id && when (c.query["type"]) {
                "cancelled" -> b.str("state") == "cancelled"
                "outdated" -> b.str("state") != "cancelled" && b["end"].asLong < now
                else -> b.str("state") != "cancelled" && b["end"].asLong >= now
            }
        }.sortedByDescending { it["start"].asLong }.map { bookingOut(it) }, c)
    },
    "POST hotel/review/{}" to { c ->
        val user = me(c)
        val id = hotel(c.args[0]).str("id")
        if (rows("hotel_bookings").none { it.int("userid") == user.int("id") && it.str("hotel_id") == id && it.str("state") == "paid" })
            throw StandInServer.Failure(403, "only guests who stayed can review")
        val points = listOf("position_point", "ce_point", "hygiene_point", "service_point").map { c.body[it]?.asFloat ?: 0f }
        val review = obj("id" to ++nextId, "hotel_id" to id, "user_id" to user.int("id"), "title" to (c.body.str("title") ?: ""),
            "content" to (c.body.str("content") ?: ""), "total_point" to points.average().toFloat(), "position_point" to points[0].toInt(),
            "ce_point" to points[1].toInt(), "hygiene_point" to points[2].toInt(), "service_point" to points[3].toInt().toString(),
            "lang" to (c.body.str("language") ?: "en"), "images" to (c.body["images"]?.takeIf { it.isJsonArray } ?: JsonArray()))
        list("hotel_reviews").add(review)
        review.deepCopy().apply { add("user", dataUser(user, c.userId)) }
    },
    "GET hotel/review/{}" to { c ->
        val id = hotel(c.args[0]).str("id")
        page(rows("hotel_reviews").filter { r -> r.str("hotel_id") == id && c.query["lang"].let { it == null || r.str("lang") == it } }
            .map { r -> r.deepCopy().apply { add("user", dataUser(user(r.int("user_id"))!!, c.userId)) } }, c)
    }
)

private fun StandInServer.hotel(id: String) = rows("hotels").firstOrNull { it.str("id") == id }
    ?: throw StandInServer.Failure(404, "no such hotel")

private val dayFormat get() = SimpleDateFormat("dd-MM-yyyy")

/** The stay's start and end in epoch ms, from startDate and endDate (dd-MM-yyyy); one night from tomorrow when not given. */
private fun stay(c: StandInServer.Call): Pair<Long, Long> {
    val start = c.query["startDate"]?.let { dayFormat.parse(it).time } ?: (System.currentTimeMillis() / 86400000 + 1) * 86400000
    val end = c.query["endDate"]?.let { dayFormat.parse(it).time } ?: (start + 86400000)
    if (end <= start) throw StandInServer.Failure(400, "the stay ends before it starts")
    return start to end
}

private fun nights(stay: Pair<Long, Long>) = Math.round((stay.second - stay.first) / 86400000.0).toInt()

/** The hotel as the app reads it, with its rooms priced for the asked dates, rooms and guests. */
private fun StandInServer.hotelOut(hotel: JsonObject, c: StandInServer.Call) = hotel.deepCopy().apply {
    val stay = stay(c)
    val nights = nights(stay)
    val rooms = c.int("rooms") ?: 1
    val ratio = int("hkd_to_point_ratio")!!
    remove("poi_ids")
    getAsJsonObject("location").add("city", city(getAsJsonObject("location").str("city_id")))
    val reviews = rows("hotel_reviews").filter { it.str("hotel_id") == str("id") }
    add("review_count", obj("en" to reviews.count { it.str("lang") == "en" }, "zh_hans" to reviews.count { it.str("lang") == "zh_hans" },
        "zh_hant" to reviews.count { it.str("lang") == "zh_hant" }))
    listOf("total_point", "position_point", "ce_point", "hygiene_point", "service_point").forEach { p ->
        addProperty(p, if (reviews.isEmpty()) 0f else reviews.map { it[p].asFloat }.average().toFloat())
    }
    // with no review yet the rating is left out: the app shows none
    if (reviews.isNotEmpty()) addProperty("review_rating", get("total_point").asFloat)
    getAsJsonArray("rooms").map { it.asJsonObject }.forEach { room ->
        val price = room["price"].asFloat
        val total = price * nights * rooms
        val points = int("point_to_exchange")!! * nights * rooms
        val discount = points.toFloat() / ratio
        room.remove("price")
        room.addProperty("available", true)
        listOf("price_per_room_per_night", "price_per_room_per_night_pre_tax", "price_per_room_per_night_after_tax").forEach {
            room.addProperty("${it}_without_point", price)
            room.addProperty("${it}_with_point", price - discount / nights / rooms)
        }
        listOf("total_price_pre_tax", "total_price_after_tax").forEach {
            room.addProperty("${it}_without_point", total)
            room.addProperty("${it}_with_point", total - discount)
        }
        room.addProperty("tax_per_room_per_night", 0)
        room.addProperty("total_tax", 0)
        room.addProperty("total_point_needed", points)
        room.addProperty("total_discount_from_point", discount)
        room.addProperty("sig", listOf(str("id"), room.str("id"), stay.first, stay.second, rooms, c.int("adult") ?: 2, c.int("child") ?: 0).joinToString("/"))
    }
    addProperty("min_price_per_room_per_day", hotel.getAsJsonArray("rooms").minOf { it.asJsonObject["price"].asFloat }.toInt())
    add("meta", obj("date" to obj("start" to stay.first, "end" to stay.second), "days" to nights, "rooms" to rooms,
        "adult" to (c.int("adult") ?: 2), "child" to (c.int("child") ?: 0)))
}

/** A booking as DataTransaction reads it (transaction_type "hotel"), priced from its hotel's room. */
internal fun StandInServer.bookingOut(b: JsonObject): JsonObject {
    val stay = b["start"].asLong to b["end"].asLong
    val call = StandInServer.Call(emptyList(), mapOf("startDate" to dayFormat.format(stay.first), "endDate" to dayFormat.format(stay.second),
        "rooms" to b.int("rooms").toString(), "adult" to b.int("adult").toString(), "child" to b.int("child").toString()), JsonObject(), null)
    val hotel = hotelOut(hotel(b.str("hotel_id")!!), call)
    val room = hotel.getAsJsonArray("rooms").map { it.asJsonObject }.first { it.str("id") == b.str("room_id") }
    val total = room["total_price_after_tax_without_point"].asFloat
    val usePoint = b["use_point"].asBoolean
    val discount = if (usePoint) room["total_discount_from_point"].asFloat.toInt() else 0
    val freeDay = b.str("reward_free_day_id")?.let { id -> rows("hotel_free_days").first { it.str("id") == id } }
    val price = total - discount - (freeDay?.int("value") ?: 0)
    val nights = nights(stay)
    val status = mapOf("pending" to "Waiting for payment", "paid" to "Confirmed", "cancelled" to "Cancelled")[b.str("state")] ?: ""
    val breakDown = JsonArray().also { a ->
        (0 until nights).forEach { a.add(obj("date" to stay.first + it * 86400000L, "hotel_transaction_id" to b.int("id").toString(),
            "pre_tax_price" to (total / nights).toInt(), "room_number" to null)) }
    }
    return obj("id" to b.int("id"), "transaction_id" to b.int("id").toString(), "transaction_type" to "hotel", "state" to b.str("state"),
        "ctime" to b["ctime"].asLong, "mtime" to b["ctime"].asDouble, "code" to null, "fail_reason" to null,
        "userid" to b.int("userid").toString(), "email" to (b.str("email") ?: ""), "phone" to (b.str("phone") ?: ""),
        "item_basket" to JsonArray(), "hotel_serviec_item_basket" to JsonArray(), "currency" to "HKD", "price" to price,
        "point" to (if (usePoint) room.int("total_point_needed") else 0), "delivery_fee" to 0, "delivery" to null,
        "price_currency" to currencies(price), "delivery_fee_currency" to currencies(0f),
        "hotel" to obj("hotel_transaction_meta" to obj("startDate" to stay.first, "endDate" to stay.second, "days" to nights,
            "adult" to b.int("adult"), "child" to b.int("child")), "total_discount_from_point" to discount, "hotel" to hotel,
            "status" to texts(status), "tax" to 0,
            "after_tax_price" to total.toInt(), "reward_to_use" to freeDay, "room_id" to b.str("room_id"), "break_down" to breakDown,
            "pre_tax_price" to total.toInt(), "pax_names" to b["pax_names"], "room" to room, "quantity" to b.int("rooms")))
}
