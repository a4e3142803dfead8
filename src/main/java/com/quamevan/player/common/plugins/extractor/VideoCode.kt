/*
 * Failure codes that parse reports, each kept apart from the success value 0.
 */
package com.quamevan.player.common.plugins.extractor

// Codes that parse sets on VideoInfo.code; 0 is success.
object VideoCode {
    const val VIDEO_NOTFOUND = 1
    const val DATA = 2
    const val UNKNOWNHOST = 3
    const val TIMEOUT = 4
    const val IO = 5
    const val EXCEPTION = 6
}
