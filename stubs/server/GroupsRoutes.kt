/*
 * Stand-in server routes for the travel groups: the caller's groups, creating and
 * editing a group, applications and their approval, leaving, discussions, questions and answers.
 * Part of the stand-in of the app's server (StandInServer.kt); the group's shape is in HomeRoutes.kt.
 */
package com.weltario.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneId

fun StandInServer.groupsRoutes(): List<Pair<String, (StandInServer.Call) -> JsonElement>> = listOf(
    "GET groups/me" to { c ->
        val id = me(c).int("id")
        page(rows("groups").filter { it.int("user_id") == id && (c.query["city_id"] == null || it.str("destination_city_id") == c.query["city_id"]) }
            .sortedByDescending { it.int("id") }.map { group(it, c) }, c)
    },
    "GET groups/{}" to { c -> group(findGroup(c.args[0].toIntOrNull()), c) },
    "POST groups" to { c ->
        val user = me(c)
        val g = obj("id" to ++nextId, "user_id" to user.int("id"))
        list("groups").add(g)
        list("group_members").add(obj("id" to "${++nextId}", "group_id" to g.int("id"), "user_id" to user.int("id"),
            "status" to 1, "is_group_owner" to true))
        group(putGroup(g, c.body), c)
    },
    "PUT groups/{}" to { c -> group(putGroup(ownGroup(findGroup(c.args[0].toIntOrNull()), c), c.body), c) },
    "GET groups/group_discussions" to { c -> page(groupDiscussions(c.int("group_id"), c.userId), c) },
    "POST groups/group_discussions" to { c ->
        val text = c.query["discussion"].orEmpty().ifBlank { throw StandInServer.Failure(400, "empty discussion") }
        val mine = approvedMember(findGroup(c.int("group_id")), c)
        list("group_discussions").add(obj("id" to ++nextId, "group_id" to c.int("group_id"), "user_id" to c.userId, "discussion" to text))
        obj("group_member" to member(mine, c.userId), "user_id" to c.userId, "discussion" to text)
    },
    "GET groups/group_questions" to { c -> page(groupQuestions(c.int("group_id"), c.userId), c) },
    "POST groups/group_questions" to { c ->
        val text = c.query["question"].orEmpty().ifBlank { throw StandInServer.Failure(400, "empty question") }
        val g = findGroup(c.int("group_id"))
        me(c)
        val q = obj("id" to ++nextId, "group_id" to g.int("id"), "user_id" to c.userId, "question" to text)
        list("group_questions").add(q)
        groupQuestions(g.int("id"), c.userId).first { it.int("id") == q.int("id") }
    },
    "POST groups/group_answers" to { c ->
        val text = c.query["answer"].orEmpty().ifBlank { throw StandInServer.Failure(400, "empty answer") }
        val q = rows("group_questions").firstOrNull { it.int("id") == c.int("group_question_id") }
            ?: throw StandInServer.Failure(404, "no such question")
        val mine = approvedMember(findGroup(q.int("group_id")), c)
        list("group_answers").add(obj("id" to ++nextId, "group_question_id" to q.int("id"), "user_id" to c.userId, "answer" to text))
        obj("group_member" to member(mine, c.userId), "user_id" to c.userId, "answer" to text)
    },
    "GET groups/group_members" to { c ->
        page(rows("group_members").filter { it.int("group_id") == c.int("group_id") && (c.int("status") == null || it.int("status") == c.int("status")) }
            .map { member(it, c.userId) }, c)
    },
    "POST groups/group_members" to { c ->
        val user = me(c)
        val g = findGroup(c.body.int("group_id"))
        if (rows("group_members").any { it.int("group_id") == g.int("id") && it.int("user_id") == user.int("id") && it.int("status") != 2 })
            throw StandInServer.Failure(409, "already applied")
        if (group(g, c).int("status") == 1) throw StandInServer.Failure(409, "the group is full")
        val m = obj("id" to "${++nextId}", "group_id" to g.int("id"), "user_id" to user.int("id"), "status" to 0, "is_group_owner" to false)
        memberFields.forEach { m.add(it, c.body[it] ?: JsonNull.INSTANCE) }
        list("group_members").add(m)
        member(m, c.userId)
    },
    "GET groups/group_members/{}" to { c -> member(findMember(c.args[0]), c.userId) },
    "PUT groups/group_members/{}" to { c ->
        val m = findMember(c.args[0])
        val g = ownGroup(findGroup(m.int("group_id")), c)
        val status = c.body.int("status") ?: throw StandInServer.Failure(400, "no status")
        if (status == 1 && m.int("status") != 1 && group(g, c).int("status") == 1) throw StandInServer.Failure(409, "the group is full")
        m.addProperty("status", status)
        member(m, c.userId)
    },
    "DELETE groups/group_members/{}" to { c ->
        val m = findMember(c.args[0])
        if (m.int("user_id") != me(c).int("id") || m["is_group_owner"].asBoolean) throw StandInServer.Failure(403, "not your membership")
        list("group_members").remove(m)
        JsonObject()
    }
)

private val memberFields = listOf("name", "language", "gender", "age", "contact1", "contact2", "contact3", "contact4",
    "social_media1", "social_media2", "description")

private fun StandInServer.findGroup(id: Int?) =
    rows("groups").firstOrNull { it.int("id") == id } ?: throw StandInServer.Failure(404, "no such group")

private fun StandInServer.findMember(id: String) =
    rows("group_members").firstOrNull { it.str("id") == id } ?: throw StandInServer.Failure(404, "no such group member")

private fun StandInServer.ownGroup(g: JsonObject, c: StandInServer.Call) =
    g.takeIf { it.int("user_id") == me(c).int("id") } ?: throw StandInServer.Failure(403, "not the group's owner")

/** The caller's approved membership: only members discuss and answer. */
private fun StandInServer.approvedMember(g: JsonObject, c: StandInServer.Call) =
    rows("group_members").firstOrNull { it.int("group_id") == g.int("id") && it.int("user_id") == me(c).int("id") && it.int("status") == 1 }
        ?: throw StandInServer.Failure(403, "not a member of the group")

/** Sets the group's fields and its owner's member fields from a DataGroupForUpdate. */
private fun StandInServer.putGroup(g: JsonObject, body: JsonObject): JsonObject {
    listOf("group_name", "destination_city_id", "departure", "number_of_participant_max", "expenditure", "group_description",
        "itinerary_id", "image").forEach { g.add(it, body[it] ?: JsonNull.INSTANCE) }
    g.addProperty("departure_date", LocalDate.parse(body.str("departure_date")!!).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())
    g.addProperty("expenditure_rating", (g.int("expenditure")!! / 4000).coerceIn(1, 3))
    val owner = rows("group_members").first { it.int("group_id") == g.int("id") && it["is_group_owner"].asBoolean }
    val form = body.getAsJsonObject("group_owner")
    memberFields.forEach { owner.add(it, form[it] ?: JsonNull.INSTANCE) }
    return g
}

/** The group's discussions, oldest first, each with its author's membership. */
fun StandInServer.groupDiscussions(groupId: Int?, callerId: Int?) = rows("group_discussions").filter { it.int("group_id") == groupId }.mapNotNull { d ->
    val author = rows("group_members").firstOrNull { it.int("group_id") == groupId && it.int("user_id") == d.int("user_id") } ?: return@mapNotNull null
    obj("group_member" to member(author, callerId), "user_id" to d.int("user_id"), "discussion" to d.str("discussion"))
}

/** The group's questions, oldest first, with their askers and the members' answers. */
fun StandInServer.groupQuestions(groupId: Int?, callerId: Int?) = rows("group_questions").filter { it.int("group_id") == groupId }.map { q ->
    obj("id" to q.int("id"), "user_id" to q.int("user_id"), "user" to dataUser(user(q.int("user_id"))!!, callerId), "question" to q.str("question"),
        "group_answers" to JsonArray().also { a ->
            rows("group_answers").filter { it.int("group_question_id") == q.int("id") }.forEach { an ->
                val author = rows("group_members").firstOrNull { it.int("group_id") == groupId && it.int("user_id") == an.int("user_id") } ?: return@forEach
                a.add(obj("group_member" to member(author, callerId), "user_id" to an.int("user_id"), "answer" to an.str("answer")))
            }
        })
}
