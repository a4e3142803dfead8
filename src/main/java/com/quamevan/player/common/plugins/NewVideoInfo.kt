/*
 * The object that doSomeThing("getNewVideoInfo") returns: the parse status, error text and one
 * entry per stream.
 */
package com.quamevan.player.common.plugins

class NewVideoInfo {
    var code = 0
    var error = ""
    var groupFlag = 1
    var result = ArrayList<NewVideoInfoResult>()
}
