/*
 * Builds an ffconcat playlist from a list of Links, with one file line and one duration line per
 * segment, and can write any text to a file.
 */
package com.quamevan.player.common.plugins.extractor

import com.quamevan.player.common.plugins.Link
import java.io.FileOutputStream

class Convert{
    companion object{
        fun convertLink(links:List<Link>): String {
            return getConcat(links)
        }
        private fun getConcat(links: List<Link>):String{
            val sb:StringBuilder = StringBuilder("ffconcat version 1.0\n")
            links.forEach { lk ->
                sb.append("file "+lk.url).append("\n")
                    .append("duration ").append(lk.length/1000)
                if(lk.length%1000!=0)
                    sb.append(".").append((lk.length%1000).toString().padStart(3, '0'))
                sb.append("\n")
            }
            return sb.toString()
        }
        fun writeToFile(file:String, str: String){
            // Replaces any existing file, and use closes the stream even if the write fails.
            FileOutputStream(file).use {
                it.write(str.toByteArray())
            }
        }
    }
}
