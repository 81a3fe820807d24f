/*
 * Sign-in and account routes of the stand-in server: the one-time passwords that
 * it issues itself (kept in "otps", where the tests read them) and checks on use, registration,
 * the logins without a password (OTP, Facebook access token, WeChat authorization code), the
 * profile update that sets a new password, and the About, Terms and Privacy contents.
 * Facebook and WeChat can't be asked here: "facebook_tokens" and "wechat_codes" of data.json stand
 * for what they would answer about a token or a code.
 */
package com.weltario.standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlin.random.Random

fun StandInServer.signInRoutes(): List<Pair<String, (StandInServer.Call) -> JsonElement>> = listOf(
    "POST tokens/otp" to { c -> issueOtp(c) },
    "GET tokens/forget" to { c ->
        account(c) ?: throw StandInServer.Failure(404, "no account with this email or phone")
        issueOtp(c)
    },
    "POST users" to { c ->
        if (account(c) != null) throw StandInServer.Failure(409, "this email or phone is already registered")
        useOtp(c)
        login(newUser(c.query["name"], c.query["email"], c.query["phone"]).apply { addProperty("password", c.query["password"]) })
    },
    "PUT users/me" to { c ->
        val user = me(c)
        c.body.entrySet().filter { !it.value.isJsonNull && !it.key.endsWith("password") }.forEach { user.add(it.key, it.value) }
        c.body.str("new_password")?.let { pw ->
            val old = c.body.str("old_password")
            if (old == null && !list("otp_logins").remove(user["id"]) || old != null && old != user.str("password"))
                throw StandInServer.Failure(403, "wrong password")
            user.addProperty("password", pw)
        }
        selfUser(user)
    },
    "GET contents" to { _ -> data["contents"] }
)

/** GET login without a password: by the OTP last issued to the email or phone, or by Facebook or WeChat. */
fun StandInServer.loginWithoutPassword(c: StandInServer.Call, account: JsonObject?): JsonObject {
    c.query["otp"]?.let {
        useOtp(c)
        // A new password may then be set without the old one (forgotten password).
        val user = account ?: throw StandInServer.Failure(404, "no account with this email or phone")
        list("otp_logins").add(user["id"])
        return login(user)
    }
    val (service, profile) = c.query["facebook_access_token"]?.let { token ->
        "facebook" to rows("facebook_tokens").firstOrNull { it.str("access_token") == token }
    } ?: c.query["wechat_authorization_code"]?.let { code ->
        "wechat" to rows("wechat_codes").firstOrNull { it.str("code") == code }
    } ?: throw StandInServer.Failure(400, "no credentials")
    profile ?: throw StandInServer.Failure(401, "$service refused the sign-in")
    val user = rows("users").firstOrNull { it[service]?.takeIf { s -> s.isJsonObject }?.asJsonObject?.str("id") == profile.str("id") }
        ?: newUser(profile.str("name"), profile.str("email"), null).apply {
            add(service, obj("id" to profile.str("id"), "name" to profile.str("name"), "email" to profile.str("email"),
                "gender" to profile.str("gender"), "userid" to int("id")))
        }
    return login(user)
}

private fun StandInServer.newUser(name: String?, email: String?, phone: String?): JsonObject {
    val user = obj("id" to ++nextId, "userid" to nextId, "uid" to nextId, "name" to name, "email" to (email ?: ""),
        "phone" to phone, "type" to "normal", "point" to 0, "blocked" to false, "mtime" to 0, "ctime" to 0)
    list("users").add(user)
    return user
}

internal fun StandInServer.account(c: StandInServer.Call) = rows("users").firstOrNull {
    c.query["email"] != null && it.str("email") == c.query["email"] || c.query["phone"] != null && it.str("phone") == c.query["phone"]
}

private fun otpTo(c: StandInServer.Call) =
    c.query["email"] ?: c.query["phone"] ?: throw StandInServer.Failure(400, "an email or a phone is needed")

/** A new 5-digit code for the email or phone, replacing the one sent before. */
private fun StandInServer.issueOtp(c: StandInServer.Call): JsonObject {
    val to = otpTo(c)
    val old = list("otps").firstOrNull { it.asJsonObject.str("to") == to }?.also { list("otps").remove(it) }
    var otp: String
    do otp = Random.nextInt(10000, 100000).toString() while (old != null && old.asJsonObject.str("otp") == otp)
    list("otps").add(obj("to" to to, "otp" to otp))
    return JsonObject()
}

/** Checks the code sent to the email or phone; each code serves once. */
private fun StandInServer.useOtp(c: StandInServer.Call) {
    val sent = list("otps").firstOrNull { it.asJsonObject.str("to") == otpTo(c) && it.asJsonObject.str("otp") == c.query["otp"] }
        ?: throw StandInServer.Failure(403, "wrong or expired code")
    list("otps").remove(sent)
}
