/*
 * Declares the hooks the player calls on a plug-in; both VideoInfo and Link extend it, and each
 * answers doSomeThing according to a string key passed as the first argument.
 */
package com.quamevan.player.common.plugins

import com.quamevan.player.common.VideoUtil

// The hooks through which the player calls a plug-in.
abstract class BasePluginDefault {
    abstract fun parse(url: String, source: String): VideoUtil.VideoInfo?

    abstract fun getOriginDrawable(origin: String): String?

    abstract fun getVersionCode(): Int

    abstract fun doSomeThing(vararg arg: Any): Any?
}
