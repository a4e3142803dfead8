/*
 * Holds a parse outcome (code, error text, vip flag, group flag and results). parse and
 * getOriginDrawable return null and getVersionCode returns 0, so callers reach this data through
 * doSomeThing or getNewVideoInfo.
 */
package com.quamevan.player.common.plugins

import com.quamevan.player.common.VideoUtil

class VideoInfo : BasePluginDefault() {
    var code = 0
    var error = ""
    var isvip = false
    var groupFlag = 1
    var result = ArrayList<VideoInfoResult>()
    override fun parse(url: String, source: String): VideoUtil.VideoInfo? {
        return null
    }

    override fun getOriginDrawable(origin: String): String? {
        return null
    }

    override fun getVersionCode(): Int {
        return 0
    }

    /**
     * Only the first argument is read: "getNewVideoInfo" gives a converted copy, "isVip" gives
     * isvip, and any other value or an empty call gives null.
     */
    override fun doSomeThing(vararg arg: Any): Any? {
        return if (arg.isNotEmpty()) {
            when (arg[0]) {
                "getNewVideoInfo" -> getNewVideoInfo()
                "isVip" -> isvip
                else -> null
            }
        } else null
    }

    fun getNewVideoInfo(): NewVideoInfo? {
        val newVideoInfo = NewVideoInfo()
        newVideoInfo.code = code
        newVideoInfo.error = error
        newVideoInfo.groupFlag = groupFlag
        val newVideoInfoResult = ArrayList<NewVideoInfoResult>()
        // Results keep their order, and an empty list gives an empty list; playlinks is not
        // copied.
        for(i in result){
            newVideoInfoResult.add(
                NewVideoInfoResult(
                    playlink = i.playlink,
                    quality = i.quality,
                    audioLang = i.audioLang,
                    format = i.format,
                    length = i.length,
                    size = i.size,
                    groupFlag = i.groupFlag))
        }
        newVideoInfo.result = newVideoInfoResult
        return newVideoInfo
    }
}
