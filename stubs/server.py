#!/usr/bin/env python3
"""Stand-in for the app's own server and for VK's wall.post, which can't be had here.

A small working replacement written from the client's calls: GET /api/?version&language&method=...
answers the JSON envelope {error, errorText, result}; /signin and /auth are a plain sign-in page of
its own (social sign-in is not rebuilt); /secure/... serves uploaded images to signed URLs;
/vk/method/wall.post records wall posts, which wall.get reads back. All state is kept in memory and every answer is computed
from the requests. For tests, /clock?add=SECONDS moves the server's clock on, so that what it holds ages; it answers the
new time. Usage: server.py [PORT] (0 picks a free port); prints "api port=N".
"""
import hashlib, html, json, math, os, secrets, stat, sys, threading, time, uuid
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import quote, unquote_plus, urlsplit

XMPP_DOMAIN = 'localhost'
lock = threading.Lock()
resize_key = secrets.token_hex(8)
# Place categories: id -> (parent id, name, icon path, shown in the map filter).
categories = {'1': ('0', 'Food', 'category/food.png', 1), '2': ('1', 'Cafe', 'category/cafe.png', 1),
              '3': ('1', 'Restaurant', 'category/restaurant.png', 1), '4': ('0', 'Leisure', 'category/leisure.png', 1),
              '5': ('4', 'Cinema', 'category/cinema.png', 0), '6': ('4', 'Park', 'category/park.png', 1)}
users = {}       # id -> dict of profile fields
tokens = {}      # user token -> user id
identities = {}  # (social app, account) -> user id
app_tokens = {}  # app token id -> {'app', 'token', 'user', 'live'}
devices = {}     # device token -> id of the user signed in on it
files = {}       # file path -> bytes
wall = []        # VK wall posts: {'user', 'message', 'attachments', 'lat', 'long'}
friends = set()  # (a, b) for each pair of friends, both ways
asked = set()    # (a, b): a asked b for friendship
blocks = set()   # (a, b): a hides their location from their friend b
dismissed = set()  # (a, b): a does not want b among their possible friends
positions = {}   # user id -> {'lat', 'lon', 'acc', 't'}: the last fix the user sent
changed = {}     # user id -> server time of the last change to what friends see of the user on the map
places = {}      # place id -> {'id', 'name', 'lat', 'lon', 'address', 'category', 'author'}
checkins = {}    # check-in id -> {'id', 'user', 'place', 't', 'exit'}; exit is None while the user is there
pushes = {}      # device token -> the pushes owed to that device, oldest first
skew = [0.0]     # seconds added to the clock (tests age the server's data with it, through /clock)
OFFLINE = 900    # seconds after which a user's last fix no longer counts (the config's offlineUserTimeout)
METHODS = {}     # method name -> function(q, port[, upload])


def api(name):
    """Registers a function as the answer to an API method."""
    def register(f):
        METHODS[name] = f
        return f
    return register


def now():
    return time.time() + skew[0]


def stamp(t):
    """The server's time format, in its zone (serverGmtOffset 0)."""
    return time.strftime('%Y-%m-%d %H:%M:%S', time.gmtime(t))


def distance(lat1, lon1, lat2, lon2):
    """Metres between two points on the earth."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return 6371000 * 2 * math.asin(math.sqrt(min(1.0, a)))


def number(q, name):
    try:
        return float(q.get(name))
    except (TypeError, ValueError):
        raise ApiError(2, 'Bad %s' % name)


def ids(value):
    """A comma-joined list parameter."""
    return [v for v in (value or '').split(',') if v]


def push(uid, data):
    """Owes a push to each device the user is signed in on."""
    for device, owner in devices.items():
        if owner == uid:
            pushes.setdefault(device, []).append(data)


class ApiError(Exception):
    def __init__(self, code, text):
        self.code, self.text = code, text


def user_of(q):
    uid = tokens.get(q.get('u') or '')
    if uid is None:
        raise ApiError(3, 'Invalid user token')
    return users[uid]


def user_data(u):
    return {k: u[k] for k in ('id', 'login', 'firstName', 'lastName', 'sex', 'phone', 'email', 'photo',
                              'birthDay', 'jabberLogin')}


@api('instrument.loadConfig')
def load_config(q, port):
    return {'resize': {'server': 'http://127.0.0.1:%d/' % port, 'key': resize_key},
            'file': {'allowedExtensions': 'jpg,png,jpeg'}, 'setCoordsTimeOut': 10, 'serverGmtOffset': 0,
            'offlineUserTimeout': OFFLINE, 'ratingDivider': 10, 'badgeCount': 0,
            'validateFilters': {'minLoginCount': 3, 'maxLoginCount': 20, 'minFirstNameCount': 1,
                                'maxFirstNameCount': 30, 'minLastNameCount': 1, 'maxLastNameCount': 30,
                                'minCommentCount': 1, 'minSearchQueryLength': 2}}


@api('place.getCategory')
def get_category(q, port):
    return {cid: {'parent': p, 'name': n, 'file': f, 'showInFilter': s} for cid, (p, n, f, s) in categories.items()}


@api('user.getAuthLink')
def get_auth_link(q, port):
    app, device = q.get('socialApplication'), q.get('deviceToken') or ''
    if app not in ('vkstandalone', 'ok', 'fb', 'twi', 'mw'):
        raise ApiError(4, 'Unknown social application')
    me = tokens.get(q.get('u') or '')
    other = devices.get(device) if me else None
    link = 'http://127.0.0.1:%d/signin?app=%s&device=%s' % (port, quote(app), quote(device))
    if me:
        link += '&bind=' + me
    return {'link': link, 'isBelongAnotherAccount': other is not None and other != me}


@api('user.checkLoginExists')
def check_login_exists(q, port):
    login = (q.get('login') or '').lower()
    return 1 if any(u['login'].lower() == login for u in users.values()) else 0


@api('user.updateUserData')
def update_user_data(q, port):
    u = user_of(q)
    login = q.get('login') or ''
    if not login:
        raise ApiError(5, 'Login is empty')
    if any(o['login'].lower() == login.lower() and o is not u for o in users.values()):
        raise ApiError(6, 'Login is taken')
    u['login'] = login
    for k in ('firstName', 'lastName', 'sex', 'birthDay', 'phone', 'email'):
        if q.get(k) is not None:
            u[k] = q[k]
    if q.get('photo'):
        path = next((p for p in files if p.split('/')[-1] == q['photo']), None)
        if path is None:
            raise ApiError(7, 'Unknown photo')
        u['photo'] = path
    return True


@api('user.getFullUserData')
def get_full_user_data(q, port):
    user_of(q)
    u = users.get(q.get('userId') or '')
    if u is None:
        raise ApiError(11, 'Unknown user')
    sn = {'vkstandalone': 'vk', 'ok': 'ok', 'fb': 'fb', 'twi': 'twi', 'mw': 'mw'}
    accounts = {sn[t['app']]: {'login': t['account'], 'userPage': '', 'liveToken': 1 if t['live'] else 0}
                for t in app_tokens.values() if t['user'] == u['id']}
    return {'userData': user_data(u), 'socialNetworkAccounts': accounts}


@api('user.logout')
def logout(q, port):
    for device, uid in list(devices.items()):
        if device == (q.get('deviceToken') or '') and uid == q.get('userId'):
            del devices[device]
            return True
    return False


@api('Instrument.uploadFile')
def upload_file(q, port, upload=None):
    user_of(q)
    kind = q.get('type')
    if kind not in ('avatar', 'photo'):
        raise ApiError(8, 'Unknown file type')
    if upload is None:
        raise ApiError(9, 'No file')
    name, data = upload
    ext = name.rsplit('.', 1)[-1].lower() if '.' in name else ''
    path = '%s/%s.%s' % (kind, uuid.uuid4().hex, ext if ext in ('jpg', 'png', 'jpeg') else 'jpg')
    files[path] = data
    return {'filename': path.split('/')[-1], 'filepath': path}


@api('user.setAppTokenAsDead')
def set_app_token_as_dead(q, port):
    u = user_of(q)
    t = app_tokens.get(q.get('id') or '')
    if t is None or t['user'] != u['id']:
        return False
    t['live'] = False
    return True


# ---------------------------------------------------------------- Friends
def status(viewer, other):
    """What the other user is to the viewer, in the app's FriendStatus words, or None."""
    if (viewer, other) in friends:
        if (viewer, other) in blocks:
            return 'blocked'
        return 'invisible' if (other, viewer) in blocks else 'approve'
    if (viewer, other) in asked:
        return 'querysended'
    if (other, viewer) in asked:
        return 'query'
    return None


def possible(viewer):
    """Friends of the viewer's friends that have no tie to the viewer and were not dismissed."""
    mine = {b for a, b in friends if a == viewer}
    return {c for a, c in friends if a in mine and c != viewer and status(viewer, c) is None
            and (viewer, c) not in dismissed}


def user_json(u, viewer=None):
    """A user as the app parses it, with where they are checked in now."""
    data = user_data(u)
    c = checkins.get(u.get('checkin') or '')
    data['checkInNow'] = c['place'] if c else '0'
    return data


def touch(*uids):
    """What friends see of these users on the map changed now."""
    for uid in uids:
        changed[uid] = now()


@api('friend.get')
def friend_get(q, port):
    me = user_of(q)['id']
    groups = {}
    for state in ids(q.get('states')):
        if state == 'possible':
            members = possible(me)
        else:
            members = {uid for uid in users if uid != me and status(me, uid) == state}
        groups[state] = {uid: user_json(users[uid]) for uid in sorted(members, key=int)}
    return {'friends': groups}


def other_of(q):
    me = user_of(q)['id']
    other = q.get('friend') or ''
    if other not in users or other == me:
        raise ApiError(12, 'Unknown user')
    return me, other


@api('friend.add')
def friend_add(q, port):
    me, other = other_of(q)
    if status(me, other) is not None:
        return status(me, other) == 'query' and friend_approve(q, port)
    asked.add((me, other))
    push(other, {'type': 'friendship', 'user': me})
    return True


@api('friend.approve')
def friend_approve(q, port):
    me, other = other_of(q)
    if (other, me) not in asked:
        return False
    asked.discard((other, me))
    friends.update({(me, other), (other, me)})
    touch(me, other)
    return True


@api('friend.reject')
def friend_reject(q, port):
    """Refuses a request, or takes back one's own."""
    me, other = other_of(q)
    if (me, other) not in asked and (other, me) not in asked:
        return False
    asked.difference_update({(me, other), (other, me)})
    return True


@api('friend.notPossible')
def friend_not_possible(q, port):
    me, other = other_of(q)
    dismissed.add((me, other))
    return True


@api('friend.delete')
def friend_delete(q, port):
    me, other = other_of(q)
    if (me, other) not in friends:
        return False
    pair = {(me, other), (other, me)}
    friends.difference_update(pair)
    blocks.difference_update(pair)
    touch(me, other)
    return True


@api('friend.block')
def friend_block(q, port):
    me, other = other_of(q)
    if (me, other) not in friends:
        return False
    blocks.add((me, other))
    touch(me)
    return True


@api('friend.unblock')
def friend_unblock(q, port):
    me, other = other_of(q)
    if (me, other) not in blocks:
        return False
    blocks.discard((me, other))
    touch(me)
    return True


# ---------------------------------------------------------------- Coordinates
def privacy(u):
    return u.setdefault('privacy', {'visible4Friends': 1, 'visible4Groups': 1, 'pickUpMe': 1})


def seen_by(owner, viewer):
    """The owner's fix, if the viewer may see it on the map."""
    pos = positions.get(owner)
    if pos is None or (viewer, owner) not in friends or (owner, viewer) in blocks:
        return None
    return pos if privacy(users[owner])['visible4Friends'] else None


def friends_coords(me, since):
    """Friends' fixes changed after the given server time (all when None); None where one is hidden now."""
    coords, where = {}, {}
    for a, b in sorted(friends):
        if a != me or (since is not None and changed.get(b, 0) <= since):
            continue
        pos = seen_by(b, me)
        if pos is None:
            coords[b] = None
            continue
        c = checkins.get(users[b].get('checkin') or '')
        coords[b] = {'latitude': pos['lat'], 'longitude': pos['lon'], 'accuracy': pos['acc'],
                     'checkInNow': c['place'] if c else '0', 'timeDelta': int(now() - pos['t'])}
        if c:
            where[c['place']] = place_json(places[c['place']])
    return {'friendsCoords': coords, 'placesData': where, 'serverTime': repr(now())}


def since_of(q):
    try:
        return float(q['getCoordsTime']) if q.get('getCoordsTime') else None
    except ValueError:
        return None


@api('geo.setUserCoords')
def set_user_coords(q, port):
    """Keeps the caller's fix; a check-in ends once the caller is out of the place's reach."""
    u = user_of(q)
    lat, lon, acc = number(q, 'latitude'), number(q, 'longitude'), number(q, 'accuracy')
    positions[u['id']] = {'lat': lat, 'lon': lon, 'acc': acc, 't': now()}
    touch(u['id'])
    result = {'setCoordsResult': True}
    c = checkins.get(u.get('checkin') or '')
    if c and distance(lat, lon, places[c['place']]['lat'], places[c['place']]['lon']) > acc + REACH:
        check_out(u)
        result['uncheckin'] = True
    if q.get('includeFriendsCoords') == '1':
        result['friendsCoords'] = friends_coords(u['id'], since_of(q))
    return result


@api('geo.getFriendsCoords')
def get_friends_coords(q, port):
    return friends_coords(user_of(q)['id'], since_of(q))


@api('user.searchAround')
def search_around(q, port):
    """Strangers near a point that let strangers find them and are online, nearest first, with their fix."""
    me = user_of(q)['id']
    lat, lon, radius = number(q, 'latitude'), number(q, 'longitude'), number(q, 'radius')
    found = []
    for uid, pos in positions.items():
        d = distance(lat, lon, pos['lat'], pos['lon'])
        if (uid != me and (me, uid) not in friends and d <= radius and now() - pos['t'] <= OFFLINE
                and privacy(users[uid])['pickUpMe']):
            found.append((d, uid))
    return {uid: dict(user_json(users[uid]), _distance=d, latitude=positions[uid]['lat'], longitude=positions[uid]['lon'])
            for d, uid in sorted(found)}


# ---------------------------------------------------------------- Places and check-ins
REACH = 1024  # metres beyond the fix's accuracy within which a user may check in at a place


def place_json(p):
    """A place as lists and the map read it."""
    data = {'id': p['id'], 'name': p['name'], 'jabberConference': 'p%s@conference.%s' % (p['id'], XMPP_DOMAIN),
            'latitude': p['lat'], 'longitude': p['lon'], 'category': p.get('category') or '0'}
    if p.get('address'):
        data['address'] = p['address']
    return data


def check_out(u):
    """Ends the user's current check-in."""
    c = checkins.get(u.get('checkin') or '')
    if c:
        c['exit'] = now()
    u['checkin'] = None
    touch(u['id'])



@api('place.add')
def place_add(q, port):
    u = user_of(q)
    name = (q.get('name') or '').strip()
    if not name:
        raise ApiError(13, 'Name is empty')
    if q.get('category') and q['category'] not in categories:
        raise ApiError(14, 'Unknown category')
    pid = str(len(places) + 1)
    places[pid] = {'id': pid, 'name': name, 'lat': number(q, 'latitude'), 'lon': number(q, 'longitude'),
                   'address': q.get('address') or '', 'category': q.get('category'), 'author': u['id']}
    return {'placeId': int(pid)}


@api('user.checkIn')
def check_in(q, port):
    """Checks the caller in at a place within reach of their last fix; the former check-in ends."""
    u = user_of(q)
    p = places.get(q.get('placeId') or '')
    pos = positions.get(u['id'])
    if p is None:
        raise ApiError(15, 'Unknown place')
    if pos is None or distance(pos['lat'], pos['lon'], p['lat'], p['lon']) > pos['acc'] + REACH:
        raise ApiError(16, 'Too far from the place')
    check_out(u)
    cid = '%08d' % (len(checkins) + 1)  # fixed width: the app orders check-ins by their id string
    checkins[cid] = {'id': cid, 'user': u['id'], 'place': p['id'], 't': now(), 'exit': None}
    u['checkin'] = cid
    touch(u['id'])
    return {'checkIn': True}


def sign_in(q, port):
    """The end of the sign-in flow: finds or creates the user of a social account."""
    app, account = q.get('app') or '', (q.get('account') or '').strip()
    if not account:
        raise ApiError(10, 'Account is empty')
    uid = identities.get((app, account)) or q.get('bind')
    if uid is None:
        uid = str(len(users) + 1)
        users[uid] = {'id': uid, 'login': '', 'firstName': account, 'lastName': '', 'sex': 'undefined',
                      'phone': '', 'email': '', 'photo': '', 'birthDay': '', 'jabberLogin': '%s@%s' % (uid, XMPP_DOMAIN),
                      'jabberPassword': secrets.token_hex(8), 'token': secrets.token_hex(16)}
    identities[(app, account)] = uid
    u = users[uid]
    tokens[u['token']] = uid
    if q.get('device'):
        devices[q['device']] = uid
    # One token a user and social application: a new sign-in replaces it.
    tid = next((i for i, t in app_tokens.items() if t['user'] == uid and t['app'] == app), str(len(app_tokens) + 1))
    app_tokens[tid] = {'app': app, 'token': secrets.token_hex(12), 'user': uid, 'live': True, 'account': account}
    mine = {t['app']: {'id': i, 'token': t['token']} for i, t in app_tokens.items() if t['user'] == uid and t['live']}
    data = dict(user_data(u), token=u['token'], jabberPassword=u['jabberPassword'])
    return {'appTokens': mine, 'action': 'auth' if u['login'] else 'register', 'userData': data}


def wall_get(q):
    t = next((t for t in app_tokens.values() if t['token'] == q.get('access_token') and t['live']), None)
    if t is None:
        return {'error': {'error_code': 5, 'error_msg': 'User authorization failed: invalid access_token'}}
    return {'response': [p for p in wall if p['user'] == t['user']]}


def wall_post(q):
    t = next((t for t in app_tokens.values() if t['token'] == q.get('access_token') and t['app'] == 'vkstandalone'), None)
    if t is None or not t['live']:
        return {'error': {'error_code': 5, 'error_msg': 'User authorization failed: invalid access_token'}}
    wall.append({'user': t['user'], 'message': q.get('message'), 'attachments': q.get('attachments'),
                 'lat': q.get('lat'), 'long': q.get('long')})
    return {'response': {'post_id': len(wall)}}


class Handler(BaseHTTPRequestHandler):
    def query(self):
        # A parameter sent as a bare name has no value: it reads as None.
        url = urlsplit(self.path)
        q = {}
        for part in url.query.split('&') if url.query else []:
            k, eq, v = part.partition('=')
            q[unquote_plus(k)] = unquote_plus(v) if eq else None
        return url.path, q

    def send(self, code, body, ctype='application/json; charset=utf-8'):
        data = body if isinstance(body, bytes) else body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def upload(self):
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length)
        if not self.headers.get('Content-Type', '').startswith('multipart/form-data'):
            return None
        msg = BytesParser(policy=HTTP).parsebytes(b'Content-Type: ' + self.headers['Content-Type'].encode() + b'\r\n\r\n' + body)
        for part in msg.iter_parts():
            if part.get_param('name', header='content-disposition') == 'file':
                return part.get_filename() or '', part.get_payload(decode=True)
        return None

    def do_POST(self):
        self.do_GET(post=True)

    def do_GET(self, post=False):
        path, q = self.query()
        port = self.server.server_address[1]
        with lock:
            if path.rstrip('/') == '/api':
                method = METHODS.get(q.get('method'))
                try:
                    if method is None:
                        raise ApiError(1, 'Unknown method')
                    result = method(q, port, self.upload()) if method is upload_file else method(q, port)
                    self.send(200, json.dumps({'error': 0, 'errorText': '', 'result': result}))
                except ApiError as e:
                    self.send(200, json.dumps({'error': e.code, 'errorText': e.text, 'result': None}))
            elif path == '/signin':
                fields = ''.join('<input type="hidden" name="%s" value="%s">' % (k, html.escape(v or ''))
                                 for k, v in q.items() if k in ('app', 'device', 'bind'))
                self.send(200, '<html><body><form action="/auth/complete">%s<input name="account">'
                               '<button>Sign in</button></form></body></html>' % fields, 'text/html; charset=utf-8')
            elif path == '/auth/complete':
                try:
                    answer = {'error': 0, 'errorText': '', 'result': sign_in(q, port)}
                except ApiError as e:
                    answer = {'error': e.code, 'errorText': e.text}
                self.send(200, '<html><body>%s</body></html>' % json.dumps(answer), 'text/html; charset=utf-8')
            elif path.startswith('/secure/'):
                parts = path.split('/', 5)  # '', secure, md5, type, WxH, file path
                ok = len(parts) == 6 and parts[5] in files and hashlib.md5(
                    ('%s/%s/%s%s' % (parts[3], parts[4], parts[5], resize_key)).encode()).hexdigest() == parts[2]
                self.send(200, files[parts[5]], 'image/' + parts[5].rsplit('.', 1)[-1]) if ok else self.send(404, '')
            elif path == '/clock':
                skew[0] += float(q.get('add') or 0)
                self.send(200, repr(now()), 'text/plain')
            elif path == '/vk/method/wall.post':
                self.send(200, json.dumps(wall_post(q)))
            elif path == '/vk/method/wall.get':
                self.send(200, json.dumps(wall_get(q)))
            else:
                self.send(404, '')

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print('api port=%d' % server.server_address[1], flush=True)
    if stat.S_ISFIFO(os.fstat(0).st_mode):
        # Started through a pipe (the tests): the server ends with the process that holds it, killed or not.
        threading.Thread(target=lambda: (sys.stdin.buffer.read(), os._exit(0)), daemon=True).start()
    server.serve_forever()
