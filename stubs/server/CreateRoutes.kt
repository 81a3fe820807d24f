/*
 * Stand-in server routes for creating posts: place suggestions, image and video uploads (the
 * video upload form goes to "uploads" on this server, in place of the storage host), creating or
 * editing a post, and the short-video editor's music, pasters and stickers.
 * Part of the stand-in of the app's server (StandInServer.kt).
 */
package com.weltario.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun StandInServer.createRoutes(): List<Pair<String, (StandInServer.Call) -> JsonElement>> = listOf(
    "GET places/autocomplete" to { c ->
        val input = c.query["input"].orEmpty()
        // Matches any word of the input against the place's name in any of its languages, ignoring
        // case; matched_substrings and terms stay empty, unlike the Places Autocomplete service,
        // which fills them with the matched offsets and the parts of the description.
        val found = rows("locations").filter { l ->
            l.getAsJsonObject("name").entrySet().any { n -> input.split(' ').any { it.isNotBlank() && n.value.asString.contains(it, true) } }
        }
        obj("status" to if (found.isEmpty()) "ZERO_RESULTS" else "OK", "predictions" to JsonArray().also { a ->
            found.forEach { l ->
                val name = l.getAsJsonObject("name").str("en")
                a.add(obj("description" to name, "id" to l.str("location_id"), "place_id" to l.str("location_id"),
                    "reference" to l.str("location_id"), "matched_substrings" to JsonArray(), "terms" to JsonArray(), "types" to JsonArray(),
                    "structured_formatting" to obj("main_text" to name, "secondary_text" to l.getAsJsonObject("location_address").str("en"),
                        "main_text_matched_substrings" to JsonArray())))
            }
        })
    },
    "POST resources/images" to { c ->
        me(c)
        val file = storeFile(c, "image", "jpg")
        file.add("attributes", obj("width" to 640, "height" to 480))
        file
    },
    "POST resources/videos" to { c ->
        val policy = "user ${me(c).int("id")} until ${System.currentTimeMillis() + 3600000}"
        obj("signature" to md5(policy), "callback" to "", "host" to url + "uploads", "expire" to "3600",
            "access_id" to "stand-in", "policy" to policy, "path" to "videos/${++nextId}.mp4")
    },
    "POST uploads" to { c ->
        if (part(c, "Signature") != md5(part(c, "policy") ?: "")) throw StandInServer.Failure(403, "bad signature")
        storeFile(c, "video", "mp4").apply { addProperty("resource_id", nextId); add("attributes", null) }
    },
    "POST posts" to { c ->
        val user = me(c)
        val locationId = c.body.str("location_id") ?: c.body.str("place_id")
        val location = rows("locations").firstOrNull { it.str("location_id") == locationId }
            ?: throw StandInServer.Failure(404, "no such location $locationId")
        val post = obj("post_id" to ++nextId, "point" to 0, "title" to texts(c.body.str("title") ?: ""),
            "content" to texts(c.body.str("content") ?: ""), "video" to c.body["video"]?.takeIf { it.isJsonObject }?.deepCopy(),
            "user" to dataUser(user, user.int("id")), "color" to null, "items" to null, "mtime" to System.currentTimeMillis(),
            "images" to (c.body["images"] ?: JsonArray()), "location" to location.deepCopy(), "video_background_image" to null,
            "stats" to obj("likes" to 0, "comments" to 0, "pins" to 0, "has_liked" to false, "has_viewed" to false, "has_pinned" to false))
        list("posts").add(post)
        postOut(nextId, c)
    },
    "GET video/music_type" to { _ -> list("music_types") },
    "GET video/pasters" to { _ -> list("pasters") },
    "GET video/stickers" to { _ -> list("stickers") },
    "GET video/musics" to { c -> page(list("musics").filter { it.asJsonObject.int("type_id") == c.int("type_id") }, c) },
    "PUT posts/{}" to { c ->
        val post = rows("posts").firstOrNull { it.str("post_id") == c.args[0] }
            ?: throw StandInServer.Failure(404, "no such post")
        if (post.getAsJsonObject("user").int("userid") != me(c).int("id")) throw StandInServer.Failure(403, "not your post")
        c.body.str("title")?.let { s -> post.add("title", texts(s)) }
        c.body["images"]?.let { post.add("images", it) }
        postOut(post.int("post_id")!!, c)
    }
)

/** The value of a plain form part of a multipart body. */
private fun part(c: StandInServer.Call, name: String) =
    Regex("name=\"$name\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)").find(c.raw)?.groupValues?.get(1)?.toByteArray(Charsets.ISO_8859_1)?.toString(Charsets.UTF_8)

/** Keeps the uploaded file part (its name and bytes: after its headers, up to the boundary that opens the body) and answers its URL. */
private fun StandInServer.storeFile(c: StandInServer.Call, type: String, format: String): JsonObject {
    val name = Regex("name=\"file\"; filename=\"([^\"]*)\"").find(c.raw)?.groupValues?.get(1)
        ?: throw StandInServer.Failure(400, "no file")
    val bytes = c.raw.substringAfter("filename=\"$name\"").substringAfter("\r\n\r\n")
        .substringBefore("\r\n" + c.raw.substringBefore("\r\n")).toByteArray(Charsets.ISO_8859_1)
    files["${++nextId}-$name"] = bytes
    val file = obj("url" to "${url}files/$nextId-$name", "type" to type, "format" to format, "size" to bytes.size)
    list("files").add(file)
    return file.deepCopy()
}
