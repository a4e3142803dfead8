/*
 * Holds the fields of one playurl XML reply as text; biliXML fills them, and the tests expect bp,
 * vip_status, vip_type and has_paid to read "0", "0", "0" and "false" when the reply leaves them
 * out.
 */
package com.quamevan.player.common.plugins.extractor

// A playurl reply, as Bilibili.biliXML reads it.
class BiliData {
    var result = ""
    var timelength = ""
    var quality = ""
    var format = ""
    var accept_format = ""
    var accept_quality = ""
    var from = ""
    var seek_param = ""
    var seek_type = ""
    var bp = ""
    var vip_status = ""
    var vip_type = ""
    var has_paid = ""
    var durl = ArrayList<Durl>()
}
