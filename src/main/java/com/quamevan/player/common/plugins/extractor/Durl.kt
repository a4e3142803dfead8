package com.quamevan.player.common.plugins.extractor

// One part of a video: its order, length in ms, size in bytes and url.
data class Durl(val order: String, val length: String, val size: String, val url: String)
