#!/usr/bin/env python3
"""Stand-in for the company's time-clock server, to try the app against on this machine.

register and gate (form POSTs, fields as in rest.ApiInterface) answer OK when the user is in
stubs/users.txt and the password, reversed back, is theirs, else a message; gate prints each record.
Run: python3 stubs/server.py [port]
"""
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

USERS = os.path.join(os.path.dirname(__file__), "users.txt")


class Gate(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path not in ("/register", "/gate"):
            return self.send_error(404)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        with open(USERS, encoding="utf-8") as f:
            users = dict(line.strip().split(":", 1) for line in f if ":" in line)
        answer = "OK"
        if users.get(form.get("username")) != form.get("password", "")[::-1]:
            answer = "ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง"
        elif self.path == "/gate":
            print(time.strftime("%Y-%m-%d %H:%M:%S"), *[form.get(k) for k in ("username", "analog1", "latitude", "longitude")],
                  "text1:%d" % len(form.get("text1", "")), form.get("text2"), flush=True)
        self.send_response(200)
        self.end_headers()
        self.wfile.write(answer.encode())


port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
print("listening on http://127.0.0.1:%d/" % port, flush=True)
ThreadingHTTPServer(("127.0.0.1", port), Gate).serve_forever()
