#!/usr/bin/env python3
"""Stand-in for Bilibili's servers, for tests and tries only: an HTTP proxy on 127.0.0.1 that answers
the requests Bilibili.parse makes from bilibili_data.json beside it. Point the JVM at it with
-Dhttp.proxyHost/-Dhttp.proxyPort/-Dhttps.proxyHost/-Dhttps.proxyPort; CONNECT is served over TLS with a
self-signed certificate, trusted through tls/trust.p12 (password changeit), made at the first start.
Usage: python3 stubs/bilibili_server.py PORT. SEC1/SEC2 in the environment override the shared secrets."""
import hashlib, http.server, json, os, re, ssl, subprocess, sys, urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
TLS = os.path.join(HERE, "tls")
HOST = "bangumi.bilibili.com"
DATA = json.load(open(os.path.join(HERE, "bilibili_data.json")))
SEC1 = os.environ.get("SEC1", "YOUR_SEC1_PLACEHOLDER")
SEC2 = os.environ.get("SEC2", "YOUR_SEC2_PLACEHOLDER")


def make_tls():
    os.makedirs(TLS, exist_ok=True)
    cert, key, store = (os.path.join(TLS, n) for n in ("cert.pem", "key.pem", "trust.p12"))
    run = lambda *a: subprocess.run(a, check=True, capture_output=True)
    if not os.path.exists(store):  # kept, so that the tests and a stand-in started by hand share it
        run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650", "-subj", "/CN=" + HOST,
            "-addext", "subjectAltName=DNS:" + HOST, "-keyout", key, "-out", cert)
        run("keytool", "-importcert", "-noprompt", "-alias", HOST, "-file", cert, "-keystore", store,
            "-storetype", "PKCS12", "-storepass", "changeit")
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    return ctx


def playurl(query):
    unsigned, _, sign = query.partition("&sign=")
    q = urllib.parse.parse_qs(unsigned)
    secret = SEC2 if q.get("module") == ["bangumi"] else SEC1
    entry = DATA["cids"].get(q.get("cid", [""])[0])
    if entry is None or hashlib.md5((unsigned + secret).encode()).hexdigest() != sign:
        return "<video><result>error</result></video>"
    xml = "<video><result>suee</result><timelength>%d</timelength><quality>%d</quality>" % (
        sum(p[0] for p in entry["parts"]), max(entry["accept_quality"]))
    xml += "<format>%s</format><accept_format>%s</accept_format><accept_quality>%s</accept_quality>" % (
        entry["format"], entry["accept_format"], ",".join(map(str, entry["accept_quality"])))
    xml += "<from>local</from><seek_param>start</seek_param><seek_type>offset</seek_type>"
    xml += "".join("<%s>%s</%s>" % (k, entry[k], k) for k in ("bp", "vip_status", "vip_type", "has_paid") if k in entry)
    for order, (length, size, url) in enumerate(entry["parts"], 1):
        xml += "<durl><order>%d</order><length>%d</length><size>%d</size><url><![CDATA[%s]]></url></durl>" % (
            order, length, size, url)
    return xml + "</video>"


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, body, kind):
        body = body.encode()
        self.send_response(status)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_CONNECT(self):
        if self.path != HOST + ":443":
            return self.reply(502, "no such host here", "text/plain")
        self.send_response(200)
        self.end_headers()
        self.connection = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb", buffering=0)

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        video = re.fullmatch(r"/video/av(\d+)", url.path)
        if video and video.group(1) in DATA["videos"]:
            cid = DATA["videos"][video.group(1)]
            self.reply(200, '<html><script>var cid="%s";</script></html>' % cid, "text/html")
        elif url.path in ("/playurl", "/player/web_api/playurl"):
            self.reply(200, playurl(url.query), "text/xml")
        else:
            self.reply(404, "not found", "text/plain")

    def do_POST(self):
        form = urllib.parse.parse_qs(self.rfile.read(int(self.headers["Content-Length"])).decode())
        cid = DATA["episodes"].get(form.get("episode_id", [""])[0])
        if urllib.parse.urlsplit(self.path).path != "/web_api/get_source":
            self.reply(404, "not found", "text/plain")
        elif cid is None:
            self.reply(200, json.dumps({"code": -404, "message": "no such episode"}), "application/json")
        else:
            self.reply(200, json.dumps({"code": 0, "result": {"cid": int(cid)}}), "application/json")


if __name__ == "__main__":
    server = http.server.ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    server.tls = make_tls()
    print("ready on 127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
