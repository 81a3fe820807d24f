/*
 * Stand-in server routes for the hotel-service jobs: check-in by QR session or room
 * password (kept on the user as hotel_service_check_in), the hotel's services, their category tree,
 * items, reviews and hotel-service cart baskets (checked out with the shop's, in ShopRoutes.kt).
 * Part of the stand-in of the app's server (StandInServer.kt).
 */
package com.weltario.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun StandInServer.hotelServiceRoutes(): List<Pair<String, (StandInServer.Call) -> JsonElement>> = listOf(
    "PUT hotel_services/check_in/qr_code" to { c ->
        val checkIn = rows("hotel_service_check_ins").firstOrNull { it.str("id") == c.body.str("hotel_service_check_in_id") }
            ?: throw StandInServer.Failure(404, "no such check-in")
        if (checkIn.str("session") != c.body.str("session")) throw StandInServer.Failure(403, "session expired")
        checkIn(me(c), checkIn.int("hotel_service_id"), checkIn.str("room_number")!!)
    },
    "PUT hotel_services/check_in/password" to { c ->
        val room = rows("hotel_service_rooms").firstOrNull {
            it.int("hotel_service_id") == c.body.int("hotel_service_id") && it.str("room_number") == c.body.str("room_number")
        } ?: throw StandInServer.Failure(404, "no such room")
        if (room.str("password") != c.body.str("password")) throw StandInServer.Failure(403, "wrong password")
        checkIn(me(c), room.int("hotel_service_id"), room.str("room_number")!!)
    },
    "GET hotel_services/{}" to { c -> hotelService(c.args[0].toIntOrNull()) },
    "GET hotel_services/hotel_service_categories/{}" to { c ->
        // id 0 is the root of the tree of the hotel that the caller is checked in to
        val id = c.args[0].toIntOrNull()
        val hotel = user(c.userId)?.let { checkInOf(it) }?.int("hotel_service_id")
        val category = rows("hotel_service_categories").firstOrNull {
            if (id == 0) it.int("parent_id") == 0 && it.int("hotel_service_id") == hotel else it.int("id") == id
        } ?: throw StandInServer.Failure(404, "no such category")
        obj("cursor" to 0, "num_returned" to 1, "results" to hsCategoryTree(category))
    },
    "GET hotel_services/hotel_service_items" to { c ->
        val keyword = c.query["keyword"]?.lowercase()
        val category = c.int("hotel_service_category_id")?.let { hsSubtree(it) }
        page(rows("hotel_service_items").filter { item ->
            (category == null || item.int("hotel_service_category_id") in category) &&
                (keyword == null || item.getAsJsonObject("title").entrySet().any { it.value.asString.lowercase().contains(keyword) })
        }.map { hsItem(it, c) }, c)
    },
    "GET hotel_services/hotel_service_items/{}" to { c -> hsItem(hsFindItem(c.args[0].toIntOrNull()), c) },
    "GET hotel_services/hotel_service_items/review/{}" to { c ->
        val id = hsFindItem(c.args[0].toIntOrNull()).int("id")
        page(rows("hotel_service_item_reviews").filter { r ->
            r.int("hotel_service_item_id") == id && c.query["language"].let { it == null || r.str("language") == it }
        }.map { r -> r.deepCopy().apply { add("user", dataUser(user(r.int("user_id"))!!, c.userId)) } }, c)
    },
    "POST hotel_service_carts" to { c ->
        val user = me(c)
        val checkIn = checkInOf(user) ?: throw StandInServer.Failure(403, "not checked in")
        val skuId = c.body.int("hotel_service_item_sku_id") ?: throw StandInServer.Failure(400, "choose an option")
        val item = rows("hotel_service_items").firstOrNull { i ->
            i.getAsJsonArray("hotel_service_item_skus").any { it.asJsonObject.int("id") == skuId }
        } ?: throw StandInServer.Failure(404, "no such sku")
        if (item.int("hotel_service_id") != checkIn.int("hotel_service_id")) throw StandInServer.Failure(403, "another hotel's service")
        val sku = item.getAsJsonArray("hotel_service_item_skus").map { it.asJsonObject }.first { it.int("id") == skuId }
        val quantity = c.body.int("quantity") ?: 1
        if (quantity < 1 || quantity > sku.int("quota")!!) throw StandInServer.Failure(400, "quantity must be 1 to ${sku.int("quota")}")
        if (item["has_calendar"].asBoolean && c.body.str("calendar") == null) throw StandInServer.Failure(400, "choose a date")
        val basket = obj("id" to (++nextId).toString(), "user_id" to user.int("id"), "hotel_service_item_sku_id" to skuId,
            "hotel_service_item_sku" to sku, "hotel_service_item_id" to item.int("id"), "hotel_service_item" to hsItem(item, c),
            "hotel_service" to hotelService(item.int("hotel_service_id")), "user_note" to c.body.str("user_note"),
            "quantity" to quantity, "calendar" to c.body.str("calendar"))
        list("hotel_service_carts").add(basket)
        basket
    },
    "PUT hotel_service_carts/{}" to { c ->
        val basket = myHsCart(c)
        val quota = basket.getAsJsonObject("hotel_service_item_sku").int("quota")!!
        val quantity = c.body.int("quantity") ?: basket.int("quantity")!!
        if (quantity < 1 || quantity > quota) throw StandInServer.Failure(400, "quantity must be 1 to $quota")
        basket.addProperty("quantity", quantity)
        basket
    },
    "DELETE hotel_service_carts/{}" to { c ->
        list("hotel_service_carts").remove(myHsCart(c))
        JsonObject()
    },
    "POST hotel_services/hotel_service_items/review/{}" to { c ->
        val user = me(c)
        val item = hsFindItem(c.args[0].toIntOrNull())
        // the reviewed order line must be the caller's, paid, of this service, and not reviewed yet
        val line = paidLines(user, "hotel_items")
            .firstOrNull { it.str("id") == c.body.str("transaction_hotel_service_item_id") && it.int("hotel_service_item_id") == item.int("id") }
            ?: throw StandInServer.Failure(403, "only an ordered service can be reviewed")
        val point = reviewPoint(c, line, "hotel_service_item_point")
        val review = obj("id" to ++nextId, "hotel_service_item_id" to item.int("id"), "user_id" to user.int("id"),
            "title" to c.body.str("title"), "description" to c.body.str("description"), "hotel_service_item_point" to point,
            "images" to (c.body["images"]?.takeIf { it.isJsonArray } ?: JsonArray()), "language" to (c.body.str("language") ?: "en"))
        list("hotel_service_item_reviews").add(review)
        review.deepCopy().apply { add("user", dataUser(user, user.int("id"))) }
    }
)

private fun StandInServer.myHsCart(c: StandInServer.Call) =
    rows("hotel_service_carts").firstOrNull { it.str("id") == c.args[0] && it.int("user_id") == me(c).int("id") }
        ?: throw StandInServer.Failure(404, "no such cart item")

private fun checkInOf(user: JsonObject) = user["hotel_service_check_in"]?.takeIf { it.isJsonObject }?.asJsonObject

private fun StandInServer.hotelService(id: Int?) = (rows("hotel_services").firstOrNull { it.int("id") == id }
    ?: throw StandInServer.Failure(404, "no such hotel service")).deepCopy().apply {
    add("city", city(str("city_id")))
}

/** Attaches the room's check-in to the user, where users/me shows it, and answers it. */
private fun StandInServer.checkIn(user: JsonObject, hotelServiceId: Int?, room: String): JsonObject {
    val checkIn = obj("id" to (++nextId).toString(), "room_number" to room, "hotel_service_id" to hotelServiceId,
        "hotel_service" to hotelService(hotelServiceId))
    user.add("hotel_service_check_in", checkIn)
    return checkIn
}

private fun StandInServer.hsSubtree(id: Int): Set<Int> = setOf(id) +
    rows("hotel_service_categories").filter { it.int("parent_id") == id }.flatMap { hsSubtree(it.int("id")!!) }

private fun StandInServer.hsCategoryTree(category: JsonObject): JsonObject = category.deepCopy().apply {
    add("hotel_service_category_banner", JsonArray())
    add("children", JsonArray().also { a ->
        rows("hotel_service_categories").filter { it.int("parent_id") == category.int("id") }.forEach { a.add(hsCategoryTree(it)) }
    })
}

private fun StandInServer.hsFindItem(id: Int?) = rows("hotel_service_items").firstOrNull { it.int("id") == id }
    ?: throw StandInServer.Failure(404, "no such hotel service item")

private fun StandInServer.hsItem(item: JsonObject, c: StandInServer.Call) = item.deepCopy().apply {
    val reviews = rows("hotel_service_item_reviews").filter { it.int("hotel_service_item_id") == item.int("id") }
    addProperty("number_of_review", reviews.size)
    addProperty("review_score", if (reviews.isEmpty()) 0f else reviews.map { it.int("hotel_service_item_point")!! }.average().toFloat())
    add("stats", obj("wish" to 0, "has_wished" to false))
    add("hotel_service", hotelService(item.int("hotel_service_id")))
}
