#!/usr/bin/env python3
"""Stand-in for the app's backend (not part of this repository): every call that MyBasePresenter
makes, the H5 pages and uploaded files, and a plain login in place of the sign-in service.

Data lives in memory, seeded from data.json beside this file. Python 3 standard library only.
Usage: python3 stubs/server.py [port]   (default 8765, the app's base_url setting)
Replies are {"code": "200" | other, "msg": ..., "response": ...} with every scalar a string.
"""
import copy
import email
import json
import math
import os
import secrets
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

SEED = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')
KINDNAMES = {'0': '区域红包', '1': '城市红包', '3': '距离红包'}
COMMENTS_PER_PAGE = 10
START = time.time()


class Fail(Exception):
    def __init__(self, msg, code='400'):
        super().__init__(msg)
        self.code = code


def distance(lat1, lng1, lat2, lng2):
    """Metres between two points (haversine)."""
    d_lat, d_lng = math.radians(lat2 - lat1), math.radians(lng2 - lng1)
    a = math.sin(d_lat / 2) ** 2 + math.cos(math.radians(lat1)) * math.cos(math.radians(lat2)) * math.sin(d_lng / 2) ** 2
    return 6371000 * 2 * math.atan2(math.sqrt(a), math.sqrt(1 - a))


def money(value):
    return '%.2f' % value


def png(name):
    """A one-colour 48x48 PNG whose colour comes from the name: the picture behind seeded image urls."""
    rgb = bytes(zlib.crc32(name.encode()).to_bytes(4, 'big')[:3])
    raw = (b'\0' + rgb * 48) * 48

    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 48, 48, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


class Store:
    def __init__(self):
        self.lock = threading.Lock()
        self.reset()

    def reset(self):
        with open(SEED, encoding='utf-8') as f:
            self.seed = json.load(f)
        self.users = {u['id']: dict(u) for u in copy.deepcopy(self.seed['users'])}
        self.cities = copy.deepcopy(self.seed['cities'])
        self.packets = {}
        for p in copy.deepcopy(self.seed['redpackets']):
            self.add_packet(p)
        self.tokens, self.files, self.verified = {}, {}, set()
        self.comments = {}        # packet id -> [comment]
        self.marks = {}           # (type, id, kind) -> set of user ids
        self.follows = set()      # (user id, followed user id)
        self.ad_turn = {}         # user id -> next ad index

    def add_packet(self, p):
        p['left_amount'], p['left_count'], p['shares'] = float(p['amount']), int(p['count']), {}
        self.packets[p['id']] = p

    def user_view(self, user, base):
        view = {k: user[k] for k in ('id', 'nickname', 'total_amount', 'distance')}
        view['avatar'] = base + '/img/avatar-%s.png' % user['id']
        view['qrimage'] = base + '/img/qr-%s.png' % user['id']
        return view

    def city_at(self, lat, lng, adcode=None):
        for city in self.cities:
            if city['adcode'] == adcode or (adcode is None and distance(lat, lng, city['lat'], city['lng']) < 50000):
                return city
        return None

    def marked(self, kind_key, uid):
        return '1' if uid in self.marks.get(kind_key, set()) else '0'

    def city_info(self, city, uid, base):
        if city is None:
            return {}
        owner = self.users[city['userid']]
        return {'id': city['id'], 'userid': owner['id'], 'nickname': owner['nickname'],
                'avatar': base + '/img/avatar-%s.png' % owner['id'], 'areaname': city['areaname'],
                'content': city['content'], 'image': '', 'url': base + '/h5/chengzhu?id=' + city['id'],
                'share_url': base + '/h5/chengzhu?id=' + city['id'], 'share_thumb': base + '/img/avatar-%s.png' % owner['id'],
                'share_desc': city['share_desc'],
                'isatte': '1' if (uid, owner['id']) in self.follows else '0',
                'iszan': self.marked(('2', city['id'], '1'), uid), 'zans': str(len(self.marks.get(('2', city['id'], '1'), ()))),
                'isdislike': self.marked(('2', city['id'], '2'), uid), 'dislike': str(len(self.marks.get(('2', city['id'], '2'), ())))}

    def packet(self, params):
        p = self.packets.get(params.get('id'))
        if p is None:
            raise Fail('红包不存在')
        return p

    def full(self, url, base):
        return url if url.startswith('http') else base + url

    def detail(self, p, uid, base):
        sender = self.users[p['userid']]
        return {'id': p['id'], 'typeid': p['typeid'], 'title': p['title'], 'kindname': KINDNAMES.get(p['range'], '红包'),
                'nickname': sender['nickname'], 'avatar': base + '/img/avatar-%s.png' % sender['id'],
                'myamount': p['shares'].get(uid, '0.00'), 'stocks': p['stocks'],
                'getcount': '%d/%s' % (len(p['shares']), p['count']),
                'receives': [base + '/img/avatar-%s.png' % u for u in p['shares']],
                'cinfo': self.city_info(self.city_at(p['lat'], p['lng']), uid, base),
                'images': [{'thumbnail': self.full(i, base)} for i in p['images']],
                'iszan': self.marked(('1', p['id'], '1'), uid)}

    # ---- calls; each returns the reply's response ----

    def call_login(self, uid, params, base):
        openid = params.get('openid')
        user = next((u for u in self.users.values() if u['openid'] == openid), None) or next(iter(self.users.values()))
        token = secrets.token_hex(16)
        self.tokens[token] = user['id']
        return dict(self.user_view(user, base), access_token=token, openid=user['openid'], unionid=user['unionid'])

    def call_h5(self, uid, params, base):
        pages = {key: base + '/h5/' + key for key in self.seed['h5']}
        pages['myhongbao'] = base + '/h5/myhongbao?' + json.dumps(
            {'title': '我的红包', 'target': ['我发的', '我抢的'], 'content': [pages['mysend'], pages['myget']]},
            ensure_ascii=False)
        return pages

    def call_user_info(self, uid, params, base):
        return self.user_view(self.users[uid], base)

    def call_version(self, uid, params, base):
        v = self.seed['version']
        return dict(v, url=self.full(v['url'], base))

    def call_notice(self, uid, params, base):
        return {'content': self.seed['notice']}

    def call_redpacket_nearby(self, uid, params, base):
        lat, lng = float(params['lat']), float(params['lng'])
        radius = float(self.users[uid]['distance']) / 2
        normal, encrypt = [], []
        for p in self.packets.values():
            if p['left_count'] > 0 and distance(lat, lng, p['lat'], p['lng']) <= radius:
                sender = self.users[p['userid']]
                item = {'id': p['id'], 'lat': str(p['lat']), 'lng': str(p['lng']), 'title': p['title'],
                        'nickname': sender['nickname'], 'avatar': base + '/img/avatar-%s.png' % sender['id'],
                        'isencrypt': '1' if p['password'] else '0'}
                (encrypt if p['password'] else normal).append(item)
        if not normal and not encrypt:
            return []
        every = self.seed['next_hb_every']
        city = self.city_at(lat, lng, params.get('area_code'))
        return {'normal': normal, 'encrypt': encrypt, 'next_hb': str(int(every - (time.time() - START) % every)),
                'cinfo': self.city_info(city, uid, base) if city else ''}

    def call_redpacket_checkpwd(self, uid, params, base):
        p = self.packet(params)
        if params.get('password') != p['password']:
            raise Fail('口令错误')
        self.verified.add((uid, p['id']))
        return {'id': p['id']}

    def call_redpacket_open(self, uid, params, base):
        p = self.packet(params)
        if p['password'] and (uid, p['id']) not in self.verified:
            raise Fail('请先输入红包口令')
        if uid not in p['shares']:
            if p['left_count'] <= 0:
                raise Fail('红包已抢完')
            share = p['left_amount'] if p['left_count'] == 1 else max(0.01, round(p['left_amount'] / p['left_count'], 2))
            p['left_amount'] -= share
            p['left_count'] -= 1
            p['shares'][uid] = money(share)
            user = self.users[uid]
            user['total_amount'] = money(float(user['total_amount']) + share)
        return self.detail(p, uid, base)

    def call_redpacket_preview(self, uid, params, base):
        return self.detail(self.packet(params), uid, base)

    def call_redpacket_send(self, uid, params, base):
        user = self.users[uid]
        try:
            amount, count = float(params['amount']), int(params['count'])
            lat, lng = float(params['lat']), float(params['lng'])
        except (KeyError, ValueError):
            raise Fail('请填写金额、个数和位置')
        password = params.get('password', '')
        if not params.get('title', '').strip():
            raise Fail('请输入内容')
        if count < 1 or amount < 0.01 * count:
            raise Fail('每个红包至少0.01元')
        if password and not (len(password) == 4 and password.isdigit()):
            raise Fail('口令须为4位数字')
        if amount > float(user['total_amount']):
            raise Fail('余额不足')
        user['total_amount'] = money(float(user['total_amount']) - amount)
        pid = str(max(int(i) for i in self.packets) + 1)
        images = [i for i in params.get('images', '').split(',') if i]
        self.add_packet({'id': pid, 'userid': uid, 'typeid': '2' if params.get('type') == '1' else '1',
                         'range': params.get('range', '3'), 'title': params['title'].strip(), 'lat': lat, 'lng': lng,
                         'address': params.get('address', ''), 'amount': money(amount), 'count': str(count),
                         'stocks': '0', 'password': password, 'images': images})
        return {'id': pid}

    def call_ad(self, uid, params, base):
        ads = self.seed['ads']
        turn = self.ad_turn.get(uid, 0)
        self.ad_turn[uid] = turn + 1
        ad = ads[turn % len(ads)]
        return {'info': dict(ad, image=self.full(ad['image'], base), androidurl=self.full(ad['androidurl'], base))}

    def call_comment_list(self, uid, params, base):
        comments = self.comments.get(self.packet(params)['id'], [])
        page = max(1, int(params.get('page', '1')))
        return comments[::-1][(page - 1) * COMMENTS_PER_PAGE: page * COMMENTS_PER_PAGE]

    def call_comment_add(self, uid, params, base):
        p = self.packet(params)
        content = params.get('content', '').strip()
        if not content:
            raise Fail('评论内容不能为空')
        user = self.users[uid]
        self.comments.setdefault(p['id'], []).append(
            {'nickname': user['nickname'], 'avatar': base + '/img/avatar-%s.png' % uid, 'content': content,
             'time': time.strftime('%m-%d %H:%M')})
        return {'id': p['id']}

    def call_zan(self, uid, params, base):
        kind, target = params.get('kind'), params.get('type')
        if kind not in ('1', '2') or target not in ('1', '2'):
            raise Fail('参数错误')
        key = (target, params.get('id'), kind)
        marks = self.marks.setdefault(key, set())
        marks.symmetric_difference_update({uid})
        return {'iszan': '1' if uid in marks else '0', 'zans': str(len(marks))}

    def call_attention(self, uid, params, base):
        target = params.get('contentid')
        if target not in self.users:
            raise Fail('用户不存在')
        self.follows.symmetric_difference_update({(uid, target)})
        return {'isatte': '1' if (uid, target) in self.follows else '0'}


STORE = Store()


class Handler(BaseHTTPRequestHandler):
    def base(self):
        return 'http://' + self.headers.get('Host', '127.0.0.1')

    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def reply(self, code, msg, response):
        self.send(200, json.dumps({'code': code, 'msg': msg, 'response': response}, ensure_ascii=False).encode(),
                  'application/json; charset=utf-8')

    def do_GET(self):
        url = urlparse(self.path)
        name = url.path.rsplit('/', 1)[-1]
        if url.path.startswith('/h5/') and (name in STORE.seed['h5'] or name == 'myhongbao'):
            title = STORE.seed['h5'].get(name, '我的红包')
            page = '<html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1></body></html>'
            self.send(200, (page % (title, title)).encode(), 'text/html; charset=utf-8')
        elif url.path.startswith('/files/') and name in STORE.files:
            self.send(200, STORE.files[name][1], STORE.files[name][0])
        elif url.path.startswith('/img/') and name.endswith('.png'):
            self.send(200, png(name), 'image/png')
        else:
            self.send(404, b'not found', 'text/plain')

    def do_POST(self):
        url = urlparse(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        ctype = self.headers.get('Content-Type', '')
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        if ctype.startswith('application/x-www-form-urlencoded'):
            params.update({k: v[0] for k, v in parse_qs(body.decode('utf-8'), keep_blank_values=True).items()})
        path = url.path.strip('/')
        with STORE.lock:
            if path == 'reset':
                STORE.reset()
                return self.reply('200', '', {})
            uid = STORE.tokens.get(params.get('token'))
            if path != 'login' and uid is None:
                return self.reply('401', '请先登录', {})
            try:
                if path == 'upload':
                    return self.reply('200', '', self.upload(ctype, body))
                call = getattr(STORE, 'call_' + path.replace('/', '_'), None)
                if call is None:
                    return self.send(404, b'not found', 'text/plain')
                self.reply('200', '', call(uid, params, self.base()))
            except Fail as e:
                self.reply(e.code, str(e), {})

    def upload(self, ctype, body):
        message = email.message_from_bytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
        for part in message.walk():
            if part.get_param('name', header='content-disposition') == 'file':
                ext = os.path.splitext(part.get_filename() or '')[1]
                name = '%d%s' % (len(STORE.files) + 1, ext if ext.isascii() and ext[1:].isalnum() else '')
                STORE.files[name] = (part.get_content_type(), part.get_payload(decode=True))
                return {'url': self.base() + '/files/' + name}
        raise Fail('没有上传文件')

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('backend on http://127.0.0.1:%d' % port, flush=True)
    server.serve_forever()
