/*
 * Stand-in for the app's server (NewWeltarioAPI, https://server.example/api/), which can't be had here.
 * An HTTP server on 127.0.0.1 that keeps its state in memory, seeded from data.json beside this file,
 * and answers the routes that the app's jobs call, computed from the request and the state.
 * It is built for the tests and the start command, not into the app.
 */
package com.weltario.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import kotlin.random.Random

class StandInServer(seed: File = File("stubs/server/data.json")) {

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The state: each collection of data.json, changed by the calls; the seed's file URLs name this server. */
    val data: JsonObject = JsonParser.parseString(seed.readText().replace("https://server.example/files/", "${url}files/")).asJsonObject

    /** The bytes of each file by name: each upload's, and for each file the seed names, which has none, a placeholder image. */
    val files = File(seed.parentFile, "placeholder.png").readBytes().let { png ->
        Regex("https://server.example/files/([^\"]+)").findAll(seed.readText()).associate { it.groupValues[1] to png }.toMutableMap()
    }
    val tokens = mutableMapOf<String, Int>()
    private var visitorOtp: String? = null
    var nextId = 10000

    val url: String get() = "http://127.0.0.1:${http.address.port}/api/"

    /** A call: its path arguments, query, JSON body, caller, and its body as it came, one char per byte. */
    class Call(val args: List<String>, val query: Map<String, String>, val body: JsonObject, val userId: Int?, val raw: String = "") {
        fun int(name: String) = query[name]?.toIntOrNull()
    }

    class Failure(val status: Int, message: String) : Exception(message)

    /** "METHOD path" with {} for a path argument, and its answer; of the matches, the first with the fewest {} answers. */
    val routes = mutableListOf<Pair<String, (Call) -> JsonElement>>(
        "GET users/me" to { c -> selfUser(me(c)) },
        "GET login" to { c ->
            val user = account(c)
            if (c.query["password"] == null) return@to loginWithoutPassword(c, user)
            if (user == null || user.str("password") != c.query["password"])
                throw Failure(401, "wrong email, phone or password")
            login(user)
        },
        "GET users/visitors/otp" to { _ ->
            visitorOtp = Random.nextInt(100000, 999999).toString()
            obj("otp" to visitorOtp)
        },
        "POST users/visitors" to { c ->
            val otp = visitorOtp ?: throw Failure(400, "no otp")
            if (c.body.str("key") != md5(otp.reversed())) throw Failure(403, "wrong key")
            visitorOtp = null
            val user = obj("id" to ++nextId, "name" to "Visitor", "email" to "", "type" to "visitor", "point" to 0,
                "blocked" to false, "mtime" to 0, "ctime" to 0)
            user.addProperty("userid", nextId); user.addProperty("uid", nextId)
            list("users").add(user)
            login(user)
        },
        "GET categories" to { c -> page(list("categories").toList(), c) },
        "GET cities/levels" to { c ->
            page(list(if (c.query["is_shop"] == "true") "shop_city_levels" else "city_levels").toList(), c)
        },
        "GET rates" to { _ -> data["rates"] },
        "POST push_server/reg_device" to { c ->
            list("push_devices").add(c.body.deepCopy().apply { addProperty("token_userid", c.userId) })
            JsonObject()
        }
    )

    init {
        // each area's routes, in the files beside this one
        routes += signInRoutes()
        routes += plansRoutes()
        routes += itinRoutes()
        routes += postsRoutes()
        routes += profileRoutes()
        routes += homeRoutes()
        routes += groupsRoutes()
        routes += shopRoutes()
        routes += hotelServiceRoutes()
        routes += hotelRoutes()
        routes += createRoutes()
    }

    fun start(): StandInServer {
        routes.sortBy { it.first.split('/').count { s -> s == "{}" } }
        http.createContext("/api/") { answer(it) }
        // the files that the answers' URLs name, answered with their bytes
        http.createContext("/api/files/") { ex ->
            val bytes = files[ex.requestURI.path.substringAfterLast('/')] ?: return@createContext answer(ex)
            ex.responseHeaders.add("Content-Type", URLConnection.guessContentTypeFromStream(bytes.inputStream()) ?: "application/octet-stream")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    private fun answer(ex: HttpExchange) {
        val (status, body) = try {
            val path = ex.requestURI.rawPath.removePrefix("/api/").trim('/').split('/')
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val bytes = ex.requestBody.readBytes()
            val text = bytes.toString(Charsets.UTF_8)
            val body = if (!text.trimStart().startsWith("{")) JsonObject() else JsonParser.parseString(text).asJsonObject
            val userId = tokens[ex.requestHeaders.getFirst("X-REDSO-SECURITY-ACCESS-TOKEN")]
            val route = routes.firstOrNull { (key, _) ->
                val pattern = key.substringAfter(' ').split('/')
                key.substringBefore(' ') == ex.requestMethod && pattern.size == path.size &&
                    pattern.indices.all { pattern[it] == "{}" || pattern[it] == path[it] }
            } ?: throw Failure(404, "no route ${ex.requestMethod} ${path.joinToString("/")}")
            val pattern = route.first.substringAfter(' ').split('/')
            200 to route.second(Call(path.filterIndexed { i, _ -> pattern[i] == "{}" }, query, body, userId, bytes.toString(Charsets.ISO_8859_1)))
        } catch (e: Failure) {
            e.status to errorBody(e)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to errorBody(Failure(500, e.toString()))
        }
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun errorBody(e: Failure) = obj("error_message" to e.message, "error_code" to e.status, "error_messages" to texts(e.message))

    fun list(name: String): JsonArray = data.getAsJsonArray(name) ?: JsonArray().also { data.add(name, it) }

    fun rows(name: String) = list(name).map { it.asJsonObject }

    fun user(id: Int?) = rows("users").firstOrNull { it.int("id") == id }

    fun city(id: String?) = rows("cities").firstOrNull { it.str("city_id") == id }

    fun me(c: Call) = user(c.userId) ?: throw Failure(401, "not logged in")

    /** The caller, who must be signed in with an account: visitors get 419, which the app answers with its sign-in dialog. */
    fun member(c: Call): JsonObject {
        val user = me(c)
        if (user.str("type") == "visitor") throw Failure(419, "please sign in first")
        return user
    }

    fun login(user: JsonObject): JsonObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = user.int("id")!!
        return selfUser(user).apply { addProperty("access_token", token) }
    }

    /** The user as SelfUser reads it: without the password, with its stats computed from the state. */
    fun selfUser(user: JsonObject): JsonObject {
        val id = user.int("id")
        val out = user.deepCopy().apply { remove("password") }
        out.add("stats", obj(
            "followers" to list("follows").count { it.asJsonObject.int("followee_id") == id },
            "followees" to list("follows").count { it.asJsonObject.int("follower_id") == id },
            "itineraries" to list("itineraries").count { it.asJsonObject.int("userid") == id },
            "pins" to list("pins").count { it.asJsonObject.int("userid") == id },
            "notification_unread" to list("notifications").count {
                it.asJsonObject.int("userid") == id && it.asJsonObject["read"]?.asBoolean != true
            }
        ))
        return out
    }

    fun page(items: List<JsonElement>, c: Call): JsonObject {
        val cursor = c.int("cursor") ?: 0
        val results = items.drop(cursor).take(c.int("hits") ?: 20)
        return obj("cursor" to cursor + results.size, "num_returned" to results.size, "num_results" to items.size)
            .apply { add("results", JsonArray().also { a -> results.forEach(a::add) }) }
    }

    fun JsonObject.int(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asInt
    fun JsonObject.str(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString

    fun obj(vararg fields: Pair<String, Any?>) = JsonObject().apply {
        fields.forEach { (k, v) ->
            when (v) {
                is Number -> addProperty(k, v)
                is Boolean -> addProperty(k, v)
                is String -> addProperty(k, v)
                is JsonElement -> add(k, v)
                else -> add(k, null)
            }
        }
    }

    /** The same text in each of the app's languages. */
    fun texts(s: String?) = obj("en" to s, "zh_hans" to s, "zh_hant" to s, "ja" to s)

    /** An HKD amount in each currency of the rates. */
    fun currencies(hkd: Float) = JsonObject().apply {
        data.getAsJsonObject("rates").entrySet().forEach { (code, rate) -> addProperty(code, hkd * rate.asFloat) }
    }

    fun md5(s: String) =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
