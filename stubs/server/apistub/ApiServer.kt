// Stand-in for the app's web API (the paths of data/API.kt): a plain HTTP server on 127.0.0.1 answering from data.json.
package apistub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.time.LocalDate
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Serves the API's paths from [dataFile] on [port] (0: a free one). In the data, `{base}` stands for
 * this server's own address (pictos, photos and maps are drawn by it under `/img/`) and `{d-1}`,
 * `{d0}`, `{d3}`… for the dates (yyyy-MM-dd) of yesterday, today, in three days.
 * Forecasts get the city (from `cities`) and the national `bulletin`; unknown paths and slugs get 404.
 */
class ApiServer(port: Int = 0, dataFile: File = File("stubs/server/data.json")) {
    private val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
    private val cities = data.getValue("cities").jsonArray.map { it.jsonObject }
    private val account = data.getValue("account").jsonObject
    private val news = data.getValue("news").jsonArray.map { it.jsonObject }
    private val unpaid = JsonObject(mapOf("isSub" to JsonPrimitive(false)))
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        if (path[0] == "img") return send(exchange, 200, "image/svg+xml", svg(path.joinToString("/")))
        val (status, answer) = try {
            if (exchange.requestMethod == "POST")
                post(path.joinToString("/"), Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject)
            else get(path, query(exchange.requestURI.rawQuery))
        } catch (e: Exception) {
            400 to null
        }
        val body = answer?.toString() ?: """{"error":$status}"""
        send(exchange, status, "application/json; charset=utf-8", body
            .replace("{base}", baseUrl)
            .replace(Regex("\\{d([+-]?\\d+)\\}")) { LocalDate.now().plusDays(it.groupValues[1].toLong()).toString() })
    }

    private fun get(path: List<String>, query: Map<String, String>): Pair<Int, JsonElement?> {
        val answer = when {
            path == listOf("search") && "q" in query -> JsonArray(cities.filter { plain(it.text("city")).contains(plain(query.getValue("q"))) })
            path == listOf("search") -> {
                val lat = query.getValue("lat").toDouble()
                val lng = query.getValue("lng").toDouble()
                JsonArray(cities.sortedBy { distance(lat, lng, it.number("latitude"), it.number("longitude")) })
            }
            path.size == 3 && path[0] == "forecast" -> forecast(path[1], path[2])
            path.size == 2 && path[0] in listOf("photos", "observations", "almanach") -> data.getValue(path[0]).jsonObject[path[1]]
            path == listOf("news") -> JsonObject(mapOf("data" to JsonArray(news.map { JsonObject(it - "content") })))
            path.size == 2 && path[0] == "news" -> news.find { it.text("slug") == path[1] }
            else -> null
        }
        return if (answer == null) 404 to null else 200 to answer
    }

    /** Login accepts the one account of the data file; the account and purchases are always unpaid. */
    private fun post(path: String, body: JsonObject): Pair<Int, JsonElement?> = when (path) {
        "login" ->
            if (body["email"] == account["email"] && body["password"] == account["password"])
                200 to JsonObject(mapOf("token" to account.getValue("token")))
            else 401 to null
        "me" -> if (body["token"] == account["token"]) 200 to unpaid else 401 to null
        "purchase", "purchase/verify" -> 200 to unpaid
        else -> 404 to null
    }

    /** [kind] "expert" or "auto": the forecast of the data file with its city and the bulletin. */
    private fun forecast(kind: String, slug: String): JsonObject? {
        val forecast = data[kind]?.jsonObject?.get(slug)?.jsonObject ?: return null
        val city = cities.first { it.text("slug") == slug }
        return JsonObject(forecast + mapOf(
            "city" to JsonObject(mapOf("name" to city.getValue("city"), "lat" to city.getValue("latitude"), "lon" to city.getValue("longitude"))),
            "bulletin" to data.getValue("bulletin"),
        ))
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** A plain shape in a colour of its own: a disc for a picto, a square for any other image. */
    private fun svg(name: String): String {
        val colour = "#%06x".format(name.hashCode() and 0xffffff)
        val shape = if (name.startsWith("img/picto/")) "<circle cx=\"32\" cy=\"32\" r=\"24\" fill=\"$colour\"/>"
        else "<rect width=\"64\" height=\"64\" fill=\"$colour\"/>"
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\" viewBox=\"0 0 64 64\">$shape</svg>"
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }

    /** Lower case, accents dropped: "Genève" and "GENEVE" both give "geneve". */
    private fun plain(text: String) = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase()

    /** Great-circle distance in radians (the order is all that counts). */
    private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val (p1, p2) = Math.toRadians(lat1) to Math.toRadians(lat2)
        val a = sin((p2 - p1) / 2).pow(2) + cos(p1) * cos(p2) * sin(Math.toRadians(lng2 - lng1) / 2).pow(2)
        return 2 * asin(sqrt(a))
    }

    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content
    private fun JsonObject.number(key: String) = getValue(key).jsonPrimitive.double
}
