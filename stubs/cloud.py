#!/usr/bin/env python3
"""A stand-in for the cloud that the SDK signs users in to and keeps data points in.

It is not the real service: it serves only what the two NetWorkBase classes call, keeps its state in
memory, and prints each request and each SMS code or reset mail that it would send.
Run: python3 stubs/cloud.py [port]   (default 8080, on 127.0.0.1)
"""
import json
import random
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

# Error codes, as GizDataAccessErrorCode names them.
INVALID_PARAMETERS = 8003
INVALID_APPID = 9003
INVALID_TOKEN = 9004
USER_NOT_EXIST = 9005
CODE_INVALID = 9010
PHONE_UNAVAILABLE = 9018
USERNAME_UNAVAILABLE = 9019
USERNAME_OR_PASSWORD_ERROR = 9020
OTHERWISE = 9999

users = []  # each a dict of uid and whichever of username, email, phone, password, phone_id, auth it has
tokens = {}  # token -> user
codes = {}  # phone -> the last SMS code sent to it
points = {}  # (product_key, device_sn) -> its points, oldest first
lock = threading.Lock()


class CloudError(Exception):
    def __init__(self, code, message, status=400):
        super().__init__(message)
        self.code, self.message, self.status = code, message, status


def need(body, name):
    if not body.get(name):
        raise CloudError(INVALID_PARAMETERS, "missing " + name)
    return body[name]


def find(**fields):
    return next((u for u in users if all(u.get(k) == v for k, v in fields.items())), None)


def make_user(**fields):
    user = dict(uid=uuid.uuid4().hex, **fields)
    users.append(user)
    return user


def check_free(field, value, code):
    if find(**{field: value}):
        raise CloudError(code, field + " already taken")


def check_code(phone, code):
    if not code or codes.get(phone) != code:
        raise CloudError(CODE_INVALID, "invalid verify code")


def user_of(request):
    user = tokens.get(request.headers.get("X-Gizwits-User-token"))
    if user is None:
        raise CloudError(INVALID_TOKEN, "invalid token")
    return user


def session(user, status):
    token = uuid.uuid4().hex
    tokens[token] = user
    return status, {"uid": user["uid"], "token": token}


def send_code(request, body):
    phone = need(body, "phone")
    codes[phone] = "%06d" % random.randrange(1000000)
    print("SMS to %s: code %s" % (phone, codes[phone]))
    return 201, {}


def create_user(request, body):
    if "phone_id" in body:
        user = find(phone_id=need(body, "phone_id")) or make_user(phone_id=body["phone_id"])
    elif "authData" in body:
        auth = need(body, "authData")
        key = (need(auth, "src"), need(auth, "uid"))
        user = find(auth=key) or make_user(auth=key)
    elif "phone" in body:
        check_code(need(body, "phone"), body.get("code"))
        check_free("phone", body["phone"], PHONE_UNAVAILABLE)
        user = make_user(phone=body["phone"], password=need(body, "password"))
    else:
        field = "email" if "email" in body else "username"
        check_free(field, need(body, field), USERNAME_UNAVAILABLE)
        user = make_user(**{field: body[field], "password": need(body, "password")})
    return session(user, 201)


def login(request, body):
    name, password = need(body, "username"), need(body, "password")
    user = next((u for u in users if name in (u.get("username"), u.get("phone"), u.get("email"))
                 and u.get("password") == password), None)
    if user is None:
        raise CloudError(USERNAME_OR_PASSWORD_ERROR, "username or password error")
    return session(user, 200)


def change_user(request, body):
    user = user_of(request)
    if "old_pwd" in body:
        if user.get("password") != body["old_pwd"]:
            raise CloudError(USERNAME_OR_PASSWORD_ERROR, "old password error")
        user["password"] = need(body, "new_pwd")
    elif "phone" in body:
        check_code(need(body, "phone"), body.get("code"))
        check_free("phone", body["phone"], PHONE_UNAVAILABLE)
        user["phone"] = body["phone"]
        if "password" in body:  # an anonymous user becomes a phone user
            user["password"] = need(body, "password")
            user.pop("phone_id", None)
    elif "email" in body:
        check_free("email", need(body, "email"), USERNAME_UNAVAILABLE)
        user["email"] = body["email"]
    else:  # an anonymous user becomes a normal user
        check_free("username", need(body, "username"), USERNAME_UNAVAILABLE)
        user.update(username=body["username"], password=need(body, "password"))
        user.pop("phone_id", None)
    return 200, {}


def reset_password(request, body):
    field = "email" if "email" in body else "phone"
    user = find(**{field: need(body, field)})
    if user is None:
        raise CloudError(USER_NOT_EXIST, "user not exist")
    if field == "email":
        print("reset mail to %s: a link to set a new password for user %s" % (body["email"], user["uid"]))
    else:
        check_code(body["phone"], body.get("code"))
        user["password"] = need(body, "new_pwd")
    return 200, {}


def save_data(request, body):
    user_of(request)
    stored = points.setdefault((need(body, "product_key"), need(body, "device_sn")), [])
    if "data" in body:
        now = int(time.time())
        stored.extend(dict(item, ts=item.get("ts", now)) for item in body["data"])
    else:  # the 1.0 client's one point
        stored.append({"ts": need(body, "ts"), "attrs": need(body, "attrs")})
    stored.sort(key=lambda point: point["ts"])
    return 201, {}


def load_data(request, query):
    user_of(request)
    start, end = int(query["start_ts"]), int(query["end_ts"])
    skip, limit = int(query["skip"]), int(query["limit"])
    found = [p for p in points.get((query["product_key"], query["device_sn"]), []) if start <= p["ts"] <= end]
    return 200, {"data": found[skip:skip + limit]}


ROUTES = {
    ("POST", "/app/codes"): send_code,
    ("POST", "/app/users"): create_user,
    ("PUT", "/app/users"): change_user,
    ("POST", "/app/login"): login,
    ("POST", "/app/reset_password"): reset_password,
    ("POST", "/bt/data"): save_data,
    ("GET", "/bt/data"): load_data,
}


class Handler(BaseHTTPRequestHandler):
    def serve(self):
        url = urlparse(self.path)
        try:
            if not self.headers.get("X-Gizwits-Application-Id"):
                raise CloudError(INVALID_APPID, "invalid appid")
            route = ROUTES.get((self.command, url.path))
            if route is None:
                raise CloudError(OTHERWISE, "no such path", 404)
            if self.command == "GET":
                body = {k: v[0] for k, v in parse_qs(url.query).items()}
            else:
                body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
            if not isinstance(body, dict):
                raise CloudError(INVALID_PARAMETERS, "a JSON object is needed")
            with lock:
                status, reply = route(self, body)
        except CloudError as e:
            status, reply = e.status, {"error_code": e.code, "error_message": e.message}
        except (ValueError, KeyError, TypeError, AttributeError) as e:
            status, reply = 400, {"error_code": INVALID_PARAMETERS, "error_message": "invalid parameters: %s" % e}
        data = json.dumps(reply).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = serve

    def log_request(self, code="-", size="-"):
        print("%s %s -> %s" % (self.command, self.path, code))


if __name__ == "__main__":
    sys.stdout.reconfigure(line_buffering=True)
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("cloud stand-in on http://127.0.0.1:%d" % port)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
