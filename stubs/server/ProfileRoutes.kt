/*
 * Stand-in server routes for the profile, social and settings jobs: a user's posts, pins and
 * itineraries, followers and followees, notifications, and the user search. Part of the stand-in of
 * the app's server (StandInServer.kt); GET users/{id} and the post, user and itinerary shapes are in
 * ItinRoutes.kt, PUT users/me and GET contents in SignInRoutes.kt, GET users/top in HomeRoutes.kt.
 */
package com.weltario.standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun StandInServer.profileRoutes(): List<Pair<String, (StandInServer.Call) -> JsonElement>> = listOf(
    "GET posts/me" to { c -> page(postsOf(me(c).int("id"), c), c) },
    "GET users/{}/posts" to { c -> page(postsOf(c.args[0].toIntOrNull(), c), c) },
    "GET users/{}/pins" to { c ->
        val id = c.args[0].toIntOrNull()
        page(rows("pins").filter { it.int("userid") == id }.reversed().map { postOut(it.int("post_id")!!, c) }, c)
    },
    "GET users/{}/itineraries" to { c ->
        val id = c.args[0].toIntOrNull()
        page(rows("itineraries").filter { it.int("userid") == id }.sortedByDescending { it.int("itinerary_id") }.map { itinOut(it, c) }, c)
    },
    "GET users/{}/followers" to { c ->
        val id = c.args[0].toIntOrNull()
        page(rows("follows").filter { it.int("followee_id") == id }.mapNotNull { user(it.int("follower_id")) }.map { dataUser(it, c.userId) }, c)
    },
    "GET users/{}/followees" to { c ->
        val id = c.args[0].toIntOrNull()
        page(rows("follows").filter { it.int("follower_id") == id }.mapNotNull { user(it.int("followee_id")) }.map { dataUser(it, c.userId) }, c)
    },
    "GET users" to { c ->
        val keyword = c.query["keyword"].orEmpty()
        page(rows("users").filter { it.str("type") != "visitor" && it.str("name")!!.contains(keyword, true) }.map { dataUser(it, c.userId) }, c)
    },
    "GET notifications" to { c ->
        val id = me(c).int("id")
        page(rows("notifications").filter { it.int("userid") == id }.sortedByDescending { it["mtime"].asLong }.map { n ->
            n.deepCopy().apply {
                addProperty("unread", remove("read")?.asBoolean != true)
                add("follower", remove("follower_id")?.takeIf { !it.isJsonNull }?.let { user(it.asInt) }?.let { dataUser(it, id) })
            }
        }, c)
    },
    "DELETE notifications" to { c ->
        val id = me(c).int("id")
        rows("notifications").filter { it.int("userid") == id }.forEach { it.addProperty("read", true) }
        JsonObject()
    }
)

/** The user's posts, newest first, as GET posts shows them. */
private fun StandInServer.postsOf(id: Int?, c: StandInServer.Call) =
    rows("posts").filter { it.getAsJsonObject("user").int("userid") == id }.sortedByDescending { it["mtime"].asLong }
        .map { postOut(it.int("post_id")!!, c) }
