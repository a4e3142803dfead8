/*
 * Runs Bilibili against a local Python stub server. The JVM's HTTP and HTTPS proxy settings send
 * every request to the stub, so the test urls keep their real host names. The stub starts once for
 * the class, before any test runs, and is killed after the last one; biliXML is also checked on a
 * literal reply.
 */
package com.quamevan.player.common.plugins.extractor

import java.net.ServerSocket
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BilibiliTest {
    companion object {
        private lateinit var stub: Process

        // Starts stubs/bilibili_server.py and points the JVM at it, as the README does by hand.
        @BeforeClass
        @JvmStatic
        fun startStub() {
            // Binding to port 0 asks the OS for a free port; the socket closes at once so the stub
            // can bind that port.
            val port = ServerSocket(0).use { it.localPort }.toString()
            // The stub's stderr goes through to the test output, while stdout is kept for its
            // readiness line.
            stub = ProcessBuilder("python3", "stubs/bilibili_server.py", port)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start()
            // Blocks until the stub prints its first line, so no test connects before the stub is
            // listening.
            assertTrue(stub.inputStream.bufferedReader().readLine().startsWith("ready"))
            for (scheme in listOf("http", "https")) {
                // Set before the first request, so HttpURLConnection sends every http and https
                // url through the stub, whatever its host.
                System.setProperty("$scheme.proxyHost", "127.0.0.1")
                System.setProperty("$scheme.proxyPort", port)
            }
            // Lets HTTPS connections accept the stub's certificate; this must be set before the
            // default SSL context is first built.
            System.setProperty("javax.net.ssl.trustStore", "stubs/tls/trust.p12")
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        }

        @AfterClass
        @JvmStatic
        fun stopStub() = stub.destroy()
    }

    @Test
    fun biliXMLReadsAPlayurlReply() {
        val xml = "<video><result>suee</result><timelength>5500</timelength><quality>64</quality><format>flv</format>" +
            "<accept_format>flv</accept_format><accept_quality>64</accept_quality><from>local</from>" +
            "<seek_param>start</seek_param><seek_type>offset</seek_type>" +
            "<durl><order>1</order><length>3000</length><size>10</size><url>http://a/1</url></durl>" +
            "<durl><order>2</order><length>2500</length><size>20</size><url>http://a/2</url></durl></video>"
        // The !! is needed because biliXML returns null for a rejected reply, as the last two
        // asserts show.
        val data = Bilibili().biliXML(xml)!!
        assertEquals(listOf("suee", "5500", "64", "flv"), listOf(data.result, data.timelength, data.quality, data.format))
        assertEquals(listOf(Durl("1", "3000", "10", "http://a/1"), Durl("2", "2500", "20", "http://a/2")), data.durl)
        // The reply leaves these elements out, so the fields hold these defaults instead of empty
        // strings.
        assertEquals(listOf("0", "0", "0", "false"), listOf(data.bp, data.vip_status, data.vip_type, data.has_paid))
        // A result other than suee, or text that is not XML, gives null.
        assertNull(Bilibili().biliXML(xml.replace("suee", "error")))
        assertNull(Bilibili().biliXML("not xml"))
    }

    @Test
    fun parseGivesAVideosParts() {
        val vi = Bilibili().parse("http://www.bilibili.com/video/av10001")
        assertEquals(0, vi.code)
        val result = vi.result.single()
        // A single stream is expected, with length and size as Long and its three part urls in
        // order.
        assertEquals(listOf("高清", "flv", 6505L, 6000L), listOf(result.quality, result.format, result.length, result.size))
        assertEquals(listOf("http://upos.example/5001-1.flv", "http://upos.example/5001-2.flv",
            "http://upos.example/5001-3.flv"), result.playlinks.map { it.url })
        assertEquals(false, vi.isvip)
        val vip = Bilibili().parse("http://www.bilibili.com/video/av10002")
        // A vip video sets isvip to true and carries its own quality label.
        assertEquals(listOf(true, "1080P"), listOf(vip.isvip, vip.result.single().quality))
        assertEquals("74", Bilibili().parse("http://www.bilibili.com/video/av10003").result.single().quality)
    }

    @Test
    fun parseGivesAnEpisodesParts() {
        val vi = Bilibili().parse("http://bangumi.bilibili.com/anime/3001/play#20001")
        assertEquals(0, vi.code)
        // An episode url also yields a single stream, here with two parts, each keeping its own
        // length and size.
        assertEquals(listOf(1200000 to 7000, 600500 to 3500), vi.result.single().playlinks.map { it.length to it.size })
    }

    @Test
    fun parseReportsWhatFails() {
        assertEquals(VideoCode.VIDEO_NOTFOUND, Bilibili().parse("http://example.com/video/av10001").code)
        // A lookup that fails is reported through the code IO instead of being thrown.
        assertEquals(VideoCode.IO, Bilibili().parse("http://www.bilibili.com/video/av99").code)
    }
}
