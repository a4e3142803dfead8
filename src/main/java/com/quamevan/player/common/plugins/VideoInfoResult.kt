/*
 * Holds one playable result: its links, quality, audio language, format, length, size and group.
 */
package com.quamevan.player.common.plugins

data class VideoInfoResult(
    var playlink: List<String>,
    var playlinks: List<Link>,
    var quality: String = "",
    var audioLang: String = "",
    var format: String = "",
    var length: Long = 0L,
    var size: Long = 0L,
    var groupFlag: Int = 1
)
