// Stand-in for the app's backend server (not available here). It answers the app's calls from a
// JSON data file (stubs/backend/sample-data.json has its form) and serves the listing pages of
// "pages" by host and path. Tests and the start example run it on 127.0.0.1.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

class BackendServer(dataFile: File) {
    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject

    /** The URI of each request, in the order they came. */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        requests.add(uri.toString())
        val query = uri.rawQuery.orEmpty().split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val name = uri.path.removePrefix("/").removeSuffix(".php")
        val body = when {
            name == "app.txt" -> JsonObject().apply {
                add("lastVersion", data["lastVersion"])
                add("gibdd", data["gibdd"])
            }
            name == "captcha" -> answer(query["token"].orEmpty().isNotEmpty(), 200)
            name !in listOf("getVin", "sravni", "phone", "taxi") -> return page(exchange)
            query["key"].isNullOrEmpty() -> answer(false, 401)
            else -> {
                val id = query["gosNumber"] ?: query["phone"].orEmpty().filter { it.isDigit() }
                val found = data.getAsJsonObject(name)?.get(id)
                answer(true, if (found == null) 404 else 200).apply { add("data", found) }
            }
        }
        send(exchange, 200, body.toString())
    }

    private fun answer(success: Boolean, code: Int) = JsonObject().apply {
        addProperty("success", success)
        addProperty("code", code)
    }

    private fun page(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(":")
        val page = data.getAsJsonObject("pages")?.get(host + exchange.requestURI.path)?.asString
        send(exchange, if (page == null) 404 else 200, page ?: "Not found")
    }

    private fun send(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
