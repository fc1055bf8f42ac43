#!/usr/bin/env python3
"""Stand-in for the app's servers (see README.md, "The server stand-in"): HTTPS on 127.0.0.1:443, HTTP on 127.0.0.1:80.

Answers by Host header + path from the JSON files in ../data. Runs in the foreground (Ctrl-C stops it);
--background starts it detached, writes DIR/server.pid and DIR/server.log and returns once it listens.
The certificate is DIR/server.crt/.key; setup.sh DIR creates it (and the JVM settings) when missing.
"""
import argparse
import functools
import json
import os
import socket
import ssl
import struct
import subprocess
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, '..', 'data')
IMAGES = 'https://gallery-host.example/images/'
LARGE, THUMB = (720, 1280), (160, 284)
MAX_QUERY = 200  # a longer search text is an invalid search: {"s": 1}


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


CATALOG = load('catalog.json')
BY_ID = {e['id']: e for e in CATALOG}
COLOR_NAMES = {c['code']: c['name'] for c in load('colors.json')}
CONFIG = load('config.json')
ADS_INFO = load('adsinfo.json')
CATEGORY_COLOR = {}
for _e in CATALOG:
    CATEGORY_COLOR.setdefault(_e['category'], _e['color'])
CATEGORIES = [{'name': n, 'thumb': IMAGES + 'category/' + quote(n) + '.png'} for n in CATEGORY_COLOR]
COLORS_TAGS = {'colors': [{'code': c, 'name': n} for c, n in COLOR_NAMES.items() if any(e['color'] == c for e in CATALOG)],
               'tags': sorted({e['tag'] for e in CATALOG})}
# Sent alone for a search without matches: the app reads id 0 on the first page as "no images found".
NO_MATCH = {'p': 0, 'd': IMAGES + 'large/0.png', 'i': IMAGES + 'thumb/0.png',
            'l': 'https://m1.share-host.example/gallery/l?p=0', 'c': 0, 't': '', 's': 0, 'rgb': '#757575'}


def wallpaper(e):
    return {'p': e['id'], 'd': IMAGES + 'large/%d.png' % e['id'], 'i': IMAGES + 'thumb/%d.png' % e['id'],
            'l': 'https://m1.share-host.example/gallery/l?p=%d' % e['id'], 'c': 1, 't': e['tag'], 'rgb': e['color']}


def matches(e, term):
    """A term (or one of its words) equals the tag, category, colour code or colour name."""
    words = {e['tag'].lower(), e['category'].lower(), e['color'].lower(), COLOR_NAMES.get(e['color'], '').lower()}
    return term in words or any(w in words for w in term.split())


def gallery(q, needs_query):
    """info (needs_query False), picasa_search and flickr_search (an empty query is an invalid search)."""
    try:
        b, p, o, ps = int(q.get('b', 9)), int(q.get('p', 0)), int(q.get('o', 0)), int(q.get('ps', 72))
    except ValueError:
        return {'s': 1}
    s = q.get('s', '')
    if b < 1 or p < 0 or ps < 1 or o not in (0, 1) or len(s) > MAX_QUERY:
        return {'s': 1}
    # The search text arrives URL-encoded once more inside s, so each comma-separated term is decoded again.
    terms = [t for t in (unquote_plus(t).strip().lower() for t in s.split(',')) if t]
    if needs_query and not terms:
        return {'s': 1}
    hits = [e for e in CATALOG if not terms or any(matches(e, t) for t in terms)]
    hits.sort(key=lambda e: (e['count'] if o == 0 else e['date'], e['id']), reverse=True)
    if not hits:
        return [[NO_MATCH]] if p == 0 else []
    items = [wallpaper(e) for e in hits[p * b:p * b + ps]]
    if items:
        items[0]['s'] = len(hits)
    return [items[i:i + b] for i in range(0, len(items), b)]


def winfo(q):
    """Attribution of wallpaper p; {} when p is missing or unknown (e.g. sc 1 or 2, which send no p)."""
    try:
        e = BY_ID.get(int(q.get('p', '')))
    except ValueError:
        e = None
    if e is None:
        return {}
    return {'uploaded_by': e['uploaded_by'], 'author': e['author'], 'notes': e['notes'],
            'attribution_name': e['author'], 'attribution_url': 'https://m1.share-host.example/gallery/l?p=%d' % e['id'],
            'tag': e['tag'], 'direct_download_url': IMAGES + 'large/%d.png' % e['id']}


ROUTES = {
    ('m1.wallpapers.example', '/gallery/config_info'): lambda q: CONFIG,
    ('m1.wallpapers.example', '/gallery/adsinfo'): lambda q: ADS_INFO,
    ('m1.wallpapers.example', '/gallery/categories'): lambda q: CATEGORIES,
    ('m1.wallpapers.example', '/gallery/colors_tags'): lambda q: COLORS_TAGS,
    ('gallery-host.example', '/gallery/info'): lambda q: gallery(q, False),
    ('gallery-host.example', '/gallery/picasa_search'): lambda q: gallery(q, True),
    ('gallery-host.example', '/gallery/flickr_search'): lambda q: gallery(q, True),
    ('m1.gallery-host.example', '/gallery/winfo.json'): winfo,
    ('m1.wallpapers-gallery.example', '/gallery/winfo.json'): winfo,
    ('m.vendor.example', '/gallery/winfo.json'): winfo,
}


@functools.lru_cache(maxsize=256)
def png(size, color):
    """A solid-colour RGB PNG of size (w, h) from "#rrggbb"."""
    w, h = size
    row = b'\x00' + bytes.fromhex(color[1:]) * w

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def image(path):
    """/images/{large,thumb}/<id>.png (id 0 = the no-match placeholder) and /images/category/<name>.png."""
    parts = path.split('/')
    if len(parts) != 4 or parts[1] != 'images' or not parts[3].endswith('.png'):
        return None
    name = unquote(parts[3][:-4])
    if parts[2] == 'category':
        return png(THUMB, CATEGORY_COLOR[name]) if name in CATEGORY_COLOR else None
    if parts[2] in ('large', 'thumb') and name.isdigit() and (int(name) in BY_ID or name == '0'):
        color = BY_ID[int(name)]['color'] if int(name) in BY_ID else NO_MATCH['rgb']
        return png(LARGE if parts[2] == 'large' else THUMB, color)
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def do_GET(self):
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if (host, url.path) in ROUTES:
            self.reply(200, 'application/json; charset=utf-8', json.dumps(ROUTES[host, url.path](query)).encode())
        elif host == 'gallery-host.example' and image(url.path) is not None:
            self.reply(200, 'image/png', image(url.path))
        else:
            self.reply(404, 'text/plain; charset=utf-8', b'not found\n')

    def reply(self, status, content_type, body):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


class TLSServer(ThreadingHTTPServer):
    """Does the TLS handshake in the request's own thread, so a stalled client cannot block accept()."""
    context = None

    def finish_request(self, request, client_address):
        try:
            request = self.context.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError):
            return
        super().finish_request(request, client_address)


def serve(cert_dir):
    crt, key = os.path.join(cert_dir, 'server.crt'), os.path.join(cert_dir, 'server.key')
    if not (os.path.exists(crt) and os.path.exists(key)):
        subprocess.check_call(['sh', os.path.join(HERE, 'setup.sh'), cert_dir])
    TLSServer.context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    TLSServer.context.load_cert_chain(crt, key)
    https, http = TLSServer(('127.0.0.1', 443), Handler), ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    try:
        https.serve_forever()
    except KeyboardInterrupt:
        pass


def start_in_background(cert_dir):
    os.makedirs(cert_dir, exist_ok=True)
    with open(os.path.join(cert_dir, 'server.log'), 'ab') as log:
        proc = subprocess.Popen([sys.executable, os.path.abspath(__file__), '--cert', cert_dir],
                                stdin=subprocess.DEVNULL, stdout=log, stderr=log, start_new_session=True)
    with open(os.path.join(cert_dir, 'server.pid'), 'w') as f:
        f.write('%d\n' % proc.pid)
    for _ in range(100):
        if proc.poll() is not None:
            sys.exit('server exited, see %s' % os.path.join(cert_dir, 'server.log'))
        try:
            socket.create_connection(('127.0.0.1', 443), timeout=1).close()
            print(proc.pid)
            return
        except OSError:
            time.sleep(0.1)
    sys.exit('server did not start listening')


if __name__ == '__main__':
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--cert', default=os.path.join(HERE, '..', '..', 'target', 'server'),
                        help='folder of server.crt/server.key (created by setup.sh when missing)')
    parser.add_argument('--background', action='store_true', help='start detached; pid in DIR/server.pid')
    args = parser.parse_args()
    cert = os.path.abspath(args.cert)
    start_in_background(cert) if args.background else serve(cert)
