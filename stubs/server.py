#!/usr/bin/env python3
"""Stand-in for the app's web servers (203.0.113.1 and 203.0.113.10: the PHP pages, the covers and
the book archives) and for the online dictionary, used only for running and testing the app here.

Usage: python3 stubs/server.py PORT [HOST]   (HOST defaults to 127.0.0.1)

The client uses it as its HTTP proxy, so a request line holds an absolute URL; a plain path is taken
the same way. It routes on the path's last part, whatever the host and the folders before it, and
never connects anywhere itself. It reads its data from the files beside it (catalog.json: the books
and their text; types.json: the categories' titles; words.json: the dictionary; cover.jpg: the
cover of every book) and keeps users, purchases and suggestions in memory while it runs.
Python 3 standard library only.
"""
import io
import json
import os
import signal
import sys
import threading
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


def load(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


BOOKS = load("catalog.json")["books"]
TITLES = load("types.json")  # [{"category": ..., "title": ...}, ...]
WORDS = {w["word_name"].lower(): w for w in load("words.json")}
with open(os.path.join(HERE, "cover.jpg"), "rb") as f:
    COVER = f.read()

BY_FILE = {b["book_file"]: b for b in BOOKS}
CATEGORIES = []  # every category of the catalog, in the order of types.json, then any others
for c in [t["category"] for t in TITLES] + [b["category"] for b in BOOKS]:
    if c not in CATEGORIES and any(b["category"] == c for b in BOOKS):
        CATEGORIES.append(c)
TITLE = {t["category"]: t["title"] for t in TITLES}

LOCK = threading.Lock()
USERS = {}       # username -> {"password": ..., "email": ..., "money": float}
BOUGHT = set()   # (username, bookid)
SUGGESTIONS = []  # (username, suggest, time)


def public(book):
    return {k: book[k] for k in ("book_id", "book_name", "book_class", "book_file", "book_price")}


def book_list(books):
    return {"book": [public(b) for b in books]}


def book_text(book):
    return "\n".join(book["text"]) + "\n"


def book_zip(book):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        name = book["book_file"]
        z.writestr("%s/%s.txt" % (name, name), book_text(book).encode("gbk"))
    return buf.getvalue()


def number(s):
    try:
        v = float(s)
    except (TypeError, ValueError):
        return None
    return v if v == v and v not in (float("inf"), float("-inf")) else None


def user_cmd(p):
    """user.php: answers the word the callers compare against."""
    cmd, name, pwd = p.get("cmd", ""), p.get("username", ""), p.get("password", "")
    with LOCK:
        if cmd == "register":
            if not name or not pwd:
                return "registerFail"
            if name in USERS:
                return "oldUser"
            USERS[name] = {"password": pwd, "email": p.get("email", ""), "money": 0.0}
            return "registerSuccess"
        if cmd == "login":
            ok = name in USERS and USERS[name]["password"] == pwd
            return "loginSuccess" if ok else "loginFail"
        fail = {"getUser": "getUserFail", "updatePwd": "updateFail", "updateMoney": "updateMoneyFail",
                "getBuyHistory": "getBuyHistoryFail", "updateBuy": "buyFail", "updateBuy2": "buyFail"}
        if cmd not in fail:
            return "unknownCmd"
        user = USERS.get(name)
        if user is None or user["password"] != pwd:
            return fail[cmd]
        if cmd == "getUser":
            return {"userList": [{"user_name": name, "money": user["money"]}]}
        if cmd == "updatePwd":
            new = p.get("newpassword", "")
            if not new:
                return fail[cmd]
            user["password"] = new
            return "updateSuccess"
        if cmd == "updateMoney":
            money = number(p.get("money"))
            if money is None or money <= 0:
                return fail[cmd]
            user["money"] += money
            return "updateMoneySuccess"
        if cmd == "getBuyHistory":
            return "getBuyHistorySuccess" if (name, p.get("bookid", "")) in BOUGHT else fail[cmd]
        # updateBuy and updateBuy2 (DownloadActivity sends both the same fields and reads the same words)
        money = number(p.get("money"))
        if money is None or money < 0 or not p.get("bookid") or user["money"] < money:
            return "buyFail"
        user["money"] -= money
        BOUGHT.add((name, p["bookid"]))
        return "buySuccess"


def suggest_cmd(p):
    if p.get("cmd") != "addSuggest" or not p.get("suggest", "").strip():
        return "addSuggestFail"
    with LOCK:
        SUGGESTIONS.append((p.get("username", ""), p["suggest"], p.get("time", "")))
    return "addSuggestSuccess"


def route(last, p):
    """Returns (content type, body) or None for 404. Dicts and lists are sent as JSON."""
    if last == "types.html":
        return {"types": [{"type": TITLE.get(c, c), "content": c + ".php"} for c in CATEGORIES]}
    if last == "goodbook.php":
        return book_list([b for b in BOOKS if b["good"]])
    if last == "paybook.php":
        return book_list([b for b in BOOKS if b["book_price"] > 0])
    if last == "searchbook.php":
        key = p.get("keyname", "").lower()
        return {"result": "success", "book": [public(b) for b in BOOKS if key in b["book_name"].lower()]}
    if last == "user.php":
        return user_cmd(p)
    if last == "suggest.php":
        return suggest_cmd(p)
    if last == "dictionary.php":
        return WORDS.get(p.get("w", "").strip().lower(), {})
    if last.endswith(".php"):
        return book_list([b for b in BOOKS if b["category"] == last[:-4]])
    if last.endswith(".jpg") and last[:-4] in BY_FILE:
        return ("image/jpeg", COVER)
    if last.endswith(".zip") and last[:-4] in BY_FILE:
        return ("application/zip", book_zip(BY_FILE[last[:-4]]))
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle_any(self):
        url = urlsplit(self.path)
        last = unquote(url.path.rsplit("/", 1)[-1])
        params = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            body = self.rfile.read(length).decode("utf-8", "replace")
            params.update({k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})
        reply = route(last, params)
        if reply is None:
            self.send("text/plain", b"not found", 404)
        elif isinstance(reply, str):
            self.send("text/plain", reply.encode("utf-8"))
        elif isinstance(reply, tuple):
            self.send(*reply)
        else:
            self.send("application/json", json.dumps(reply, ensure_ascii=False).encode("utf-8"))

    def send(self, ctype, data, code=200):
        self.send_response(code)
        self.send_header("Content-Type", ctype + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = handle_any

    def log_message(self, fmt, *args):
        pass  # quiet; errors still reach stderr through handle_error


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: python3 server.py PORT [HOST]")
    host = sys.argv[2] if len(sys.argv) > 2 else "127.0.0.1"
    server = ThreadingHTTPServer((host, int(sys.argv[1])), Handler)
    server.daemon_threads = True
    server.block_on_close = False  # a client's idle keep-alive connection must not delay the exit
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
