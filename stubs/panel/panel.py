#!/usr/bin/env python3
"""Stand-in for the app's panel server (it can't be had here): serves, on loopback, what its operator keeps
in one JSON data file, read anew on every request. Stall reports are appended to <data file>.reports.log.

    python3 stubs/panel/panel.py [DATA_FILE] [PORT]     (defaults: stubs/panel/data.json, 8099; port 0 picks one)

The first line printed is the base URL it serves on.
"""
import base64
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), "data.json")


def number(text):
    try:
        return int(text)
    except ValueError:
        return 0


def catalogue(data):
    """The data file's catalogue as the app reads it: programmes given in minutes from now go out with the
    title in Base64 and the times in epoch seconds."""
    now = int(time.time())
    shelf = dict(data)
    shelf["channels"] = [dict(channel, epg=[{"title": base64.b64encode(p["title"].encode()).decode(),
                                             "start_timestamp": now + p["from"] * 60,
                                             "stop_timestamp": now + p["to"] * 60} for p in channel.get("epg", [])])
                         for channel in data.get("channels", [])]
    return shelf


class Panel(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        with open(DATA, encoding="utf-8") as f:
            data = json.load(f)
        page = url.path.lstrip("/")
        mac = q.get("mac", "")
        if page == "api/appnotice.php":
            body = data.get("notice") or {}
        elif page == "api/parental.php":
            locks = data.get("parental", {})
            body = locks.get(mac, locks.get("default", {}))
        elif page == "api/mv_control.php":
            body = data.get("control", {})
        elif page == "api/mv_inbox.php":
            since = number(q.get("since", "0"))
            body = {"items": [m for m in data.get("inbox", []) if m.get("id", 0) > since]}
        elif page == "api/mv_update.php":
            latest = data.get("update", {})
            body = dict(latest, available=latest.get("code", 0) > number(q.get("v", "0")))
        elif page == "api/mv_login.php":
            user = data.get("users", {}).get(q.get("user", ""))
            if user and user.get("pass") == q.get("pass"):
                body = {"user_id": user["user_id"], "mac": user["mac"]}
            else:
                body = {"error": "Wrong user name or password."}
        elif page == "api/mv_data.php":
            if any(user.get("user_id") == q.get("uid") for user in data.get("users", {}).values()):
                body = catalogue(data.get("catalogue", {}))
            else:
                body = {"error": "Unknown account."}
        elif page == "api/mv_report.php":
            with open(DATA + ".reports.log", "a", encoding="utf-8") as log:
                log.write(json.dumps(q) + "\n")
            body = {"ok": True}
        elif page in data.get("pages", {}):
            return self.send(data["pages"][page].encode(), "text/html; charset=utf-8")
        else:
            return self.send(b"not found", "text/plain", 404)
        self.send(json.dumps(body).encode(), "application/json")

    def send(self, body, kind, status=200):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[2]) if len(sys.argv) > 2 else 8099), Panel)
    print("http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
