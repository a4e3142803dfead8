/*
 * Sends GET or form POST requests through HttpURLConnection and returns the reply body as text.
 * Every public call leads into request, which switches to POST only when it is given a form
 * string.
 */
package com.quamevan.player.common.plugins.utils

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object HttpUtil {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private const val TIMEOUT = 15000

    fun get(url: String): String = request(url, null)

    /**
     * The ? is always appended, so an empty map gives a url that ends in ?.
     */
    fun get(url: String, parameters: Map<String, Any>): String =
        request(url + "?" + queryFromParameters(parameters), null)

    /**
     * The map becomes the body, e.g. mapOf("a" to 1, "b" to "x y") is sent as a=1&b=x+y; keys are
     * not encoded.
     */
    fun post(url: String, parameters: Map<String, Any>): String =
        request(url, queryFromParameters(parameters))

    // key=value&... in the map's own order, values URL-encoded
    fun queryFromParameters(parameters: Map<String, Any>): String =
        parameters.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value.toString(), "UTF-8") }

    // The body as UTF-8 text; an HTTP error status throws an IOException.
    private fun request(url: String, form: String?): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = TIMEOUT
        conn.readTimeout = TIMEOUT
        try {
            if (form != null) {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                // The body must be written before inputStream is read, because reading sends the
                // request and fetches the reply.
                conn.outputStream.use { it.write(form.toByteArray()) }
            }
            return conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            // Runs after success and after any exception, so a failed request still releases the
            // connection.
            conn.disconnect()
        }
    }
}
