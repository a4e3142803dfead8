/*
 * One stream inside a NewVideoInfo: its part urls as plain strings, plus quality, format, length
 * and size.
 */
package com.quamevan.player.common.plugins

data class NewVideoInfoResult(
    var playlink: List<String>,
    var quality: String = "",
    var audioLang: String = "",
    var format: String = "",
    var length: Long = 0L,
    var size: Long = 0L,
    var groupFlag: Int = 1
)
