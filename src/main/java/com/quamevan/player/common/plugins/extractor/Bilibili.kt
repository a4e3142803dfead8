/*
 * Turns a video page address into playable stream links and reports the outcome in a VideoInfo
 * instead of throwing. parse checks the address against a pattern and then finds a cid in one of
 * two ways: it scrapes the page text for ordinary videos, or it POSTs the episode id to a JSON
 * endpoint for anime addresses. It builds a query for the playurl endpoint, signs it with md5Sum,
 * and hands the XML reply to biliXML, which fills a BiliData. parse then turns each durl segment
 * into a Link and collects them into a single VideoInfoResult.
 */
package com.quamevan.player.common.plugins.extractor

import android.util.Log
import com.quamevan.player.common.plugins.Link
import com.quamevan.player.common.plugins.VideoInfo
import com.quamevan.player.common.plugins.VideoInfoResult
import com.quamevan.player.common.plugins.utils.HttpUtil
import com.quamevan.player.common.plugins.utils.RegexUtil
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import javax.xml.parsers.DocumentBuilderFactory
import org.json.JSONObject
import org.w3c.dom.Document
import org.w3c.dom.Element

class Bilibili {
    companion object {
        private val TAG = Bilibili::class.java.simpleName
    }

    val name = "Bilibili"
    val api_url = "http://interface.bilibili.com/playurl"
    val bangumi_api_url = "http://bangumi.bilibili.com/player/web_api/playurl"
    val SEC1 = "YOUR_SEC1_PLACEHOLDER"
    val SEC2 = "YOUR_SEC2_PLACEHOLDER"

    val qualityMap = mapOf(
        3 to "超清",
        2 to "高清",
        5 to "清晰",
        1 to "流畅"
    )

    /**
     * Keyed by qn codes; parse uses it to label the quality value from the XML reply and falls
     * back to the bare number, so 64 gives its label and 100 gives "100".
     */
    val qualityNameMap = mapOf(
        112 to "1080P",
        80 to "超清",
        64 to "高清",
        32 to "清晰",
        16 to "流畅"
    )

    /**
     * Maps the same keys used by qualityMap to qn codes found in qualityNameMap, for example 3 to
     * 80.
     */
    val qnMap = mapOf(
        4 to 112,
        3 to 80,
        2 to 64,
        5 to 32,
        1 to 16
    )

    //Using java to calculate the md5 sum
    private fun md5Sum(data: String): String {
        // Hex-encodes the 16 digest bytes as two lowercase digits each, giving 32 characters; a
        // byte of -1 prints as "ff".
        val md5 = MessageDigest.getInstance("MD5")
        val digest = md5.digest(data.toByteArray())
        return digest.joinToString("") {
            String.format("%02x", it)
        }
    }

    fun parse(url: String): VideoInfo {
        val vi = VideoInfo()
        try {
            val _VALID_URL =
                "https?://(?:www\\.|bangumi\\.|)bilibili\\.(?:tv|com)/(?:video/av|anime/(\\d+)/play#)(\\d+)"
            if (Regex(_VALID_URL).find(url) == null) {
                vi.code = VideoCode.VIDEO_NOTFOUND
                return vi
            }
            var data: String
            val cid: String?
            var bangumi = false
            if (!url.contains("anime/")) {
                data = HttpUtil.get(url)
                // Takes the cid from the page text using either pattern; if neither matches, the
                // null check below reports VIDEO_NOTFOUND.
                cid = RegexUtil.match1(data, "cid=(\\d+)", "cid=\"(\\d+)")
                bangumi = false
            } else {
                val result = Regex(_VALID_URL).find(url)
                // The URL already matched above, so group 2 is present here.
                val video_id = result?.groups?.get(2)?.value!!
                val parameters =
                    mapOf<String, String>(Pair("episode_id", video_id))
                data = HttpUtil.post("https://bangumi.bilibili.com/web_api/get_source", parameters)
                try {
                    val jsonobj = JSONObject(data)
                    // A reply that is not JSON or lacks result.cid is reported as VIDEO_NOTFOUND
                    // and is not treated as an exception.
                    cid = jsonobj.getJSONObject("result").getString("cid")
                    bangumi = true
                } catch (e: Exception) {
                    vi.code = VideoCode.VIDEO_NOTFOUND
                    return vi
                }
            }
            if (cid == null) {
                vi.code = VideoCode.VIDEO_NOTFOUND
                return vi
            }
            val ts = System.currentTimeMillis() / 1000
            val api = if (!bangumi) api_url else bangumi_api_url
            // Keys are inserted in alphabetical order and mutableMapOf keeps insertion order, so
            // new keys should go in their sorted place.
            val parameter: MutableMap<String, Any> = if (!bangumi) {
                mutableMapOf<String, Any>(
                    Pair("cid", cid),
                    Pair("player", 1),
                    Pair("qn", 0),
                    Pair("quality", 0),
                    Pair("ts", ts)
                )
            }else{
                mutableMapOf<String, Any>(
                    Pair("cid", cid),
                    Pair("module", "bangumi"),
                    Pair("player", 1),
                    Pair("qn", 0),
                    Pair("quality", 0),
                    Pair("ts", ts)
                )
            }
            val str = HttpUtil.queryFromParameters(parameter)
            // The sign is the MD5 of the query string with SEC1 or SEC2 appended, the latter for
            // anime; it is added to the map only after hashing, so it is never part of the string
            // being signed.
            val sign = md5Sum(str + (if (!bangumi) SEC1 else SEC2))
            parameter["sign"] = sign
            data = HttpUtil.get(api, parameter)
            val bilxml = biliXML(data)
            // biliXML returns null when the XML cannot be read, when a required tag is missing, or
            // when result is not the expected literal.
            if (bilxml == null) {
                vi.code = VideoCode.DATA
                return vi
            }
            // vip_status falls back to "0" in biliXML, which gives false here.
            vi.isvip = bilxml.vip_status.toInt() != 0
            val autoQuality = bilxml.quality.toInt()
            val links = ArrayList<Link>()
            var videoResult: VideoInfoResult
            run {
                // Segment sizes are added as Long for the total, while each Link receives Int
                // conversions of length and size.
                var size = 0L
                bilxml.durl.forEach { durl ->
                    links.add(Link(durl.url, durl.length.toInt(), durl.size.toInt()))
                    size += durl.size.toLong()
                }
                // The first segment's URL is the primary URL; an empty durl list throws here and
                // the error is reported as EXCEPTION.
                videoResult = VideoInfoResult(arrayListOf(links[0].url), links)
                videoResult.format = bilxml.format
                videoResult.length = bilxml.timelength.toLong()
                videoResult.quality = qualityNameMap[autoQuality] ?: autoQuality.toString()
                videoResult.size = size
                vi.result.add(videoResult)
            }
        } catch (e: UnknownHostException) {
            vi.code = VideoCode.UNKNOWNHOST
            vi.error = Log.getStackTraceString(e)
        } catch (e: SocketTimeoutException) {
            vi.code = VideoCode.TIMEOUT
            vi.error = Log.getStackTraceString(e)
        } catch (e: IOException) {
            vi.code = VideoCode.IO
            vi.error = Log.getStackTraceString(e)
        } catch (e: Exception) {
            vi.code = VideoCode.EXCEPTION
            vi.error = Log.getStackTraceString(e)
        }
        return vi
    }

    //一个B站定制的XML
    fun biliXML(data: String): BiliData? {
        try {
            val db = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            val doc: Document = db.parse(data.byteInputStream())
            val ele = doc.documentElement
            //是否成功获取到数据
            val result = ele.getElementsByTagName("result").item(0).textContent
            if (result == "suee") {
                val data = BiliData()
                data.result = result
                //视频长度(毫秒?)
                data.timelength = ele.getElementsByTagName("timelength").item(0).textContent
                //视频清晰度
                data.quality = ele.getElementsByTagName("quality").item(0).textContent
                //视频格式(mp4 flv...)
                data.format = ele.getElementsByTagName("format").item(0).textContent
                data.accept_format =
                    ele.getElementsByTagName("accept_format").item(0).textContent
                data.accept_quality =
                    ele.getElementsByTagName("accept_quality").item(0).textContent
                data.from = ele.getElementsByTagName("from").item(0).textContent
                data.seek_param =
                    ele.getElementsByTagName("seek_param").item(0).textContent
                data.seek_type =
                    ele.getElementsByTagName("seek_type").item(0).textContent
                // These tags are optional; if any one is missing, all four are reset to their
                // defaults, including any already read.
                try {
                    data.bp = ele.getElementsByTagName("bp").item(0).textContent
                    data.vip_status =
                        ele.getElementsByTagName("vip_status").item(0).textContent
                    data.vip_type =
                        ele.getElementsByTagName("vip_type").item(0).textContent
                    data.has_paid = ele.getElementsByTagName("has_paid").item(0).textContent
                } catch (e: Exception) {
                    data.bp = "0"
                    data.vip_status = "0"
                    data.vip_type = "0"
                    data.has_paid = "false"
                }
                //视频Url
                val durllist = ele.getElementsByTagName("durl")
                // Every durl element needs order, length, size and url; if one of them is missing,
                // the whole parse is abandoned.
                for (i in 0..durllist.length - 1) {
                    val durlEle = durllist.item(i) as Element
                    val order = durlEle.getElementsByTagName("order").item(0).textContent
                    val length = durlEle.getElementsByTagName("length").item(0).textContent
                    val size = durlEle.getElementsByTagName("size").item(0).textContent
                    val url = durlEle.getElementsByTagName("url").item(0).textContent
                    data.durl.add(Durl(order, length, size, url))
                }
                return data
            }
        } catch (e: Exception) {
            // Logs the raw reply at debug level so a failed parse can be inspected.
            Log.d(TAG, data)
            e.printStackTrace()
        }
        return null
    }
}
