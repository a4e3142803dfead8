package com.quamevan.player.common.plugins

import com.quamevan.player.common.VideoUtil

class Link(var url: String, var length: Int = 0, var size: Int = 0) : BasePluginDefault() {
    /**
     * Plugin hooks do nothing here: parse and drawable lookups always give null, and version is 0.
     */
    override fun parse(url: String, source: String): VideoUtil.VideoInfo? {
        return null
    }

    override fun getOriginDrawable(origin: String): String? {
        return null
    }

    override fun getVersionCode(): Int {
        return 0
    }

    // A single "url" argument asks for the link's url; anything else is echoed back
    override fun doSomeThing(vararg arg: Any): Any? {
        return when {
            arg.size == 1 && arg[0] == "url" -> url
            else -> arg
        }
    }
}
