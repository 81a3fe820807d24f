/*
 * Stand-in server routes for plans, coupons, FX rates and weather (and the home sections that list
 * them). Part of the stand-in of the app's server (StandInServer.kt).
 */
package com.weltario.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun StandInServer.plansRoutes(): List<Pair<String, (StandInServer.Call) -> JsonElement>> = listOf(
    "GET plans" to { c ->
        page(rows("plans").filter { inCity(it, c) }
            .map { plan(it, c, c.query["get_location"] == "true", c.query["get_post"] == "true") }, c)
    },
    "GET plans/{}" to { c ->
        val plan = find("plans", "plan_id", c.args[0].toIntOrNull())
        plan.addProperty("views", (plan.int("views") ?: 0) + 1)
        plan(plan, c, true, true)
    },
    "POST plans/likes" to { c ->
        val like = obj("userid" to member(c).int("id"), "plan_id" to find("plans", "plan_id", c.int("plan_id")).int("plan_id"))
        if (list("plan_likes").contains(like)) throw StandInServer.Failure(409, "already liked")
        list("plan_likes").add(like)
        JsonObject()
    },
    "DELETE plans/{}/likes" to { c ->
        val like = obj("userid" to member(c).int("id"), "plan_id" to c.args[0].toIntOrNull())
        if (!list("plan_likes").remove(like)) throw StandInServer.Failure(404, "not liked")
        JsonObject()
    },
    "GET weathers" to { c -> page(rows("weathers").filter { inCity(it, c) }.map { weather(it) }, c) },
    "GET weathers/{}" to { c -> weather(find("weathers", "city_id", c.args[0])) },
    "GET fx_rates" to { c ->
        val rates = data.getAsJsonObject("rates")
        val base = rates[c.query["base"] ?: "HKD"]?.asFloat ?: throw StandInServer.Failure(400, "unknown base")
        val all = rows("fx_rates").map { rate ->
            rate.deepCopy().apply { addProperty("rate", rates[rate.str("id")].asFloat / base) }
        }
        // currency_id moves that currency first
        page(all.sortedBy { it.str("id") != c.query["currency_id"] }, c)
    },
    "GET coupons" to { c -> page(rows("coupons").filter { inCity(it, c) }.map { coupon(it, c) }, c) },
    "GET coupons/me" to { c ->
        page(rows("coupons").filter { inCity(it, c) && redeemed(it, c) }.map { coupon(it, c) }, c)
    },
    "GET coupons/{}" to { c ->
        val coupon = find("coupons", "id", c.args[0].toIntOrNull())
        coupon.addProperty("views", (coupon.int("views") ?: 0) + 1)
        coupon(coupon, c)
    },
    "POST coupons/{}/redeem" to { c ->
        val user = member(c)
        val coupon = find("coupons", "id", c.args[0].toIntOrNull())
        if (redeemed(coupon, c)) throw StandInServer.Failure(409, "coupon already redeemed")
        val points = user.int("point") ?: 0
        if (points < coupon.int("point")!!) throw StandInServer.Failure(403, "not enough points")
        user.addProperty("point", points - coupon.int("point")!!)
        list("redemptions").add(obj("userid" to user.int("id"), "coupon_id" to coupon.int("id")))
        coupon(coupon, c)
    }
)

private fun StandInServer.find(name: String, key: String, id: Any?) =
    rows(name).firstOrNull { it[key]?.asString == id?.toString() } ?: throw StandInServer.Failure(404, "no such item")

/** No city_id, or the item's city_id (or one of its city_ids) is the asked one. */
private fun StandInServer.inCity(item: JsonObject, c: StandInServer.Call): Boolean {
    val id = c.query["city_id"] ?: return true
    return item.str("city_id") == id || item.getAsJsonArray("city_ids")?.any { it.asString == id } == true
}

private fun StandInServer.plan(plan: JsonObject, c: StandInServer.Call, withLocations: Boolean, withPosts: Boolean) =
    plan.deepCopy().apply {
        val id = int("plan_id")
        add("city", city(str("city_id")))
        add("user", selfUser(user(int("userid"))!!))
        add("stats", obj("views" to (int("views") ?: 0),
            "likes" to list("plan_likes").count { it.asJsonObject.int("plan_id") == id },
            "has_liked" to list("plan_likes").any { it.asJsonObject.int("plan_id") == id && it.asJsonObject.int("userid") == c.userId }))
        val locations = JsonArray()
        getAsJsonArray("locations").map { it.asJsonObject }.forEach { stop ->
            locations.add(obj("location_id" to stop.str("location_id"), "custom_description" to stop["custom_description"],
                "location" to find("locations", "location_id", stop.str("location_id")),
                "post" to stop.int("post_id")?.takeIf { withPosts }?.let { post(it, c) }))
        }
        add("locations", if (withLocations) locations else null)
    }

/** A post of the shared posts collection, with the caller's pin on it. */
private fun StandInServer.post(id: Int, c: StandInServer.Call) = find("posts", "post_id", id).deepCopy().apply {
    getAsJsonObject("stats").addProperty("has_pinned",
        list("pins").any { it.asJsonObject.int("post_id") == id && it.asJsonObject.int("userid") == c.userId })
}

private fun StandInServer.redeemed(coupon: JsonObject, c: StandInServer.Call) = list("redemptions").any {
    it.asJsonObject.int("coupon_id") == coupon.int("id") && it.asJsonObject.int("userid") == c.userId
}

/** The coupon with its cities; its images (album) only for a caller who has redeemed it. */
private fun StandInServer.coupon(coupon: JsonObject, c: StandInServer.Call) = coupon.deepCopy().apply {
    val redeemed = redeemed(coupon, c)
    add("cities", JsonArray().also { a -> getAsJsonArray("city_ids").forEach { a.add(city(it.asString)) } })
    add("stats", obj("views" to (int("views") ?: 0), "has_redeemed" to redeemed))
    if (!redeemed) add("album", null)
}

/** The weather with its city, the city's local time now, and the next days from today. */
private fun StandInServer.weather(weather: JsonObject) = weather.deepCopy().apply {
    val local = System.currentTimeMillis() + (int("utc_offset") ?: 0) * 3600_000L
    add("city", city(str("city_id")))
    addProperty("local_time", local)
    getAsJsonArray("daily").forEachIndexed { i, day ->
        day.asJsonObject.addProperty("dt", local - local % 86400_000L + i * 86400_000L)
    }
}
