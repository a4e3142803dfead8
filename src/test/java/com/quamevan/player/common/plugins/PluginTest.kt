/*
 * Checks, with no network, how VideoInfo and Link answer doSomeThing keys when seen through the
 * BasePluginDefault type, and which text Convert writes for a list of parts.
 */
package com.quamevan.player.common.plugins

import com.quamevan.player.common.plugins.extractor.Convert
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginTest {
    @Test
    fun videoInfoAnswersThePlayer() {
        val vi = VideoInfo()
        vi.code = 5
        vi.error = "failed"
        vi.isvip = true
        vi.result.add(VideoInfoResult(listOf("a"), listOf(Link("a")), quality = "高清", length = 7, size = 9))
        vi.result.add(VideoInfoResult(listOf("b"), listOf(Link("b")), format = "mp4", groupFlag = 2))
        val plugin: BasePluginDefault = vi
        val info = plugin.doSomeThing("getNewVideoInfo") as NewVideoInfo
        // The top-level groupFlag stays at its default of 1, even though the second result carries
        // a groupFlag of 2.
        assertEquals(listOf(5, "failed", 1), listOf(info.code, info.error, info.groupFlag))
        // Each result keeps its url strings and fields but drops its Link list; fields left unset
        // hold the same defaults on both sides.
        assertEquals(listOf(NewVideoInfoResult(listOf("a"), quality = "高清", length = 7, size = 9),
            NewVideoInfoResult(listOf("b"), format = "mp4", groupFlag = 2)), info.result)
        assertEquals(true, plugin.doSomeThing("isVip"))
        // No key, or an unknown key, gives null instead of throwing.
        assertNull(plugin.doSomeThing())
        assertNull(plugin.doSomeThing("other"))
    }

    @Test
    fun linkGivesItsUrl() {
        val link: BasePluginDefault = Link("http://a/1.flv", 3000, 10)
        assertEquals("http://a/1.flv", link.doSomeThing("url"))
        // With extra arguments, the same key answers with the argument array itself, not with the
        // url.
        assertArrayEquals(arrayOf<Any>("url", 1), link.doSomeThing("url", 1) as Array<*>)
    }

    @Test
    fun convertWritesFfconcat() {
        val text = Convert.convertLink(listOf(Link("a", 3000), Link("b", 2500), Link("c", 1005)))
        // Lengths are milliseconds written as seconds: 3000 gives 3 with no fraction, 2500 gives
        // 2.500 and 1005 gives 1.005. Each file line comes before its duration line.
        assertEquals("ffconcat version 1.0\nfile a\nduration 3\nfile b\nduration 2.500\nfile c\nduration 1.005\n", text)
        val file = File.createTempFile("list", ".ffconcat")
        Convert.writeToFile(file.path, text)
        assertEquals(text, file.readText())
    }
}
