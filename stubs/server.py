#!/usr/bin/env python3
"""Stand-in for the app's PHP server (search_user.php and findChat.php), on localhost:8080.
Sign-in is not rebuilt: the session is taken as the app sends it."""
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs
import json

USERS = [("Anna Virtanen", "0401111111"), ("Hanna Korhonen", "0402222222"),
         ("Johanna Nieminen", "0403333333"), ("Mikko Laine", "0404444444")]
chats = {}


def search_user(form):
    term = form.get("search", "").lower()
    found = [(n, m) for n, m in USERS if m != form.get("mobile")
             and (term in n.lower() or term in m)]
    if not found:
        return {"data": "No user found"}
    return {"data": {"name": [n for n, _ in found], "mobile": [m for _, m in found]}}


def find_chat(form):
    mobile = form.get("mobile")
    if mobile not in dict(USERS).values():
        return {"error": "Unknown user"}
    return {"id": chats.setdefault(mobile, str(len(chats) + 1))}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        form = {k: v[0] for k, v in parse_qs(body).items()}
        route = {"/search_user.php": search_user, "/findChat.php": find_chat}.get(self.path)
        if route is None:
            return self.send_error(404)
        answer = json.dumps(route(form)).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", 8080), Handler).serve_forever()
