/*
 * Stand-in server routes for the home dashboard: its counters, top users, cities and
 * travel groups. Part of the stand-in of the app's server (StandInServer.kt).
 */
package com.weltario.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun StandInServer.homeRoutes(): List<Pair<String, (StandInServer.Call) -> JsonElement>> = listOf(
    // people travelling: the owners of itineraries; people viewing: the users signed in now
    "GET counters/travelling" to { _ -> obj("travelling" to rows("itineraries").map { it.int("userid") }.distinct().size) },
    "GET counters/viewing" to { _ -> obj("viewing" to tokens.values.distinct().size) },
    "GET users/top" to { c ->
        // each subcategory of the category ranks the authors of its posts by the pins they got
        page(rows("user_top_subcategories").filter { it.int("user_top_category_id") == c.int("user_top_category_id") }.map { sub ->
            val posts = rows("posts").filter { p ->
                sub.str("category_id") == null || p.getAsJsonObject("location").str("category_id") == sub.str("category_id")
            }
            val pinned = posts.groupBy { it.getAsJsonObject("user").int("userid") }
                .mapValues { (_, ps) -> ps.sumOf { it.getAsJsonObject("stats").int("pins") ?: 0 } }
            obj("id" to sub.int("id"), "name" to sub["name"], "users" to JsonArray().also { a ->
                pinned.entries.sortedByDescending { it.value }.mapNotNull { user(it.key) }.forEach { u ->
                    a.add(dataUser(u, c.userId).apply { getAsJsonObject("stats").addProperty("being_pinned", pinned[u.int("id")]) })
                }
            })
        }, c)
    },
    "GET cities" to { c ->
        val keyword = c.query["keyword"].orEmpty().lowercase()
        page(rows("cities").filter { city ->
            city.getAsJsonObject("name").entrySet().any { it.value.asString.lowercase().contains(keyword) }
        }, c)
    },
    "GET groups" to { c ->
        page(rows("groups").filter { c.query["city_id"] == null || it.str("destination_city_id") == c.query["city_id"] }
            .map { group(it, c) }
            .filter { c.int("my_status") == null || it.int("my_status") == c.int("my_status") }, c)
    }
)

/** A member as DataGroupMember reads it: status 0 pending, 1 approved, 2 rejected. */
fun StandInServer.member(m: JsonObject, callerId: Int?) = m.deepCopy().apply {
    add("user", dataUser(user(int("user_id"))!!, callerId))
}

/**
 * The group with its owner, city and approved members; status 1 (full) once the approved members
 * reach the maximum, and my_status relative to the caller: 1 applied, 2 joined, 0 neither.
 */
fun StandInServer.group(g: JsonObject, c: StandInServer.Call) = g.deepCopy().apply {
    val members = rows("group_members").filter { it.int("group_id") == g.int("id") }
    val approved = members.filter { it.int("status") == 1 }
    val mine = members.firstOrNull { it.int("user_id") == c.userId }?.int("status")
    addProperty("status", if (approved.size >= int("number_of_participant_max")!!) 1 else 0)
    addProperty("my_status", when (mine) { 0 -> 1; 1 -> 2; else -> 0 })
    addProperty("number_of_participant", approved.size)
    add("user", dataUser(user(int("user_id"))!!, c.userId))
    add("destination_city", city(str("destination_city_id")))
    add("itinerary", rows("itineraries").firstOrNull { it.int("itinerary_id") == g.int("itinerary_id") }?.let { itinOut(it, c) })
    add("group_owner", member(approved.first { it["is_group_owner"].asBoolean }, c.userId))
    add("group_members", JsonArray().also { a -> approved.forEach { a.add(member(it, c.userId)) } })
    add("group_discussions", JsonArray().also { a -> groupDiscussions(g.int("id"), c.userId).forEach(a::add) })
    add("group_questions", JsonArray().also { a -> groupQuestions(g.int("id"), c.userId).forEach(a::add) })
}
