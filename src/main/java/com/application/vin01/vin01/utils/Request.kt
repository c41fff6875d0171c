package com.application.vin01.vin01.utils

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlin.concurrent.thread

/**
 * One GET request. sendRequest runs it on a background thread and calls back on the main thread;
 * isSuccess tells whether the exchange completed, whatever its HTTP code.
 */
class Request {
    var url = ""
    /**
     * Copied from Config when the Request is made, so a later loadFromHost does not change it.
     */
    var domain = Config.domain
    /**
     * In milliseconds, applied to connecting and to reading separately.
     */
    var timeOut = 15000

    data class Response(val isSuccess: Boolean, val httpCode: Int, val responseBody: String?)

    fun sendRequest(callBack: (Response) -> Unit) {
        /**
         * The callback always runs on the main looper, so it may touch views.
         */
        val handler = Handler(Looper.getMainLooper())
        thread {
            val response = try {
                // Letters outside ASCII, such as a Cyrillic plate, are sent percent-encoded
                val connection = URL(URI(url).toASCIIString()).openConnection() as HttpURLConnection
                connection.connectTimeout = timeOut
                connection.readTimeout = timeOut
                val code = connection.responseCode
                // For codes of 400 and above the body comes from errorStream and is still
                // returned, so a 401 still carries the server's JSON.
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                Response(true, code, stream?.bufferedReader()?.use { it.readText() })
            } catch (e: Exception) {
                // No connection, a timeout or a bad URL all give isSuccess false, code 0 and no
                // body.
                Response(false, 0, null)
            }
            handler.post { callBack(response) }
        }
    }
}
