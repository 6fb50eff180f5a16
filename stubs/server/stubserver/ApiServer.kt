// Stand-in for the vendor's API server (not reachable from here): a small HTTP server on
// 127.0.0.1 that does the work of the calls the app makes, keeping what it is sent in memory.
// The tests and the start example point the app's base URL setting at url().
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Where the stored files are served. */
private const val FILES = "/files/"

class ApiServer : AutoCloseable {
    class Call(val method: String, val path: String, val headers: Map<String, List<String>>, val body: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val releases = ConcurrentHashMap<String, JsonObject>()
    val calls = CopyOnWriteArrayList<Call>()
    /** The file store: bytes by key, each served at url()/files/key. */
    val files = ConcurrentHashMap<String, ByteArray>()
    val feedback = CopyOnWriteArrayList<JsonObject>()
    /** The accounts by sign-in token, each made on its first call. */
    val accounts = ConcurrentHashMap<String, JsonObject>()
    /** Phone numbers that already belong to an account elsewhere. */
    val registeredPhones: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** The points shop's goods: id, name, integral (the price in points). */
    val goods = JsonArray()
    /** The last verification code sent to each phone or email. */
    val codes = ConcurrentHashMap<String, String>()

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun url() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val bytes = exchange.requestBody.readBytes()
        val body = bytes.decodeToString()
        val path = exchange.requestURI.path
        calls += Call(exchange.requestMethod, path, exchange.requestHeaders.toMap(), body)
        val file = if (exchange.requestMethod == "GET" && path.startsWith(FILES)) files[path.removePrefix(FILES)] else null
        if (file != null) return send(exchange, "application/octet-stream", file)
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val answer = (if (path == "/api/v1/admin/app/file/upload") store(query.getValue("key"), bytes)
            else route("${exchange.requestMethod} $path", query, body, account(exchange))).toString().toByteArray()
        send(exchange, "application/json; charset=utf-8", answer)
    }

    private fun send(exchange: HttpExchange, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun account(exchange: HttpExchange): JsonObject? =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { token ->
            accounts.getOrPut(token) {
                JsonObject().apply {
                    addProperty("id", token.removePrefix("local-"))
                    addProperty("nickname", "Local user")
                    addProperty("password", "")
                }
            }
        }

    /** The account's list called name (history, orders, addresses), made empty on first use. */
    fun list(user: JsonObject, name: String): JsonArray = user.getAsJsonArray(name) ?: JsonArray().also { user.add(name, it) }

    /** Answers from the signed-in account; refuses when nobody is. */
    private fun signedIn(user: JsonObject?, answer: (JsonObject) -> JsonObject) = user?.let(answer) ?: reply(40100, "not signed in")

    private fun sendCode(to: String?) = reply(20000, "").also { codes[to ?: ""] = (100000..999999).random().toString() }

    /** Sets field to the body's value when the body's code is the one sent to it. */
    private fun changeWithCode(user: JsonObject, field: String, body: String): JsonObject {
        val request = JsonParser.parseString(body).asJsonObject
        val value = request[field].asString
        if (codes[value] == null || codes[value] != request["code"].asString) return reply(40000, "wrong code")
        codes.remove(value)
        user.addProperty(field, value)
        return reply(20000, "")
    }

    private fun route(call: String, query: Map<String, String>, body: String, user: JsonObject?): JsonObject = when (call) {
        // an app release, as the vendor's console publishes it
        "POST /api/v1/open/app/admin/update" -> JsonParser.parseString(body).asJsonObject.let {
            releases[it["package_name"].asString] = it
            ok(it)
        }
        "GET /api/v1/open/app/admin/update" ->
            releases[query["package_name"]]?.let { ok(it) } ?: reply(40400, "no release of ${query["package_name"]}")
        "POST /api/v1/admin/app/file/delete" ->
            if (files.remove(query["key"]) != null) reply(20000, "") else reply(40400, "no file ${query["key"]}")
        "POST /api/v1/admin/app/feedback/commit" -> JsonParser.parseString(body).asJsonObject.let {
            if (it["content"].asString.isEmpty()) reply(40000, "empty feedback")
            else reply(20000, "").also { _ -> feedback += it }
        }
        "GET /api/v1/admin/app/feedback/list" ->
            ok(JsonArray().apply { feedback.filter { it["deviceId"].asString == query["deviceId"] }.forEach(::add) })
        "GET /api/v1/admin/app/user/info" -> signedIn(user) { ok(it.deepCopy().apply { remove("password") }) }
        "POST /api/v1/admin/app/user/changeAvatar" -> signedIn(user) {
            val avatar = JsonParser.parseString(body).asJsonObject["avatar"].asString
            if (!files.containsKey(avatar)) reply(40000, "no file $avatar")
            else reply(20000, "").also { _ -> it.addProperty("avatar", "${url()}$FILES$avatar") }
        }
        "GET /api/v1/admin/app/user/phoneExist" -> ok(JsonObject().apply {
            addProperty("exist", query["phone"] in registeredPhones || accounts.values.any { it["phone"]?.asString == query["phone"] })
        })
        "POST /api/v1/admin/app/sms/send" -> sendCode(query["phone"])
        "POST /api/v1/admin/app/user/sendEmailCode" -> sendCode(query["email"])
        "POST /api/v1/admin/app/user/modifyPhone" -> signedIn(user) { changeWithCode(it, "phone", body) }
        "POST /api/v1/admin/app/user/modifyEmail" -> signedIn(user) { changeWithCode(it, "email", body) }
        "POST /api/v1/admin/app/user/changePassword" -> signedIn(user) {
            val request = JsonParser.parseString(body).asJsonObject
            if (request["oldPassword"].asString != it["password"].asString) reply(40000, "wrong password")
            else reply(20000, "").also { _ -> it.add("password", request["newPassword"]) }
        }
        "GET /api/v1/admin/app/integral/getInfo" -> signedIn(user) {
            val points = it["integral"]?.asInt ?: 0
            ok(JsonObject().apply { addProperty("integral", points); addProperty("withdrawable", points) })
        }
        "GET /api/v1/admin/app/integral/historyList" -> signedIn(user) { ok(list(it, "history")) }
        "GET /api/v1/admin/app/goods/getAllApp" -> ok(goods)
        "GET /api/v1/admin/app/goods/order/app/getAll" -> signedIn(user) { ok(list(it, "orders")) }
        "GET /api/v1/admin/app/goods/address/getAllApp" -> signedIn(user) { ok(list(it, "addresses")) }
        // exchanges and cash-outs are payments, which this server never confirms
        "POST /api/v1/admin/app/order/vip/createOrder", "POST /api/v1/admin/app/goods/order/app/commitApp",
        "POST /api/v1/admin/app/integral/withdraw" -> reply(40200, "unpaid")
        else -> reply(40400, "unknown api $call")
    }

    private fun store(key: String, bytes: ByteArray): JsonObject {
        files[key] = bytes
        return ok(JsonPrimitive(key))
    }

    private fun ok(data: JsonElement) = reply(20000, "").apply { add("data", data) }

    private fun reply(code: Int, message: String) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
    }
}
