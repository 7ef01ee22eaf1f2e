/*
 * Stand-in for the app's REST API server, which can't be had here; test side only, not shipped with
 * the app. It answers every endpoint of MeetApiService from memory, seeded from seed.json, on
 * 127.0.0.1 at a free port, and serves the seed's image and uploaded avatars back under /media/.
 * It trusts the Facebook access token it is given, as the Facebook service can't be asked here.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.LocalDateTime
import java.util.UUID

object StandInServer {
    class User(
        val id: Int,
        val accessToken: String,
        var username: String,
        var firstName: String,
        var lastName: String,
        var email: String,
        var avatar: String
    ) {
        val token = "Token " + UUID.randomUUID().toString().replace("-", "")
        val likes = mutableSetOf<Int>()
        val dislikes = mutableSetOf<Int>()
    }

    private class Action(val id: Int, val cat: String, val name: String, val image: String, val dt: String?) {
        val likedBy = mutableSetOf<Int>()
    }

    private class Part(val name: String, val fileName: String?, val content: ByteArray)

    private class Reply(val status: Int, val body: ByteArray, val type: String = "application/json")

    private val gson = Gson()
    private var server: HttpServer? = null
    private val users = mutableListOf<User>()
    private val activities = mutableListOf<Action>()
    private val events = mutableListOf<Action>()
    private val files = mutableMapOf<String, ByteArray>()

    /** How many API requests, images left out, the server has had since it was last seeded. */
    @Volatile
    var requests = 0
        private set

    /** While set, the server drops every connection unanswered, as one that can't be reached would. */
    @Volatile
    var down = false

    /**
     * Starts the server on its first call and seeds it afresh on every call; returns the API's base
     * URL.
     */
    @Synchronized
    fun start(): String {
        val server = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also {
            it.createContext("/") { exchange -> handle(exchange) }
            it.start()
            server = it
        }
        users.clear()
        activities.clear()
        events.clear()
        files.clear()
        requests = 0
        down = false
        files["placeholder.png"] = javaClass.getResourceAsStream("/placeholder.png")!!.readBytes()
        val seed = JsonParser().parse(javaClass.getResourceAsStream("/seed.json")!!.reader()).asJsonObject
        for (json in seed.getAsJsonArray("users").map { it.asJsonObject }) {
            val user = User(users.size + 1, text(json, "access_token"), text(json, "username"),
                text(json, "first_name"), text(json, "last_name"), text(json, "email"), media(text(json, "avatar")))
            json.getAsJsonArray("likes").mapTo(user.likes) { it.asInt }
            users.add(user)
        }
        for ((key, list) in listOf("activities" to activities, "events" to events)) {
            seed.getAsJsonArray(key).map { it.asJsonObject }.mapTo(list) {
                Action(list.size + 1, text(it, "cat"), text(it, "name"), text(it, "image"), it.get("dt")?.asString)
            }
        }
        return "http://127.0.0.1:${server.address.port}/api/"
    }

    /** What the server holds for the user with that Facebook access token. */
    @Synchronized
    fun user(accessToken: String): User = users.first { it.accessToken == accessToken }

    private fun text(json: JsonObject, key: String) = json.get(key).asString

    private fun media(name: String) = "http://127.0.0.1:${server!!.address.port}/media/$name"

    private fun handle(exchange: HttpExchange) {
        if (down) return exchange.close()
        val reply = try {
            synchronized(this) { route(exchange) }
        } catch (e: RuntimeException) {
            json(400, error(e.toString()))
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun json(status: Int, value: Any) = Reply(status, gson.toJson(value).toByteArray())

    private fun error(message: String) = mapOf("detail" to message)

    private fun route(exchange: HttpExchange): Reply {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes()
        if (method == "GET" && path.startsWith("/media/")) {
            val bytes = files[path.removePrefix("/media/")] ?: return json(404, error("No such file"))
            return Reply(200, bytes, "image/png")
        }
        requests++
        val endpoint = path.removePrefix("/api/")
        if (method == "POST" && endpoint == "register-by-token/facebook/") return register(body)
        val user = users.find { it.token == exchange.requestHeaders.getFirst("Authorization") }
            ?: return json(401, error("Invalid token"))
        return when ("$method $endpoint") {
            "GET user-profile/" -> json(200, profile(user))
            "PATCH user-profile/" -> updateProfile(user, exchange.requestHeaders.getFirst("Content-Type").orEmpty(), body)
            "GET get_actual_ea_list/" -> json(200, actions(user))
            "POST activity_like/" -> toggleLike(user, activities, id(body, "activity_id"))
            "POST event_like/" -> toggleLike(user, events, id(body, "event_id"))
            "POST user_symp/" -> rate(user, id(body, "user_id"), user.likes, user.dislikes)
            "POST user_hate/" -> rate(user, id(body, "user_id"), user.dislikes, user.likes)
            "GET user_likeme_list/" -> json(200, mapOf("users" to users
                .filter { it != user && it.id !in user.likes && it.id !in user.dislikes }
                .map { card(it) }))
            "GET user_cross_positive_list/" -> json(200, mapOf("users" to users
                .filter { it.id in user.likes && user.id in it.likes }
                .map { card(it) + ("email" to it.email) }))
            else -> json(404, error("No such endpoint"))
        }
    }

    private fun parse(body: ByteArray) = JsonParser().parse(String(body)).asJsonObject

    private fun id(body: ByteArray, key: String) = parse(body).get(key).asInt

    private fun register(body: ByteArray): Reply {
        val accessToken = parse(body).get("access_token")?.asString.orEmpty()
        if (accessToken.isBlank()) return json(400, error("access_token is required"))
        val user = users.find { it.accessToken == accessToken }
            ?: User(users.size + 1, accessToken, "user${users.size + 1}", "", "", "", media("placeholder.png"))
                .also { users.add(it) }
        return json(200, mapOf("token" to user.token))
    }

    private fun profile(user: User) = linkedMapOf(
        "id" to user.id, "username" to user.username, "first_name" to user.firstName,
        "last_name" to user.lastName, "avatar" to user.avatar, "email" to user.email)

    private fun card(user: User) = mapOf("avatar" to user.avatar, "id" to user.id, "name" to user.firstName.ifBlank { user.username })

    /** JSON sets the text fields; multipart sets the text parts present and stores a file part as the avatar. */
    private fun updateProfile(user: User, contentType: String, body: ByteArray): Reply {
        val isMultipart = contentType.startsWith("multipart/form-data")
        val parts = if (isMultipart) {
            multipart(contentType.substringAfter("boundary="), body)
        } else {
            parse(body).entrySet().filter { !it.value.isJsonNull }
                .map { Part(it.key, null, it.value.asString.toByteArray()) }
        }
        val fields = parts.filter { it.fileName == null }.associate { it.name to String(it.content) }
        val username = fields["username"]
        if (username != null && (username.isBlank() || users.any { it != user && it.username == username })) {
            return json(400, error("The username is blank or taken"))
        }
        username?.let { user.username = it }
        fields["first_name"]?.let { user.firstName = it }
        fields["last_name"]?.let { user.lastName = it }
        fields["email"]?.let { user.email = it }
        parts.find { it.fileName != null }?.let {
            val name = "avatar-${user.id}-${files.size}-${it.fileName}"
            files[name] = it.content
            user.avatar = media(name)
        }
        return json(200, if (isMultipart) profile(user) else profile(user) - "avatar")
    }

    private fun multipart(boundary: String, body: ByteArray): List<Part> {
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--${boundary.trim('"')}").drop(1).dropLast(1).map { section ->
            val headers = section.substringBefore("\r\n\r\n")
            val content = section.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            Part(Regex("[; ]name=\"([^\"]*)\"").find(headers)!!.groupValues[1],
                Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1),
                content.toByteArray(Charsets.ISO_8859_1))
        }
    }

    /** Activities, and the events not yet past; like is the caller's own flag. */
    private fun actions(user: User): Map<String, Any> {
        val now = LocalDateTime.now()
        return mapOf(
            "activities" to activities.map { item(it, user) },
            "events" to events.filter { LocalDateTime.parse(it.dt) > now }.map { item(it, user) + ("dt" to it.dt) })
    }

    private fun item(action: Action, user: User) = mapOf("cat" to action.cat, "id" to action.id,
        "image" to media(action.image), "name" to action.name, "like" to (user.id in action.likedBy))

    private fun toggleLike(user: User, items: List<Action>, id: Int): Reply {
        val action = items.find { it.id == id } ?: return json(404, error("No such item"))
        if (!action.likedBy.remove(user.id)) action.likedBy.add(user.id)
        return json(200, if (user.id in action.likedBy) "liked" else "unliked")
    }

    /** Records a like or a dislike of another user: adds to one set and takes out of the other. */
    private fun rate(user: User, id: Int, add: MutableSet<Int>, remove: MutableSet<Int>): Reply {
        if (id == user.id || users.none { it.id == id }) return json(400, error("No such user"))
        add.add(id)
        remove.remove(id)
        return json(200, mapOf("user_id" to id))
    }
}
