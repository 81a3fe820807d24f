/*
 * Stand-in server routes for the itinerary and map jobs: itineraries, their cities,
 * locations, the auto-arrangement and the travel times that stand in for Google's Distance Matrix.
 */
package com.weltario.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.URLDecoder
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

fun StandInServer.itinRoutes(): List<Pair<String, (StandInServer.Call) -> JsonElement>> = listOf(
    "GET itineraries" to { c ->
        page(itins(c).filter { user(it.int("userid"))?.str("type") != "visitor" }.map { itinOut(it, c) }, c)
    },
    "GET itineraries/me" to { c ->
        val id = me(c).int("id")
        page(itins(c).filter { it.int("userid") == id || it.getAsJsonArray("collaborators").any { u -> u.asInt == id } }
            .map { itinOut(it, c) }, c)
    },
    "GET itineraries/collaborator" to { c ->
        val itin = findItin(c.int("itinerary_id"))
        val id = me(c).int("id")
        page(rows("follows").filter { it.int("followee_id") == id }.mapNotNull { user(it.int("follower_id")) }
            .map { u -> dataUser(u, id).apply { addProperty("is_collaborator", itin.getAsJsonArray("collaborators").any { it.asInt == u.int("id") }) } }, c)
    },
    "GET itineraries/route" to { c -> distanceMatrix(c.query["distancematrix"] ?: throw StandInServer.Failure(400, "no distancematrix")) },
    "POST itineraries/auto" to { c -> autoArrange(c.body) },
    "POST itineraries" to { c ->
        val user = me(c)
        if (user.str("type") == "visitor" && list("itineraries").count { it.asJsonObject.int("userid") == user.int("id") } >= 2)
            throw StandInServer.Failure(403, "visitors may keep 2 itineraries")
        val created = obj("itinerary_id" to ++nextId, "userid" to user.int("id"), "stats" to obj("likes" to 0),
            "collaborators" to JsonArray(), "editing_user_id" to null, "tag_for_itinerary_ids" to JsonArray(),
            "cloned_from" to c.body["cloned_from"]?.takeIf { it.isJsonObject }?.asJsonObject?.int("itinerary_id")?.let { from ->
                obj("itinerary_id" to from, "userid" to findItin(from).int("userid")) })
        list("itineraries").add(putContent(created, c.body))
        itinOut(created, c)
    },
    "GET itineraries/{}" to { c -> itinOut(findItin(c.args[0].toIntOrNull()), c) },
    "PUT itineraries/{}" to { c -> itinOut(putContent(editable(c), c.body), c) },
    "DELETE itineraries/{}" to { c ->
        val itin = findItin(c.args[0].toIntOrNull())
        if (itin.int("userid") != me(c).int("id")) throw StandInServer.Failure(403, "only the owner may delete it")
        list("itineraries").remove(itin)
        JsonObject()
    },
    "PUT itineraries/{}/editing" to { c -> editable(c).addProperty("editing_user_id", c.userId); JsonObject() },
    "DELETE itineraries/{}/editing" to { c -> editable(c).add("editing_user_id", null); JsonObject() },
    "GET itineraries/{}/collaborate" to { c ->
        page(findItin(c.args[0].toIntOrNull()).getAsJsonArray("collaborators").mapNotNull { user(it.asInt) }.map { dataUser(it, c.userId) }, c)
    },
    "POST itineraries/{}/collaborate" to { c ->
        val itin = findItin(c.args[0].toIntOrNull())
        if (itin.int("userid") != me(c).int("id")) throw StandInServer.Failure(403, "only the owner may share it")
        val uid = c.int("user_id")?.takeIf { user(it) != null } ?: throw StandInServer.Failure(404, "no such user")
        val collaborators = itin.getAsJsonArray("collaborators")
        if (collaborators.none { it.asInt == uid }) collaborators.add(uid)
        JsonObject()
    },
    "DELETE itineraries/{}/collaborate/{}" to { c ->
        val itin = findItin(c.args[0].toIntOrNull())
        if (itin.int("userid") != me(c).int("id")) throw StandInServer.Failure(403, "only the owner may share it")
        itin.getAsJsonArray("collaborators").removeAll { it.asInt == c.args[1].toIntOrNull() }
        JsonObject()
    },
    "GET itinerary/countries" to { c ->
        page(list("itinerary_countries").map { it.asJsonObject.deepCopy().apply { remove("city_ids") } }.sortedBy { it.int("order") }, c)
    },
    "GET itinerary/countries/{}" to { c ->
        val country = rows("itinerary_countries")
            .firstOrNull { it.int("itinerary_country_id") == c.args[0].toIntOrNull() } ?: throw StandInServer.Failure(404, "no such country")
        country.deepCopy().apply {
            add("cities", JsonArray().also { a -> remove("city_ids").asJsonArray.mapNotNull { city(it.asString) }.forEach(a::add) })
        }
    },
    "GET itinerary/cities" to { c ->
        val keyword = c.query["keyword"].orEmpty()
        val ids = list("itinerary_countries").flatMap { it.asJsonObject.getAsJsonArray("city_ids").map { id -> id.asString } }
        page(ids.mapNotNull { city(it) }.filter { matches(it["name"], keyword) }, c)
    },
    "GET locations" to { c ->
        var found = rows("locations").filter { l ->
            (c.query["city_id"] == null || l.str("city_id") == c.query["city_id"]) &&
                (c.query["category_id"].isNullOrEmpty() || l.str("category_id") == c.query["category_id"]) &&
                (c.query["category_tag_ids"].isNullOrEmpty() || c.query["category_tag_ids"]!!.split(',').any { t ->
                    l.getAsJsonArray("tags").any { it.asJsonObject.str("category_tag_id") == t } }) &&
                matches(l["name"], c.query["keyword"].orEmpty())
        }
        c.query["center"]?.split(',')?.mapNotNull { it.toDoubleOrNull() }?.takeIf { it.size == 2 }?.let { (lat, lng) ->
            found = found.sortedBy { metres(lat, lng, it) }
            c.int("radius")?.let { r -> found = found.filter { metres(lat, lng, it) <= r } }
        }
        when (c.query["order"]) {
            "pin-" -> found = found.sortedByDescending { it.getAsJsonObject("stats").int("pins") }
            "pin+" -> found = found.sortedBy { it.getAsJsonObject("stats").int("pins") }
        }
        page(found.map { locationOut(it) }, c)
    },
    "GET locations/pinned" to { c ->
        val id = me(c).int("id")
        val pinned = rows("pins").filter { it.int("userid") == id }
            .mapNotNull { pin -> rows("posts").firstOrNull { it.int("post_id") == pin.int("post_id") }?.getAsJsonObject("location")?.str("location_id") }
        page(rows("locations").filter { it.str("location_id") in pinned && it.str("city_id") == c.query["city_id"] }.map { locationOut(it) }, c)
    },
    "GET locations/{}" to { c -> locationOut(location(c.args[0])) },
    "GET locations/default_airport" to { c ->
        obj("location" to rows("locations").firstOrNull { it.str("city_id") == c.query["city_id"] && isAirport(it) }?.let { locationOut(it) })
    },
    "GET posts" to { c ->
        page(rows("posts").filter { p ->
            val l = p.getAsJsonObject("location")
            (c.query["city_id"] == null || l.str("city_id") == c.query["city_id"]) &&
                (c.query["category_id"] == null || l.str("category_id") == c.query["category_id"]) &&
                (c.query["category_tag_ids"].isNullOrEmpty() || c.query["category_tag_ids"]!!.split(',').any { t ->
                    l.getAsJsonArray("tags").any { it.asJsonObject.str("category_tag_id") == t } }) &&
                (c.query["location_id"] == null || l.str("location_id") == c.query["location_id"]) &&
                (matches(p["title"], c.query["keyword"].orEmpty()) || matches(p["content"], c.query["keyword"].orEmpty()) ||
                    matches(l["name"], c.query["keyword"].orEmpty()))
        }.sortedByDescending { it["mtime"].asLong }.map { postOut(it.int("post_id")!!, c) }, c)
    },
    "GET users/{}" to { c -> dataUser(user(c.args[0].toIntOrNull()) ?: throw StandInServer.Failure(404, "no such user"), c.userId) },
    "POST followees" to { c ->
        val id = member(c).int("id")
        val followee = c.int("followee_id")?.takeIf { user(it) != null } ?: throw StandInServer.Failure(404, "no such user")
        if (list("follows").none { it.asJsonObject.int("follower_id") == id && it.asJsonObject.int("followee_id") == followee })
            list("follows").add(obj("follower_id" to id, "followee_id" to followee))
        JsonObject()
    }
)

private fun StandInServer.itins(c: StandInServer.Call) = rows("itineraries").filter { i ->
    (c.query["city_id"] == null || i.str("city_id") == c.query["city_id"]) &&
        (c.query["tag_for_itinerary_ids"].isNullOrEmpty() || c.query["tag_for_itinerary_ids"]!!.split(',').any { t ->
            i.getAsJsonArray("tag_for_itinerary_ids").any { it.asString == t } })
}.sortedByDescending { it.int("itinerary_id") }

private fun StandInServer.findItin(id: Int?) =
    rows("itineraries").firstOrNull { it.int("itinerary_id") == id } ?: throw StandInServer.Failure(404, "no such itinerary")

/** The itinerary that the caller may change: the owner's or a collaborator's. */
private fun StandInServer.editable(c: StandInServer.Call): JsonObject {
    val itin = findItin(c.args[0].toIntOrNull())
    val id = me(c).int("id")
    if (itin.int("userid") != id && itin.getAsJsonArray("collaborators").none { it.asInt == id })
        throw StandInServer.Failure(403, "not an editor of this itinerary")
    return itin
}

/** Takes the content of an ItinCreationRequest; day 0 holds the saved locations. */
private fun StandInServer.putContent(itin: JsonObject, body: JsonObject): JsonObject {
    listOf("name", "description", "arrival_date", "departure_date", "city_id").forEach {
        itin.addProperty(it, body.str(it) ?: throw StandInServer.Failure(400, "$it is required"))
    }
    listOf("adult", "child", "senior").forEach { itin.addProperty(it, body.int(it) ?: 0) }
    itin.addProperty("expenditure", body.int("expenditure") ?: 0)
    itin.addProperty("post_id", body.int("post_id")?.takeIf { it > 0 })
    listOf("images", "video").forEach { itin.add(it, body[it]) }
    itin.add("days", JsonArray().also { days ->
        body.getAsJsonArray("days").forEachIndexed { n, day ->
            days.add(obj("day" to n, "locations" to JsonArray().also { stops ->
                day.asJsonObject.getAsJsonArray("locations").forEach { s ->
                    location(s.asJsonObject.str("location_id"))
                    stops.add(s.asJsonObject.deepCopy().apply { if ((int("post_id") ?: 0) <= 0) add("post_id", null) })
                }
            }))
        }
    })
    return itin
}

fun StandInServer.itinOut(itin: JsonObject, c: StandInServer.Call) = itin.deepCopy().apply {
    remove("tag_for_itinerary_ids")
    val collaborators = remove("collaborators").asJsonArray.mapNotNull { user(it.asInt) }
    add("user", dataUser(user(int("userid"))!!, c.userId))
    add("city", city(str("city_id")))
    add("post", int("post_id")?.let { postOut(it, c) })
    get("cloned_from")?.takeIf { it.isJsonObject }?.asJsonObject?.apply { add("user", user(int("userid"))?.let { dataUser(it, c.userId) }) }
    addProperty("number_of_editor", collaborators.size + 1)
    add("item", null)
    // each kind's share of the trip's stops, hotels aside, sorted as the app counts them
    val kinds = getAsJsonArray("days").drop(1).flatMap { it.asJsonObject.getAsJsonArray("locations") }
        .map { location(it.asJsonObject.str("location_id")) }.filter { it.str("category_id") != "3" }
        .map { if (isAirport(it)) "transportation" else mapOf("7" to "nightlife", "1" to "shopping", "5" to "restaurant")[it.str("category_id")] ?: "attraction" }
    listOf("transportation", "attraction", "restaurant", "shopping", "nightlife").forEach { kind ->
        addProperty("${kind}_percentage", if (kinds.isEmpty()) 0 else kinds.count { it == kind } * 100 / kinds.size)
    }
    add("itinerary_collaborates", JsonArray().also { a ->
        collaborators.forEach { u -> a.add(obj("user_id" to u.int("id"), "user" to dataUser(u, c.userId), "itinerary_id" to int("itinerary_id"))) }
    })
    add("days", JsonArray().also { days ->
        getAsJsonArray("days").forEach { day ->
            days.add(obj("day" to day.asJsonObject.int("day"), "locations" to JsonArray().also { a ->
                day.asJsonObject.getAsJsonArray("locations").forEach { a.add(stopOut(it.asJsonObject, c)) }
            }))
        }
    })
}

/** A stop as DataUserItinLocation reads it: the location's fields with the stop's beside them. */
private fun StandInServer.stopOut(stop: JsonObject, c: StandInServer.Call?) = locationOut(location(stop.str("location_id"))).apply {
    stop.entrySet().forEach { (k, v) -> if (k != "location_id") add(k, v) }
    add("post", stop.int("post_id")?.takeIf { c != null }?.let { postOut(it, c!!) })
}

private fun StandInServer.location(id: String?) =
    rows("locations").firstOrNull { it.str("location_id") == id } ?: throw StandInServer.Failure(404, "no such location $id")

private fun StandInServer.locationOut(l: JsonObject) = l.deepCopy().apply { add("city", city(str("city_id"))) }

private fun StandInServer.isAirport(l: JsonObject) = l.getAsJsonArray("tags").any { it.asJsonObject.int("category_tag_id") == 54 }

private fun StandInServer.isFixed(l: JsonObject) = l.str("category_id") == "3" || isAirport(l)

private fun matches(name: JsonElement?, keyword: String) = keyword.isEmpty() ||
    name?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.any { (_, v) -> !v.isJsonNull && v.asString.contains(keyword, true) } == true

/** The user as DataUser reads it, with has_followed relative to the caller. */
fun StandInServer.dataUser(u: JsonObject, callerId: Int?) = selfUser(u).apply {
    listOf("email", "phone", "point", "access_token", "hotel_service_check_in").forEach { remove(it) }
    getAsJsonObject("stats").addProperty("has_followed", list("follows").any {
        it.asJsonObject.int("follower_id") == callerId && it.asJsonObject.int("followee_id") == u.int("id")
    })
}

/** A post of the shared posts collection (kept whole, as DataPost reads it), with the caller's pin on it. */
fun StandInServer.postOut(id: Int, c: StandInServer.Call) =
    (rows("posts").firstOrNull { it.int("post_id") == id } ?: throw StandInServer.Failure(404, "no such post"))
        .deepCopy().apply {
            getAsJsonObject("stats").addProperty("has_pinned", list("pins").any {
                it.asJsonObject.int("userid") == c.userId && it.asJsonObject.int("post_id") == id
            })
            getAsJsonObject("stats").addProperty("has_viewed", list("post_views").contains(obj("userid" to c.userId, "post_id" to id)))
        }

private fun metres(lat: Double, lng: Double, l: JsonObject): Double {
    val rad = Math.PI / 180
    val a = sin((l["lat"].asDouble - lat) * rad / 2).pow(2) +
        cos(lat * rad) * cos(l["lat"].asDouble * rad) * sin((l["lng"].asDouble - lng) * rad / 2).pow(2)
    return 2 * 6371000 * asin(sqrt(a))
}

/** Metres a second for each of Google's travel modes. */
private fun speed(mode: String?) = when (mode) { "walking" -> 1.3; "transit" -> 7.0; else -> 11.0 }

/**
 * Travel time is the straight-line (great-circle) distance divided by a fixed speed for the mode,
 * so 1300 m on foot gives 1000 s. Google's Distance Matrix returns durations along real routes,
 * which this stub does not model: it has no roads and no traffic.
 */
private fun travelSeconds(from: JsonObject, to: JsonObject, mode: String?) = (metres(from["lat"].asDouble, from["lng"].asDouble, to) / speed(mode)).roundToInt()

/** Answers a Distance Matrix URL (origins, destinations, mode) with durations from the distances. */
private fun StandInServer.distanceMatrix(url: String): JsonObject {
    val query = url.substringAfter('?').split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    fun points(key: String) = query[key].orEmpty().split('|').filter { it.isNotBlank() }.map { p ->
        p.split(',').let { obj("lat" to it[0].toDouble(), "lng" to it[1].toDouble()) }
    }
    val origins = points("origins")
    val destinations = points("destinations")
    // origin_addresses and destination_addresses echo the parsed coordinates, whereas Google
    // returns formatted addresses. Every status here is a fixed OK, so this stub never gives the
    // request errors or the ZERO_RESULTS and NOT_FOUND elements that Google can return.
    return obj("distancematrix" to obj(
        "origin_addresses" to JsonArray().also { a -> origins.forEach { a.add("${it["lat"]},${it["lng"]}") } },
        "destination_addresses" to JsonArray().also { a -> destinations.forEach { a.add("${it["lat"]},${it["lng"]}") } },
        "status" to "OK",
        "rows" to JsonArray().also { rows ->
            origins.forEach { o ->
                rows.add(obj("elements" to JsonArray().also { els ->
                    destinations.forEach { d ->
                        val m = metres(o["lat"].asDouble, o["lng"].asDouble, d).roundToInt()
                        val s = travelSeconds(o, d, query["mode"])
                        // distance.value is the straight-line metres, not the route length Google
                        // reports. duration.text is always whole minutes rounded up: for example,
                        // 3601 s gives "61 mins", where Google writes longer durations with hours.
                        els.add(obj("distance" to obj("value" to m, "text" to "%.1f km".format(m / 1000.0)),
                            "duration" to obj("value" to s, "text" to "${(s + 59) / 60} mins"), "status" to "OK"))
                    }
                }))
            }
        }))
}

/**
 * POST itineraries/auto: spreads the sights of the given days over the days between the dates (only
 * over target_day when it is set), keeps airports and hotels where they stand (the arrival airport
 * first, the others last), fills up with the city's sights by pin count when auto_plan_mode is 4,
 * orders each day by nearest neighbour and sets arrival times from 09:00 and the durations.
 */
private fun StandInServer.autoArrange(body: JsonObject): JsonObject {
    val format = DateTimeFormatter.ofPattern("dd-MM-yyyy")
    val requested = body.getAsJsonArray("days").map { d -> d.asJsonObject.getAsJsonArray("locations").map { it.asJsonObject } }
    val dayCount = if (body.str("arrival_date") != null && body.str("departure_date") != null)
        ChronoUnit.DAYS.between(LocalDate.parse(body.str("arrival_date"), format), LocalDate.parse(body.str("departure_date"), format)).toInt() + 1
    else requested.size - 1
    val days = MutableList(dayCount + 1) { requested.getOrNull(it).orEmpty().toMutableList() }
    requested.drop(dayCount + 1).forEach { days[0].addAll(it) }
    val target = body.int("target_day")?.takeIf { it in 1..dayCount }
    val arranged = if (target != null) listOf(target) else (1..dayCount).toList()
    val sights = arranged.flatMap { n -> days[n].filter { !isFixed(location(it.str("location_id"))) } }.toMutableList()
    if (body.int("auto_plan_mode") == 4) {
        val used = days.flatten().map { it.str("location_id") }.toSet()
        rows("locations").filter { it.str("city_id") == body.str("city_id") && !isFixed(it) && it.str("location_id") !in used }
            .sortedByDescending { it.getAsJsonObject("stats").int("pins") }
            .take((3 * arranged.size - sights.size).coerceAtLeast(0))
            .forEach { sights.add(obj("location_id" to it.str("location_id"))) }
    }
    val total = sights.size
    arranged.forEachIndexed { i, n ->
        val fixed = days[n].filter { isFixed(location(it.str("location_id"))) }
        val head = fixed.take(1).filter { n == 1 && isAirport(location(it.str("location_id"))) && days[n].first() === it }
        val rest = fixed.filter { f -> head.none { it === f } }
        val tail = rest.filterIndexed { k, s -> k == 0 || s.str("location_id") != rest[k - 1].str("location_id") }
        val share = total / arranged.size + if (i < total % arranged.size) 1 else 0
        val mine = sights.take(share).toMutableList().also { sights.subList(0, share).clear() }
        val ordered = head.toMutableList()
        while (mine.isNotEmpty()) {
            val from = (ordered.lastOrNull() ?: tail.firstOrNull())?.let { location(it.str("location_id")) }
            val next = if (from == null) mine.first() else mine.minByOrNull { metres(from["lat"].asDouble, from["lng"].asDouble, location(it.str("location_id"))) }!!
            ordered.add(next); mine.remove(next)
        }
        days[n] = (ordered + tail).toMutableList()
    }
    return obj("adult" to body.int("adult"), "child" to body.int("child"), "senior" to body.int("senior"),
        "arrival_date" to body.str("arrival_date"), "departure_date" to body.str("departure_date"),
        "description" to "", "city_id" to body.str("city_id"), "city" to city(body.str("city_id")),
        "days" to JsonArray().also { out -> days.forEachIndexed { n, stops -> out.add(obj("day" to n, "locations" to timed(stops))) } })
}

/** The stops with arrival times from 09:00, their stay, and the travel from the previous stop. */
private fun StandInServer.timed(stops: List<JsonObject>): JsonArray {
    var minute = 9 * 60
    return JsonArray().also { a ->
        stops.forEachIndexed { k, s ->
            val l = location(s.str("location_id"))
            val mode = s.str("travel_mode") ?: "driving"
            val stay = s.str("custom_duration")?.split(':')?.let { it[0].toInt() * 60 + it[1].toInt() }?.takeIf { it > 0 }
                ?: l.int("suggested_duration")!!
            val travel = stops.getOrNull(k - 1)?.let { (travelSeconds(location(it.str("location_id")), l, mode) + 59) / 60 } ?: 0
            minute += travel
            a.add(stopOut(obj("location_id" to s.str("location_id"), "arrival_time" to "%02d:%02d".format(minute / 60 % 24, minute % 60),
                "custom_duration" to "%02d:%02d".format(stay / 60, stay % 60), "transportation_duration" to "%02d:%02d".format(travel / 60, travel % 60),
                "travel_mode" to mode, "custom_description" to null, "post_id" to null, "is_start_time_clash" to (minute >= 24 * 60)), null))
            minute += stay
        }
    }
}
