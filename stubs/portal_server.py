#!/usr/bin/env python3
"""Stand-in for the office portal's API, which can't be had here (Python 3 standard library only).

Serves the two calls the app makes, at the paths StatusModel builds from its server URL:
  POST vsk/virsical-auth/oauth/token          form grant_type=password, username, password
      -> 200 {"access_token": <new random token>, "token_type": "bearer"}
      -> 400 {"msg": "101013"} for a wrong password or unknown account, another msg for a bad form
  GET  vsk/cloud-oms/common/cloud/app/homePage  Authorization: Bearer <an issued token>
      -> 200 {"data": <the web path>}, any other token 401

Usage: python3 stubs/portal_server.py PORT ACCOUNT=PASSWORD... --web-path PATH
Point the app at it with the server setting http://127.0.0.1:PORT/ (ConfigActivity).
"""
import argparse
import json
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

TOKEN_PATH = "/vsk/virsical-auth/oauth/token"
HOME_PAGE_PATH = "/vsk/cloud-oms/common/cloud/app/homePage"


def make_handler(accounts, web_path):
    issued = set()

    class Handler(BaseHTTPRequestHandler):
        def answer(self, status, body):
            data = json.dumps(body).encode()
            self.send_response(status)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_POST(self):
            if self.path.split("?")[0] != TOKEN_PATH:
                return self.answer(404, {"msg": "not found"})
            length = int(self.headers.get("Content-Length", 0))
            form = parse_qs(self.rfile.read(length).decode())
            grant, user, password = (form.get(k, [None])[0] for k in ("grant_type", "username", "password"))
            if grant != "password" or user is None or password is None:
                return self.answer(400, {"msg": "invalid_request"})
            if accounts.get(user) != password:
                return self.answer(400, {"msg": "101013"})
            token = secrets.token_hex(16)
            issued.add(token)
            self.answer(200, {"access_token": token, "token_type": "bearer"})

        def do_GET(self):
            if self.path.split("?")[0] != HOME_PAGE_PATH:
                return self.answer(404, {"msg": "not found"})
            auth = self.headers.get("Authorization", "")
            if not auth.startswith("Bearer ") or auth[len("Bearer "):] not in issued:
                return self.answer(401, {"msg": "invalid_token"})
            self.answer(200, {"data": web_path})

    return Handler


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the office portal's login API.")
    parser.add_argument("port", type=int)
    parser.add_argument("accounts", nargs="+", metavar="ACCOUNT=PASSWORD")
    parser.add_argument("--web-path", required=True)
    args = parser.parse_args()
    accounts = dict(a.split("=", 1) for a in args.accounts)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(accounts, args.web_path))
    print(f"portal stand-in on http://127.0.0.1:{args.port}/", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
