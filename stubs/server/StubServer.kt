/*
 * Stand-in backend server (test class path only): a small working replacement of the restaurant's
 * HTTP server for the app's 63 endpoints, on the JDK's com.sun.net.httpserver. Data lives in memory
 * (see Store), loaded from stubs/server/seed.json. Every answer is HTTP 200 with
 * {"code","msg","data"}; business errors carry code ≠ 0. Login and the version check are open;
 * every other API call needs the Staff-Id, Merchant-Id and Authorization headers of a logged-in
 * staff member, else HTTP 401.
 *
 * In tests: val server = StubServer(); server.start(); ... server.baseUrl ...; server.stop()
 * Alone:    main(["--port", "8080"]) (see README).
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** The path the app's base URL ends with (RetrofitManager). */
const val PREFIX = "/api/v1/"

class ApiCall(val exchange: HttpExchange, val store: Store, val params: List<Long>) {
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
    val bytes: ByteArray by lazy { exchange.requestBody.readBytes() }
    val body: JsonObject by lazy {
        val text = bytes.toString(Charsets.UTF_8)
        if (text.isBlank()) JsonObject(emptyMap())
        else runCatching { Json.parseToJsonElement(text) as JsonObject }.getOrElse { throw ApiError(BAD_REQUEST, "请求格式错误") }
    }
    /** The logged-in staff member (set for every route but the open ones). */
    lateinit var staff: JsonObject

    /** Absolute URL on this server for a path, as the client reached it. */
    fun url(path: String) = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${exchange.localAddress.port}") + path
}

/**
 * The server on the seed file at [seedPath]; by default the system property `stubserver.seed`, else
 * stubs/server/seed.json under the working directory, else `seed.json` on the class path.
 */
class StubServer(seedPath: String? = System.getProperty("stubserver.seed")) {
    val store = Store(Json.parseToJsonElement(
        seedPath?.let { File(it).readText() } ?: File("stubs/server/seed.json").takeIf { it.exists() }?.readText()
            ?: StubServer::class.java.getResource("/seed.json")!!.readText()
    ).jsonObject)
    private val routes = mutableListOf<Route>()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port$PREFIX"

    class Route(val method: String, val path: List<String>, val open: Boolean, val handler: ApiCall.() -> JsonElement?)

    init {
        registerRoutes()
    }

    /** Adds a route; `{}` in the path matches a numeric id, handed on in ApiCall.params. */
    fun route(method: String, path: String, open: Boolean = false, handler: ApiCall.() -> JsonElement?) {
        routes += Route(method, path.split("/"), open, handler)
    }

    fun start(port: Int = 0, host: String = "127.0.0.1"): Int {
        val server = HttpServer.create(InetSocketAddress(host, port), 0)
        server.createContext("/") { ex ->
            try {
                serve(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                runCatching { send(ex, 500, "text/plain", e.toString().toByteArray()) }
            } finally {
                ex.close()
            }
        }
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }.also { server.executor = it }
        server.start()
        http = server
        this.port = server.address.port
        return this.port
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
    }

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path
        when {
            path == "/download/app.apk" -> return send(ex, 200, "application/vnd.android.package-archive", APK)
            path.startsWith("/uploads/") -> {
                val file = synchronized(store) { store.uploads[path.removePrefix("/uploads/")] }
                return if (file == null) send(ex, 404, "text/plain", byteArrayOf()) else send(ex, 200, file.first, file.second)
            }
            !path.startsWith(PREFIX) -> return send(ex, 404, "text/plain", byteArrayOf())
        }
        val segments = path.removePrefix(PREFIX).split("/")
        val route = routes.firstOrNull { r ->
            r.method == ex.requestMethod && r.path.size == segments.size &&
                r.path.indices.all { i -> if (r.path[i] == "{}") segments[i].toLongOrNull() != null else r.path[i] == segments[i] }
        } ?: return send(ex, 404, "text/plain", byteArrayOf())
        val call = ApiCall(ex, store, route.path.indices.filter { route.path[it] == "{}" }.map { segments[it].toLong() })
        val answer = synchronized(store) {
            if (!route.open) call.staff = authenticate(ex) ?: return send(ex, 401, "application/json", byteArrayOf())
            try {
                obj("code" to 0, "msg" to "ok", "data" to route.handler(call))
            } catch (e: ApiError) {
                obj("code" to e.code, "msg" to e.message, "data" to null)
            }
        }
        send(ex, 200, "application/json;charset=utf-8", answer.toString().toByteArray())
    }

    /** The staff member named by the headers when the merchant and token match, else null. */
    private fun authenticate(ex: HttpExchange): JsonObject? {
        val h = ex.requestHeaders
        val staffId = h.getFirst("Staff-Id")?.toLongOrNull() ?: return null
        val staff = store.staff.find(staffId) ?: return null
        val token = h.getFirst("Authorization") ?: return null
        return staff.takeIf { h.getFirst("Merchant-Id") == staff.str("merchant_id") && store.tokens[token] == staffId }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    companion object {
        /** The "APK" served for the update download: a few bytes standing in for the package. */
        val APK = "stub apk for the update download\n".repeat(64).toByteArray()
    }
}

/** Starts the server alone: `--port N` (or the first argument; default 8080), `--host H`, `--seed FILE`. */
fun main(args: Array<String>) {
    fun arg(name: String) = args.indexOf(name).takeIf { it >= 0 }?.let { args.getOrNull(it + 1) }
    val port = (arg("--port") ?: args.firstOrNull()?.takeIf { it.toIntOrNull() != null })?.toInt() ?: 8080
    val server = arg("--seed")?.let { StubServer(it) } ?: StubServer()
    server.start(port, arg("--host") ?: "127.0.0.1")
    println("Stub server listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
