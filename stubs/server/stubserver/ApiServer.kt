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

class ApiServer : AutoCloseable {
    class Call(val method: String, val path: String, val headers: Map<String, List<String>>, val body: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val releases = ConcurrentHashMap<String, JsonObject>()
    val calls = CopyOnWriteArrayList<Call>()
    /** The file store: bytes by key. */
    val files = ConcurrentHashMap<String, ByteArray>()
    val feedback = CopyOnWriteArrayList<JsonObject>()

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
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val answer = (if (path == "/api/v1/admin/app/file/upload") store(query.getValue("key"), bytes)
            else route("${exchange.requestMethod} $path", query, body)).toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, answer.size.toLong())
        exchange.responseBody.use { it.write(answer) }
    }

    private fun route(call: String, query: Map<String, String>, body: String): JsonObject = when (call) {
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
