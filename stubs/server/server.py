#!/usr/bin/env python3
"""Replacement for the app's web API, for this machine only (standard library only).

Listens on 127.0.0.1:18080 (or the port given as the first argument). It loads data.json beside
this file, keeps its state in memory, and computes every answer from that state. Each call is a
POST to /api/<name> with form fields; the answer is a JSON object whose "result" is 0 on success,
else an error code with "msg" naming one of the app's string resources.
"""
import datetime
import html
import json
import os
import random
import sys
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
BASE = 'http://127.0.0.1:%d' % PORT
# The placeholder pictures that the data and the app name are kept in images/ beside this file.
UPLOADS = os.path.join(os.environ.get('TMPDIR', '/tmp'), 'lorritor-uploads-%d' % PORT)

# The fields of a user that the app sees; the rest (password, device, state) stays here.
PUBLIC = ['UserId', 'NickName', 'ImageUrl', 'Sex', 'Age', 'Heart', 'Coin', 'CallHeart', 'Local', 'Local1', 'Latitude',
          'Longitude', 'FlagCode', 'Motto', 'Job', 'VideoState', 'VideoTollFreeState', 'VipLevel', 'VipLevelDate', 'Confirm',
          'Category', 'Reg_time']
DEFAULTS = {'ImageUrl': '', 'Heart': 0, 'Coin': 0, 'CallHeart': 10, 'Local': 0, 'Local1': '', 'Latitude': '', 'Longitude': '',
            'Motto': '', 'Job': '', 'VideoState': 0, 'VideoTollFreeState': 0, 'VipLevel': 0, 'VipLevelDate': '', 'Confirm': 0,
            'Category': 0, 'Chastatus': 0, 'SignupType': '0', 'Status': 0, 'StatusTime': '0', 'WeekScore': 0, 'MonthScore': 0,
            'Point': 0, 'RaffleCnt': 0, 'RandomState': 0, 'CheckInDate': '', 'NewUser': False, 'CallOffered': False}


class Fail(Exception):
    def __init__(self, code, msg):
        Exception.__init__(self, msg)
        self.code, self.msg = code, msg


class State:
    def __init__(self, path):
        with open(path, encoding='utf-8') as f:
            data = json.load(f)
        self.settings = data['settings']
        self.popups = data['popups']
        self.posts = data['posts']
        self.qna = data['qna']
        self.users = {}
        for u in data['users']:
            user = dict(DEFAULTS)
            user.update(u)
            self.users[user['UserId']] = user
        self.friends = set()      # (user, friend)
        self.blocks = set(tuple(b) for b in data.get('blocks', []))  # (user, blocked)
        self.pending = {}         # device id -> (signup type, id, password) of an unknown account
        self.tokens = set()       # purchase tokens already credited
        self.history = []         # (user id, time, hearts, what)
        self.lock = threading.Lock()

    def user(self, user_id):
        user = self.users.get(int(user_id))
        if user is None:
            raise Fail(3, 'err_no_user')
        return user

    def charge(self, user, hearts, what):
        if user['Heart'] < hearts:
            raise Fail(2, 'err_heart_short')
        user['Heart'] -= hearts
        self.history.append((user['UserId'], time.strftime('%Y-%m-%d %H:%M'), -hearts, what))

    def credit(self, user, hearts, what):
        user['Heart'] += hearts
        self.history.append((user['UserId'], time.strftime('%Y-%m-%d %H:%M'), hearts, what))


def public(user):
    return {k: user.get(k, DEFAULTS.get(k, '')) for k in PUBLIC}


def login_result(user):
    r = public(user)
    r.update(Status=user['Status'], StatusTime=str(user['StatusTime']), ImageURL=user['ImageUrl'], Chastatus=user['Chastatus'],
             SignupType=user['SignupType'])
    return r


def visible(state, me_id, user):
    """Users a list may show to me: not me, not blocked either way, not refused by status."""
    uid = user['UserId']
    return uid != me_id and user['Status'] in (0, 1) and (me_id, uid) not in state.blocks and (uid, me_id) not in state.blocks


def page(items, offset, size):
    offset = int(offset) if str(offset).lstrip('-').isdigit() else 0
    return items[max(offset, 0):max(offset, 0) + size]


def api(state, name, f):
    s = state.settings
    i = lambda k: int(f.get(k, '0') or 0)
    if name == 'login':
        for u in state.users.values():
            if u.get('Signup') == f.get('signupType') and u.get('Id') == f.get('id'):
                if u.get('Pw') != f.get('password'):
                    raise Fail(1, 'err_login')
                u['DeviceId'] = f.get('deviceId', '')
                return login_result(u)
        state.pending[f.get('deviceId', '')] = (f.get('signupType'), f.get('id'), f.get('password'))
        raise Fail(900, 'err_no_account')
    if name == 'signup':
        account = state.pending.pop(f.get('deviceId', ''), None)
        if account is None:
            raise Fail(900, 'err_no_account')
        user = dict(DEFAULTS)
        user.update(UserId=max(state.users) + 1, Signup=account[0], SignupType=account[0], Id=account[1], Pw=account[2], DeviceId=f.get('deviceId'),
                    NickName=f.get('nickName', ''), Sex=i('sex'), Age=i('age'), ImageUrl=f.get('imageUrl', '').strip(),
                    FlagCode=f.get('flagCode', ''), Motto=f.get('motto', ''), CallHeart=i('callHeart'), Local1=f.get('area1', ''),
                    Latitude=f.get('area2', ''), Longitude=f.get('area3', ''), Job=f.get('job', '').strip(), VideoState=1,
                    Reg_time=datetime.datetime.now().strftime('%Y%m%d%H%M%S%f'), NewUser=True)
        state.users[user['UserId']] = user
        return login_result(user)
    if name == 'getCheckUpdate':
        return {'videoIndex': s['ForceUpdate']}
    if name == 'getCoupleCnt':
        return {'Yesterday': s['CoupleYesterday'], 'Total': s['CoupleTotal']}
    if name == 'getCheckPakage':
        return {'PackgeName': s['PackageName']}
    if name == 'getCheckPopup':
        return {'videoIndex': 1 if state.popups else 0}
    if name == 'getPopupImg':
        return {'Lists': state.popups}
    if name == 'getUserItem':
        u = state.user(f['userId'])
        return {'Heart': u['Heart'], 'Coin': u['Coin']}
    if name == 'getPost':
        if i('postNo') not in state.posts:
            raise Fail(4, 'err_server')
        return {'WritingInfo': {}}
    if name in ('setUserVideoState', 'setUserTollFree'):
        state.user(f['userId'])['VideoState' if name == 'setUserVideoState' else 'VideoTollFreeState'] = i('onOff')
        return {}
    if name == 'getUserTollFree':
        return {'videoIndex': state.user(f['userId'])['VideoTollFreeState']}
    if name == 'getCheckNewUser':
        me = state.user(f['userId'])
        callers = [u for u in state.users.values() if u['Sex'] != me['Sex'] and visible(state, me['UserId'], u) and u['Status'] == 0]
        if me['NewUser'] and not me['CallOffered'] and callers:
            me['CallOffered'] = True
            return {'videoIndex': 1, 'Users': [public(random.choice(callers))]}
        return {'videoIndex': 0, 'Users': []}
    if name == 'getCheckInInfo':
        return {'Heart': s['CheckInHeart'], 'Coin': s['CheckInCoin']}
    if name == 'setCheckIn':
        u = state.user(f['userId'])
        today = datetime.date.today().isoformat()
        if u['CheckInDate'] == today:
            raise Fail(5, 'err_checkin_done')
        u['CheckInDate'] = today
        u['Coin'] += s['CheckInCoin']
        state.credit(u, s['CheckInHeart'], 'check-in')
        return {'Heart': u['Heart'], 'Coin': u['Coin']}
    if name == 'getConfirmPoint':
        return {'Heart': s['ConfirmHeart'], 'Coin': s['ConfirmCoin']}
    if name == 'getMsgHeart':
        return {'UserHeart': s['MsgHeart']}
    if name == 'setMsgHeartTime':
        u = state.user(f['userId'])
        state.charge(u, s['MsgHeart'], 'message')
        return {'UserHeart': u['Heart']}
    if name == 'addFriend':
        state.user(f['friendUserId'])
        state.friends.add((i('myUserId'), i('friendUserId')))
        return {'isFriend': 1}
    if name == 'removeFriend':
        state.friends.discard((i('myUserId'), i('friendUserId')))
        return {}
    if name == 'getUserList':
        me_id = i('userId')
        sex, local, sorting, cursor, search = i('sex'), i('local'), i('sorting'), f.get('sort', '0'), f.get('search', '')
        users = [u for u in state.users.values() if visible(state, me_id, u) and u['Status'] == 0
                 and (sex < 0 or u['Sex'] == sex) and (local == 0 or u['Local'] == local)
                 and search.lower() in u['NickName'].lower()]
        if sorting == 0:
            users.sort(key=lambda u: u['Reg_time'], reverse=True)
            users = [u for u in users if cursor in ('', '0') or u['Reg_time'] < cursor][:s['PageSize']]
        elif sorting == 1:
            users.sort(key=lambda u: u['UserId'], reverse=True)
            users = [u for u in users if cursor in ('', '0') or u['UserId'] < int(cursor)][:s['PageSize']]
        else:
            users.sort(key=lambda u: (-u['MonthScore'], u['UserId']))
            users = page(users, cursor, s['PageSize'])
        return {'Users': [public(u) for u in users]}
    if name == 'getRankList':
        me_id, score = i('userId'), 'WeekScore' if i('period') == 0 else 'MonthScore'
        users = [u for u in state.users.values() if visible(state, me_id, u) and u['Status'] == 0 and u['Sex'] == i('sex')
                 and f.get('search', '').lower() in u['NickName'].lower()]
        users.sort(key=lambda u: (-u[score], u['UserId']))
        return {'Users': [public(u) for u in page(users, f.get('offset', '0'), s['PageSize'])]}
    if name == 'getMatchingList':
        me_id = i('userId')
        users = [u for u in state.users.values() if visible(state, me_id, u) and u['Status'] == 0 and u['Sex'] != i('sex')]
        users.sort(key=lambda u: u['Reg_time'], reverse=True)
        infos = []
        for u in page(users, f.get('count', '0'), s['MatchingSize']):
            info = {k: u[k] for k in ('UserId', 'NickName', 'ImageUrl', 'Sex', 'Age', 'FlagCode', 'Motto', 'VipLevel')}
            info['UserInfo'] = public(u)
            infos.append(info)
        return {'MatchingInfos': infos}
    if name == 'getBlockList':
        me_id = i('userId')
        users = sorted((state.users[b] for a, b in state.blocks if a == me_id and b in state.users), key=lambda u: u['UserId'])
        return {'Users': [public(u) for u in page(users, i('start'), s['PageSize'])]}
    if name == 'getUserArea':
        return dict(s['Area'])
    if name == 'getCallHeartList':
        return {'CallHeartlist': s['CallHeartList'][str(i('sex'))]}
    if name == 'uploadFile':
        state.user(f['userId'])
        os.makedirs(UPLOADS, exist_ok=True)
        fname = '%s_%d_%s' % (f['userId'], int(time.time() * 1000), os.path.basename(f.get('filename', 'file')))
        with open(os.path.join(UPLOADS, fname), 'wb') as out:
            out.write(f.get('file', b''))
        return {'FileUrl': BASE + '/uploads/' + urllib.parse.quote(fname)}
    if name == 'setUserInfo':
        me = json.loads(f['me'])
        u = state.user(me['UserId'])
        for k in ('NickName', 'ImageUrl', 'Sex', 'Age', 'Motto', 'CallHeart', 'Job'):
            if k in me:
                u[k] = me[k]
        u.update(Local1=f.get('area1', u['Local1']), Latitude=f.get('area2', u['Latitude']), Longitude=f.get('area3', u['Longitude']))
        if u['Status'] == 1:
            u['Status'] = 0
        return {'Heart': u['Heart']}
    if name in ('boughtHeartPoint', 'buyAutoHeartPoint'):
        u = state.user(f['userId'])
        purchase = json.loads(f.get('purchaseData', '{}'))
        token, product = purchase.get('purchaseToken', ''), purchase.get('productId', '')
        if token in state.tokens:
            raise Fail(999, 'err_token_used')
        if name == 'boughtHeartPoint':
            if product not in s['Products']:
                raise Fail(6, 'err_server')
            state.tokens.add(token)
            state.credit(u, s['Products'][product], product)
            return {'Heart': u['Heart']}
        if product not in s['Subscriptions']:
            raise Fail(6, 'err_server')
        state.tokens.add(token)
        level, hearts = s['Subscriptions'][product]
        state.credit(u, hearts, product)
        u['VipLevel'] = level
        u['VipLevelDate'] = (datetime.date.today() + datetime.timedelta(days=30)).isoformat()
        return {'Heart': u['Heart'], 'VipLevel': u['VipLevel'], 'VipLevelDate': u['VipLevelDate']}
    if name == 'getRafflePoint':
        u = state.user(f['userId'])
        return {'Point': u['Point'], 'cnt': u['RaffleCnt']}
    if name == 'getRaffleDraw':
        u = state.user(f['userId'])
        if min(u['Point'] // 10000, 10) <= u['RaffleCnt']:
            raise Fail(7, 'event_raffle_no_point')
        u['RaffleCnt'] += 1
        return {'ResultStr': random.choice(s['RafflePrizes'])}
    if name == 'getRaffleList':
        return {'Prizes': s['RafflePrizes']}
    if name == 'getRaffleReset':
        u = state.user(f['userId'])
        price = s['RaffleResetPrice']
        if i('sex') == 0:
            state.charge(u, price, 'raffle reset')
        elif u['Coin'] < price:
            raise Fail(2, 'err_no_point')
        else:
            u['Coin'] -= price
        u['RaffleCnt'] = 0
        return {}
    if name == 'func_SetRandomState':
        state.user(f['userId'])['RandomState'] = i('state')
        return {}
    if name == 'func_RandomConnect':
        me = state.user(f['userId'])
        me['RandomState'] = 1
        ready = [u['UserId'] for u in state.users.values() if u['RandomState'] == 1 and visible(state, me['UserId'], u)]
        return {'ResultInt': random.choice(ready) if ready else 0}
    if name == 'func_GetRandomVideoUrl':
        for uid in (i('myUserId'), i('toUserId')):
            state.user(uid)['RandomState'] = 3
        return {'ResultStr': s['VideoRoomBase']}
    raise Fail(404, 'err_server')


def parse_multipart(body, boundary):
    fields = {}
    for part in body.split(b'--' + boundary.encode()):
        if b'\r\n\r\n' not in part:
            continue
        head, value = part.split(b'\r\n\r\n', 1)
        value = value[:-2] if value.endswith(b'\r\n') else value
        line = [h for h in head.decode('utf-8', 'replace').split('\r\n') if h.lower().startswith('content-disposition')][0]
        disposition = dict(p.strip().split('=', 1) for p in line.split(';') if '=' in p)
        name = disposition.get('name', '').strip('"')
        if 'filename' in disposition:
            fields['filename'] = disposition['filename'].strip('"')
            fields[name] = value
        else:
            fields[name] = value.decode('utf-8')
    return fields


class Handler(BaseHTTPRequestHandler):
    state = None

    def log_message(self, fmt, *args):
        pass

    def send(self, code, body, ctype):
        data = body if isinstance(body, bytes) else body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        length = int(self.headers.get('Content-Length', 0))
        body = self.rfile.read(length)
        ctype = self.headers.get('Content-Type', '')
        if ctype.startswith('multipart/form-data'):
            fields = parse_multipart(body, ctype.split('boundary=', 1)[1])
        else:
            fields = {k: v[0] for k, v in urllib.parse.parse_qs(body.decode('utf-8'), keep_blank_values=True).items()}
        name = self.path.split('?')[0].rstrip('/').split('/')[-1]
        try:
            with self.state.lock:
                answer = api(self.state, name, fields)
            answer['result'] = 0
        except Fail as e:
            answer = {'result': e.code, 'msg': e.msg}
        except (KeyError, ValueError) as e:
            answer = {'result': 400, 'msg': 'err_server'}
        self.send(200, json.dumps(answer), 'application/json; charset=utf-8')

    def do_GET(self):
        parts = [urllib.parse.unquote(p) for p in self.path.split('?')[0].split('/') if p]
        image = os.path.join(HERE, 'images', os.path.basename(parts[-1])) if parts[:2] == ['images', 'img'] or parts[:1] == ['uploads'] else ''
        if os.path.isfile(image):
            with open(image, 'rb') as f:
                return self.send(200, f.read(), 'image/png')
        if len(parts) == 2 and parts[0] == 'uploads' and os.path.isfile(os.path.join(UPLOADS, os.path.basename(parts[1]))):
            with open(os.path.join(UPLOADS, os.path.basename(parts[1])), 'rb') as f:
                return self.send(200, f.read(), 'application/octet-stream')
        if len(parts) >= 3 and parts[:2] == ['usehistory', 'heartlist'] and parts[2].isdigit():
            rows = ''.join('<li>%s %+d %s</li>' % (html.escape(t), h, html.escape(w))
                           for uid, t, h, w in self.state.history if uid == int(parts[2]))
            return self.send(200, '<html><body><h1>Hearts</h1><ul>%s</ul></body></html>' % rows, 'text/html; charset=utf-8')
        if len(parts) >= 2 and parts[:2] == ['qna', 'get_qna_list']:
            rows = ''.join('<li><b>%s</b><br>%s</li>' % (html.escape(q['q']), html.escape(q['a'])) for q in self.state.qna)
            return self.send(200, '<html><body><h1>Q&amp;A</h1><ul>%s</ul></body></html>' % rows, 'text/html; charset=utf-8')
        self.send(404, 'not found', 'text/plain')


def main():
    Handler.state = State(os.path.join(HERE, 'data.json'))
    server = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
    print('web API replacement on %s' % BASE, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
