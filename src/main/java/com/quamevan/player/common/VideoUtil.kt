/*
 * Holds the type that the plug-in hook parse returns, nested under VideoUtil.
 */
package com.quamevan.player.common

class VideoUtil {
    // What the plug-in hook parse gives back; no caller reads its members.
    class VideoInfo
}
