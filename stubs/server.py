#!/usr/bin/env python3
"""Stand-ins for the services the app talks to, which can't be had here (stubs/hosts points their names here):
- the backend, http://api.example and http://app-backend.example, pages chosen by ?page=; the pages that take a
  password (SECURE_PAGES) only over https, port 443;
- the geo look-up, http://geo-lookup.example/2.php?ip=;
- the public-IP service, https://api.ipify.org?format=json.
Port 443 has a certificate for these names made by stubs/run.sh.
Answers are computed from the request and stubs/data.json; users who sign up are kept in memory.
Usage: server.py DATA CERT KEY"""
import ipaddress, json, secrets, ssl, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = json.load(open(sys.argv[1]))
MAX_FAILED_LOGINS = 3
failed = {}
BACKEND_HOSTS = ("api.example", "app-backend.example")
SECURE_PAGES = {"login_submitter", "signup_submitter"}
outages = set()
lock = threading.Lock()


def reply(code, msg="", data=None):
    return {"code": code, "msg": msg, "data": data if data is not None else {}}


def app_info(f):
    site = DATA["sites"].get(f.get("web_id"))
    return reply("1", data=site) if site else reply("0", "-3")


def login(f):
    name, pwd = f.get("username", ""), f.get("password", "")
    if not (name and pwd and f.get("web_id")):
        return reply("0", "-3")
    if failed.get(name, 0) >= MAX_FAILED_LOGINS:
        return reply("0", "-4")
    user = next((u for u in DATA["users"] if u["useracc"] == name and u["web_id"] == f["web_id"]), None)
    if user is None or user["password"] != pwd:
        failed[name] = failed.get(name, 0) + 1
        return reply("0", "-2")
    if user["suspended"]:
        return reply("0", "-1")
    failed.pop(name, None)
    return reply("1", data={"useracc": name, "password": pwd, "session_id": secrets.token_hex(16),
                            "user_id": user["user_id"]})


def signup(f):
    required = ["web_id", "useracc", "password", "currency", "bank", "bankaccount", "bankno", "tel"]
    if any(not f.get(k) for k in required):
        return reply("0", "-3")
    if not f["useracc"].isalnum():
        return reply("0", "-1")
    if not f["tel"].isdigit():
        return reply("0", "-12")
    for key, code in (("useracc", "-4"), ("bankaccount", "-10"), ("bankno", "-5"), ("tel", "-6")):
        if any(u.get(key) == f[key] for u in DATA["users"]):
            return reply("0", code)
    user = {k: f[k] for k in required + ["dob", "referrall_id"] if k in f}
    user.update(user_id=str(1000 + len(DATA["users"]) + 1), suspended=False)
    DATA["users"].append(user)
    return reply("1")


def banks(f):
    return reply("1", data=DATA["banks"]) if f.get("web_id") in DATA["sites"] else reply("0", "-3", [])


def geo(ip):
    try:
        addr = ipaddress.ip_address(ip)
    except ValueError:
        return reply("0")
    country = next((g["country"] for g in DATA["geo"] if addr in ipaddress.ip_network(g["range"])), None)
    return reply("1", data={"country": country}) if country else reply("0")


PAGES = {"app_info": app_info, "login_submitter": login, "signup_submitter": signup, "get_bank_submitter": banks}


class Handler(BaseHTTPRequestHandler):
    def answer(self, form):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        host = (self.headers.get("Host") or "").split(":")[0]
        if host == "api.ipify.org":
            ip = self.client_address[0]
            body = {"ip": DATA["nat_public_ip"] if ipaddress.ip_address(ip).is_loopback else ip}
        elif host == "geo-lookup.example" and url.path == "/2.php":
            body = geo(query.get("ip", ""))
        elif host in BACKEND_HOSTS and url.path == "/_admin/site":
            # for tests: the backend's admin publishes a site's new settings (e.g. a new android_version)
            DATA["sites"][form.pop("web_id")].update(form)
            body = reply("1")
        elif host in BACKEND_HOSTS and url.path == "/_admin/outage":
            # for tests: a page fails as on a broken PHP host, with an HTML error page and status 200
            (outages.add if form.get("on") == "1" else outages.discard)(form["page"])
            body = reply("1")
        elif host in BACKEND_HOSTS and query.get("page") in PAGES:
            if query["page"] in SECURE_PAGES and not isinstance(self.connection, ssl.SSLSocket):
                self.send_error(403, "HTTPS only")
                return
            if query["page"] in outages:
                self.send(b"<html><body><b>Fatal error</b>: database unavailable</body></html>", "text/html")
                return
            with lock:
                body = PAGES[query["page"]](form)
        else:
            self.send_error(404)
            return
        self.send(json.dumps(body).encode(), "application/json; charset=utf-8")

    def send(self, out, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def do_GET(self):
        self.answer({})

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        self.answer({k: v[0] for k, v in parse_qs(raw).items()})


def serve(port, tls=None):
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    if tls:
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(*tls)
        server.socket = ctx.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()


if __name__ == "__main__":
    serve(80)
    serve(443, (sys.argv[2], sys.argv[3]))
    print("stand-ins listening on 127.0.0.1:80 and :443", flush=True)
    threading.Event().wait()
