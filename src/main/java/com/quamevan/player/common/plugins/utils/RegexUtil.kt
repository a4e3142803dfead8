/*
 * Extracts the first capture group from text, trying the patterns in order; each pattern must have
 * a group, because groupValues[1] is read.
 */
package com.quamevan.player.common.plugins.utils

object RegexUtil {
    // Group 1 of the first pattern that matches the text, else null.
    fun match1(text: String, vararg patterns: String): String? {
        for (pattern in patterns) {
            val match = Regex(pattern).find(text)
            if (match != null) return match.groupValues[1]
        }
        return null
    }
}
