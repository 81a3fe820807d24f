/*
 * Stand-in server routes for the post jobs: points for viewing a post, pins, unfollowing,
 * comments, reports (issues) and location reviews. Part of the stand-in of the app's server
 * (StandInServer.kt); GET posts, POST followees and the post and user shapes are in ItinRoutes.kt.
 */
package com.weltario.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun StandInServer.postsRoutes(): List<Pair<String, (StandInServer.Call) -> JsonElement>> = listOf(
    "GET posts/{}" to { c -> postOut(findPost(c.args[0].toIntOrNull()).int("post_id")!!, c) },
    "POST posts/{}/viewed" to { c ->
        val user = me(c)
        val post = findPost(c.args[0].toIntOrNull())
        val view = obj("userid" to user.int("id"), "post_id" to post.int("post_id"))
        // the post's points are earned once
        if (!list("post_views").contains(view)) {
            list("post_views").add(view)
            user.addProperty("point", (user.int("point") ?: 0) + post.int("point")!!)
        }
        postOut(post.int("post_id")!!, c)
    },
    "POST pins" to { c ->
        val pin = obj("userid" to member(c).int("id"), "post_id" to findPost(c.int("post_id")).int("post_id"))
        if (list("pins").contains(pin)) throw StandInServer.Failure(409, "already pinned")
        list("pins").add(pin)
        countPins(pin, 1)
    },
    "DELETE pins/{}" to { c ->
        val pin = obj("userid" to member(c).int("id"), "post_id" to c.args[0].toIntOrNull())
        if (!list("pins").remove(pin)) throw StandInServer.Failure(404, "not pinned")
        countPins(pin, -1)
    },
    "DELETE followees/{}" to { c ->
        val follow = obj("follower_id" to member(c).int("id"), "followee_id" to c.args[0].toIntOrNull())
        if (!list("follows").remove(follow)) throw StandInServer.Failure(404, "not following")
        JsonObject()
    },
    "GET posts/{}/comments" to { c ->
        val id = findPost(c.args[0].toIntOrNull()).int("post_id")
        page(rows("comments").filter { it.int("post_id") == id }.reversed().map { comment ->
            comment.deepCopy().apply { add("user", dataUser(user(remove("userid").asInt)!!, c.userId)) }
        }, c)
    },
    "POST posts/{}/comments" to { c ->
        val user = member(c)
        val post = findPost(c.args[0].toIntOrNull())
        val text = c.body.str("comment")?.takeIf { it.isNotBlank() } ?: throw StandInServer.Failure(400, "empty comment")
        val comment = obj("comment_id" to ++nextId, "post_id" to post.int("post_id"), "comment" to text,
            "language" to (c.body.str("language") ?: "en"), "userid" to user.int("id"), "mtime" to System.currentTimeMillis())
        list("comments").add(comment)
        post.getAsJsonObject("stats").addProperty("comments", list("comments").count { it.asJsonObject.int("post_id") == post.int("post_id") })
        comment.deepCopy().apply { add("user", dataUser(user(remove("userid").asInt)!!, c.userId)) }
    },
    "POST issues" to { c ->
        if (c.body.str("type") !in listOf("user", "post", "comment") || c.body.str("id").isNullOrEmpty())
            throw StandInServer.Failure(400, "id and a type of user, post or comment are required")
        list("issues").add(c.body.deepCopy().apply { addProperty("reporter_id", me(c).int("id")) })
        JsonObject()
    },
    "GET locations/{}/location_reviews" to { c ->
        page(rows("location_reviews").filter { it.str("location_id") == c.args[0] }.reversed()
            .map { review(it, c) }, c)
    },
    "POST locations/{}/location_reviews" to { c ->
        val user = member(c)
        if (list("locations").none { it.asJsonObject.str("location_id") == c.args[0] }) throw StandInServer.Failure(404, "no such location")
        val rating = c.body.int("rating")?.takeIf { it in 0..10 } ?: throw StandInServer.Failure(400, "rating must be 0 to 10")
        val id = (++nextId).toString()
        val review = obj("id" to id, "location_review_id" to id, "location_id" to c.args[0], "rating" to rating,
            "location_review" to (c.body.str("review") ?: ""), "album" to (c.body["album"] ?: JsonArray()), "user_id" to user.int("id"))
        list("location_reviews").add(review)
        review(review, c).apply {
            // the created review comes back with its text in every language
            add("location_review", texts(get("location_review").asString))
        }
    }
)

private fun StandInServer.findPost(id: Int?) =
    rows("posts").firstOrNull { it.int("post_id") == id } ?: throw StandInServer.Failure(404, "no such post")

/** Moves the post's pin count by [by] after a pin or unpin. */
private fun StandInServer.countPins(pin: JsonObject, by: Int): JsonObject {
    val stats = findPost(pin.int("post_id")).getAsJsonObject("stats")
    stats.addProperty("pins", stats.int("pins")!! + by)
    return JsonObject()
}

private fun StandInServer.review(review: JsonObject, c: StandInServer.Call) =
    review.deepCopy().apply { add("user", dataUser(user(int("user_id"))!!, c.userId)) }
