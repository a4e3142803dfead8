/*
 * Runs Bilibili().parse on the url system property and prints what the player reads through
 * doSomeThing: the code, the error, the vip flag, the NewVideoInfo streams and the url of each
 * part. It then writes all the parts as an ffconcat list to the file named by the out property.
 */
package com.quamevan.player.common.plugins

import com.quamevan.player.common.plugins.extractor.Bilibili
import com.quamevan.player.common.plugins.extractor.Convert
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The player's part, for trying the plug-in by hand (see README): -Durl=ADDRESS -Dout=FILE.
@RunWith(RobolectricTestRunner::class)
class PluginHostExample {
    @Test
    fun run() {
        val vi = Bilibili().parse(System.getProperty("url"))
        println("code: " + vi.code)
        if (vi.error.isNotEmpty()) println("error: " + vi.error)
        println("isVip: " + vi.doSomeThing("isVip"))
        (vi.doSomeThing("getNewVideoInfo") as NewVideoInfo).result.forEach { println("result: $it") }
        // Parts from every stream, kept in stream order, go into the one concat list.
        val links = vi.result.flatMap { it.playlinks }
        links.forEach { println("playlink: " + it.doSomeThing("url")) }
        val out = System.getProperty("out")
        Convert.writeToFile(out, Convert.convertLink(links))
        println("ffconcat written to $out")
    }
}
