#!/usr/bin/env python3
# Stand-in for the game's web frontend: the launcher configuration, the server select and login
# pages, the server info, the Steam sign-in endpoint and the client files. Not the real service:
# it answers from the small tables below, on 127.0.0.1 only. It builds the client stand-in,
# stubs/GameClient.java, into pulpcore-player-0.11.jar with the JDK's javac and jar.
# Usage: python3 stubs/frontend.py PORT
# launcherConfig.txt?launcherVersion=N announces launcher version N instead of 11.
import io, json, os, subprocess, sys, tempfile, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SERVERS = {
    1: {"name": "Alpha", "port": "4001", "online": True, "showPaymentAmazon": "false", "showPaymentBitcoin": "true"},
    2: {"name": "Beta", "port": "4002", "online": False},
}
CLIENT_VERSION = 7
TICKETS = {
    "ticket-alice": {"registered": True, "gamename": "alice", "gamepass": "secret", "uuid": "a11ce", "steamID": "76561190000000001"},
}


def build_client():
    here = os.path.dirname(os.path.abspath(__file__))
    out = tempfile.mkdtemp()
    subprocess.run(["javac", "-d", out, os.path.join(here, "GameClient.java")], check=True)
    jar = os.path.join(out, "pulpcore-player-0.11.jar")
    subprocess.run(["jar", "cfe", jar, "GameClient", "-C", out, "GameClient.class"], check=True)
    with open(jar, "rb") as f:
        return f.read()


def empty_archive():
    data = io.BytesIO()
    zipfile.ZipFile(data, "w").close()
    return data.getvalue()


FILES = {"HTMudWeb.jar": empty_archive(), "HTMudWeb.zip": empty_archive(), "pulpcore-player-0.11.jar": build_client()}


class Frontend(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        base = "http://%s/" % self.headers["Host"]
        parts = url.path.strip("/").split("/")
        if url.path == "/launcherConfig.txt":
            self.answer({"launcherVersion": int(query.get("launcherVersion", 11)), "frontendServers": [base]})
        elif url.path == "/serverselect.php":
            links = "".join("<li><a href='%splaydesktop/play.html?server=%d'>%s</a> (%s)</li>"
                            % (base, i, s["name"], "online" if s["online"] else "offline") for i, s in SERVERS.items())
            self.answer("<html><body><h1>Server Select</h1><ul>%s</ul><div id='selectBlock'>Pick a server.</div>"
                        "<p><a href='%slogin.php?desktop=true'>Log in</a> | "
                        "<a href='http://www.retrogame.example/help'>Help</a></p></body></html>" % (links, base))
        elif url.path == "/login.php":
            self.answer("<html><body><h1>Log in</h1><a href='%sserverselect.php?desktop=true'>Server Select</a></body></html>" % base)
        elif url.path == "/getServerInfo.php":
            server = SERVERS.get(int(query.get("serverID", 0)))
            if server is None:
                self.answer({"STATUS": "NO_SUCH_SERVER"})
            else:
                info = {k: v for k, v in server.items() if k.startswith("showPayment")}
                info["STATUS"] = "OK"
                info["SERVER"] = {"webResourceFolder": "%sclient/%s/" % (base, query["serverID"]), "port": server["port"],
                                  "fqdn": self.headers["Host"].split(":")[0], "online": server["online"]}
                self.answer(info)
        elif url.path == "/steam.php" and query.get("do") == "login":
            login = TICKETS.get(query.get("ticket"))
            if login is None:
                self.answer({"status": "DENIED", "errordesc": "unknown ticket"})
            else:
                self.answer(dict(login, status="OK"))
        elif len(parts) == 3 and parts[0] == "client" and parts[2] == "version.txt":
            self.answer(str(CLIENT_VERSION), "text/plain")
        elif len(parts) == 3 and parts[0] == "client" and parts[2] in FILES:
            self.answer(FILES[parts[2]], "application/java-archive")
        else:
            self.send_error(404)

    def answer(self, body, content_type=None):
        if isinstance(body, dict):
            body, content_type = json.dumps(body), "application/json"
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", (content_type or "text/html") + "; charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Frontend)
    print("frontend stand-in on http://127.0.0.1:%s/" % sys.argv[1], flush=True)
    server.serve_forever()
