#!/usr/bin/env python3
"""Stand-in for the app's own server and for VK's wall.post, which can't be had here.

A small working replacement written from the client's calls: GET /api/?version&language&method=...
answers the JSON envelope {error, errorText, result}; /signin and /auth are a plain sign-in page of
its own (social sign-in is not rebuilt), which also makes a new user's account on the XMPP server
(prosody, started by start.sh with its prosodyctl command in $PROSODYCTL); /secure/... serves
uploaded images to signed URLs; /vk/method/wall.post records wall posts, which wall.get reads back;
/gcm?device=ID hands a device the pushes owed to its GCM registration id (GCM is not rebuilt).
All state is kept in memory and every answer is computed from the requests. For tests,
/clock?add=SECONDS moves the server's clock on, so that what it holds ages; it answers the new time.
Usage: server.py [PORT] (0 picks a free port); prints "api port=N".
"""
import hashlib, html, itertools, json, math, os, secrets, shlex, stat, subprocess, sys, threading, time, uuid
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, unquote_plus, urlsplit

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
since = {}       # (a, b) -> server time a and b became friends, both ways (their news)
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
    """Owes a push to each device the user is signed in on: GCM data (strings), with the names of
    the sender and the place that the app shows."""
    data = {k: str(v) for k, v in data.items()}
    if data.get('user') in users:
        data['name'] = ('%s %s' % (users[data['user']]['firstName'], users[data['user']]['lastName'])).strip()
    if data.get('place') in places:
        data['placeName'] = places[data['place']]['name']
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
            'offlineUserTimeout': OFFLINE, 'ratingDivider': 10, 'badgeCount': len(BADGES),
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
    me = user_of(q)['id']
    u = profile_of(q)
    mine = sorted((b for a, b in friends if a == u['id']), key=int)
    seen = [c for c in checkins.values() if c['user'] == u['id'] and may_see(me, c)]
    pics = photos_of(me, u['id'])
    full = {'userData': dict(rated(u), checkInCount=len(seen), photoCount=len(pics)), 'socialNetworkAccounts': accounts(u['id']),
            'userList': {'friends': {'approve': {f: user_json(users[f]) for f in mine}}}, 'leaders': leaders(u['id']),
            'loadedPhoto': {ph['id']: photo_json(ph, i) for i, ph in enumerate(pics[:PAGE])}, 'userBadges': u.get('badges', {})}
    c = last_check_in(me, u['id'])
    if c:
        full['userLastCheckIn'] = {'checkIn': checkin_json(c), 'placesData': {c['place']: place_json(places[c['place']])}}
    return full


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
    push(u['id'], {'type': 'tokenExpired'})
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
    since[(me, other)] = since[(other, me)] = now()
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


def rated(u):
    """A user with their score, which the app reads as averageRating."""
    return dict(user_json(u), averageRating=u.get('score', 0))


def leaders(uid):
    """The user and their friends, best score first (ties by id), each with their place in that order."""
    ranked = sorted({uid} | {b for a, b in friends if a == uid}, key=lambda i: (-users[i].get('score', 0), int(i)))
    return {i: dict(rated(users[i]), position=n + 1) for n, i in enumerate(ranked)}


@api('friend.leaders')
def friend_leaders(q, port):
    return leaders(profile_of(q)['id'])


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
PAGE = 20  # places, reviews, photos, visitors and check-ins a page
RADIUS = 10240  # metres around the given point that place.search looks in when no radius is sent
MAYOR_DAYS = 60  # the mayor of a place is who checked in there most often in these last days
reviews = {}   # review id -> {'id', 'user', 'place', 'text', 'rating' (1..5), 'photo' (photo id or None), 't'}: place feedback
photos = {}    # photo id -> {'id', 'user', 'place', 'file', 'comment', 't'}: photos of places, those of reviews too
photo_ids = itertools.count(1)  # ids of new photos: the id of a deleted photo is not given again
remarks = {}   # check-in comment id -> {'id', 'checkin', 'user', 'text', 't'}; ids are fixed width, the app orders them as strings
invites = {}   # invite id -> {'id', 'from', 'to', 'place', 't', 'state'}; state is 'send', then 'approved' or 'declined'
# Badges a check-in can earn: id -> (name, text, image path, VK photo id, rule on the user id after the check-in).
BADGES = {'1': ('Newcomer', 'Checked in for the first time', 'badge/newcomer.png', 'photo0_1',
                lambda uid: any(c['user'] == uid for c in checkins.values())),
          '2': ('Explorer', 'Checked in at three different places', 'badge/explorer.png', 'photo0_2',
                lambda uid: len({c['place'] for c in checkins.values() if c['user'] == uid}) >= 3),
          '3': ('Mayor', 'Became the mayor of a place', 'badge/mayor.png', 'photo0_3',
                lambda uid: any(p.get('mayor') == uid for p in places.values()))}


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


def place_of(q):
    p = places.get(q.get('placeId') or '')
    if p is None:
        raise ApiError(15, 'Unknown place')
    return p


def count(q, name, default):
    try:
        return int(q[name]) if q.get(name) else default
    except ValueError:
        raise ApiError(2, 'Bad %s' % name)


def here(pid):
    """Ids of the users checked in at the place now, in the order they came."""
    return [c['user'] for c in checkins.values() if c['place'] == pid and c['exit'] is None]


def visitors(pid):
    """(user id, last time) of everyone who was at the place: those there now first, then the latest."""
    now_here = here(pid)
    last = {}
    for c in checkins.values():
        if c['place'] == pid and c['user'] not in now_here:
            last[c['user']] = max(last.get(c['user'], 0), c['exit'])
    was = sorted(last.items(), key=lambda e: -e[1])
    return [(uid, next(c['t'] for c in checkins.values() if c['user'] == uid and c['exit'] is None)) for uid in now_here] + was


def listed(uids_times, offset=0):
    return {uid: dict(user_json(users[uid]), __order=offset + i, __time=stamp(t)) for i, (uid, t) in enumerate(uids_times)}


def elect(pid):
    """The place's mayor: who checked in there most often lately; the present mayor keeps a tie."""
    counts = {}
    for c in checkins.values():
        if c['place'] == pid and c['t'] >= now() - MAYOR_DAYS * 86400:
            counts[c['user']] = counts.get(c['user'], 0) + 1
    mayor = places[pid].get('mayor')
    best = max(counts, key=lambda uid: (counts[uid], uid == mayor)) if counts else None
    places[pid]['mayor'] = best
    return best


def photo_json(ph, order=0):
    return {'id': ph['id'], 'file': ph['file'], 'comment': ph['comment'], 'ts': stamp(ph['t']),
            'user': user_json(users[ph['user']]), '__order': order,
            'commentCount': sum(1 for c in photo_comments.values() if c['photo'] == ph['id'])}


def review_json(r, order=0):
    data = {'commentId': r['id'], 'value': r['text'], 'user': user_json(users[r['user']]), 'ts': stamp(r['t']),
            'rating': r['rating'], '__order': order}
    if r['photo']:
        data['photo'] = {r['photo']: photo_json(photos[r['photo']])}
    return data


def newest(table, pid):
    return sorted((e for e in table.values() if e['place'] == pid), key=lambda e: -int(e['id']))


def badge_json(bid):
    name, text, image, vk, rule = BADGES[bid]
    return {'name': name, 'text': text, 'image': image, 'vkPhoto': vk}


def checkin_json(c):
    """A check-in in the app's forms A and B (with the user's id)."""
    data = {'id': c['id'], 'place': c['place'], 'user': c['user'], 'ts': stamp(c['t']),
            'commentCount': sum(1 for r in remarks.values() if r['checkin'] == c['id'])}
    if c['exit'] is not None:
        data['tsExit'] = stamp(c['exit'])
    if c.get('mayor'):
        data['becomeMayor'] = True
    if c.get('badges'):
        data['badges'] = {bid: badge_json(bid) for bid in c['badges']}
    return data


def may_see(viewer, c):
    """Check-ins are seen by their user and the user's friends."""
    return c['user'] == viewer or (viewer, c['user']) in friends


def last_check_in(viewer, uid):
    """The user's latest check-in, if the viewer may see it."""
    mine = [c for c in checkins.values() if c['user'] == uid and may_see(viewer, c)]
    return max(mine, key=lambda c: c['id']) if mine else None


def checkin_of(q):
    me = user_of(q)['id']
    c = checkins.get(q.get('checkInId') or '')
    if c is None or not may_see(me, c):
        raise ApiError(17, 'Unknown check-in')
    return me, c


@api('place.search')
def place_search(q, port):
    """Places within the radius of a point, by name or address and category, nearest first, a page from offset."""
    user_of(q)
    lat, lon = number(q, 'latitude'), number(q, 'longitude')
    radius = number(q, 'radius') if q.get('radius') else RADIUS
    text, category = (q.get('query') or '').strip().lower(), q.get('category')
    found = []
    for p in places.values():
        d = distance(lat, lon, p['lat'], p['lon'])
        kind = p.get('category')
        while kind and kind != category and kind in categories:
            kind = categories[kind][0]
        if d <= radius and (not text or text in (p['name'] + ' ' + p['address']).lower()) and (not category or kind == category):
            found.append((d, int(p['id']), p))
    offset = count(q, 'offset', 0)
    page = sorted(found)[offset:offset + count(q, 'limit', PAGE)]
    return {p['id']: dict(place_json(p), _distance=round(d), __order=offset + i) for i, (d, _, p) in enumerate(page)}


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


@api('place.setAddress')
def place_set_address(q, port):
    user_of(q)
    p, address = place_of(q), (q.get('address') or '').strip()
    if not address:
        return False
    p['address'] = address
    return True


@api('place.getFullPlaceData')
def get_full_place_data(q, port):
    """The place with its rating, latest photos and reviews, who is here, who was here and its mayor."""
    user_of(q)
    p = place_of(q)
    mayor, rated = elect(p['id']), newest(reviews, p['id'])
    people = visitors(p['id'])
    now_here = len(here(p['id']))
    data = dict(place_json(p), photoCount=len(newest(photos, p['id'])), commentsCount=len(rated), pointsCount=len(rated),
                photoList={ph['id']: photo_json(ph, i) for i, ph in enumerate(newest(photos, p['id'])[:PAGE])},
                commentList={r['id']: review_json(r, i) for i, r in enumerate(rated[:PAGE])},
                whoIsHere=listed(people[:now_here]),
                whoWasHere={'count': len(people) - now_here, 'usersData': listed(people[now_here:now_here + PAGE])},
                mayor=mayor or '0')
    if rated:
        data['avgPoint'] = sum(r['rating'] for r in rated) / float(len(rated))
    if mayor:
        data['mayorData'] = user_json(users[mayor])
    return {p['id']: data}


@api('place.getVisitors')
def get_visitors(q, port):
    """Who is at the place now, then who was, a page from offset (no user token is sent)."""
    p, offset = place_of(q), count(q, 'offset', 0)
    return {'usersData': listed(visitors(p['id'])[offset:offset + PAGE], offset)}


@api('place.addComment')
def place_add_comment(q, port):
    """A review: a rating of 1 to 5, its text and, optionally, an uploaded photo that joins the place's photos."""
    u, p = user_of(q), place_of(q)
    rating = count(q, 'rating', 0)
    if not 1 <= rating <= 5:
        raise ApiError(18, 'Bad rating')
    pid = add_photo(u, p, q.get('file'), '') if q.get('file') else None
    rid = str(len(reviews) + 1)
    reviews[rid] = {'id': rid, 'user': u['id'], 'place': p['id'], 'text': q.get('comment') or '', 'rating': rating,
                    'photo': pid, 't': now()}
    return True


@api('place.getComments')
def place_get_comments(q, port):
    user_of(q)
    offset = count(q, 'offset', 0)
    return {r['id']: review_json(r, offset + i) for i, r in enumerate(newest(reviews, place_of(q)['id'])[offset:offset + PAGE])}


def add_photo(u, p, name, comment):
    """Makes a photo of the place from an uploaded file, given by its name."""
    path = next((f for f in files if f.startswith('photo/') and f.split('/')[-1] == name), None)
    if path is None:
        raise ApiError(7, 'Unknown photo')
    pid = str(next(photo_ids))
    photos[pid] = {'id': pid, 'user': u['id'], 'place': p['id'], 'file': path, 'comment': comment, 't': now()}
    return pid


@api('place.addPhoto')
def place_add_photo(q, port):
    add_photo(user_of(q), place_of(q), q.get('file'), (q.get('comment') or '').strip())
    return True


@api('place.getPhotos')
def place_get_photos(q, port):
    user_of(q)
    offset = count(q, 'offset', 0)
    return {'photos': {ph['id']: photo_json(ph, offset + i) for i, ph in enumerate(newest(photos, place_of(q)['id'])[offset:offset + PAGE])}}


@api('user.checkIn')
def check_in(q, port):
    """Checks the caller in at a place within reach of their last fix; the former check-in ends. Answers
    the score lines, the badges earned, whether the caller became the mayor, and messages."""
    u = user_of(q)
    p = place_of(q)
    pos = positions.get(u['id'])
    if pos is None or distance(pos['lat'], pos['lon'], p['lat'], p['lon']) > pos['acc'] + REACH:
        raise ApiError(16, 'Too far from the place')
    new_place = all(c['place'] != p['id'] for c in checkins.values() if c['user'] == u['id'])
    mayor = elect(p['id'])
    check_out(u)
    cid = '%08d' % (len(checkins) + 1)  # fixed width: the app orders check-ins by their id string
    c = checkins[cid] = {'id': cid, 'user': u['id'], 'place': p['id'], 't': now(), 'exit': None, 'badges': []}
    u['checkin'] = cid
    touch(u['id'])
    c['mayor'] = elect(p['id']) == u['id'] != mayor
    mates = ['@' + users[o]['login'] for o in here(p['id']) if (u['id'], o) in friends]
    lines = [(1, 'Check-in at %s' % p['name'])] + [(2, 'First visit')] * new_place
    lines += [(len(mates), 'Friends here')] * bool(mates) + [(5, 'Mayor of %s' % p['name'])] * c['mayor']
    u['score'] = u.get('score', 0) + sum(n for n, text in lines)
    earned = u.setdefault('badges', {})
    for bid in sorted(BADGES):
        if bid not in earned and BADGES[bid][4](u['id']):
            earned[bid] = badge_json(bid)
            c['badges'].append(bid)
    messages = ['You are the mayor of %s now!' % p['name']] * c['mayor'] + ['Here now: ' + ', '.join(mates)] * bool(mates)
    return {'checkIn': True, 'ratingResult': {
        'becomeMayor': c['mayor'], 'positions': {str(i): {'scores': n, 'text': t} for i, (n, t) in enumerate(lines)},
        'badges': {bid: earned[bid] for bid in c['badges']}, 'messages': {str(i): m for i, m in enumerate(messages)}}}


@api('user.checkInNow')
def check_in_now(q, port):
    me = user_of(q)['id']
    u = users.get(q.get('userId') or '')
    c = checkins.get((u or {}).get('checkin') or '')
    if c is None or not may_see(me, c):
        return None
    return {'checkIn': checkin_json(c), 'placesData': {c['place']: place_json(places[c['place']])}}


@api('user.getUserCheckIn')
def get_user_check_in(q, port):
    """The user's check-ins, newest first, a page from offset; seen by the user and their friends."""
    me = user_of(q)['id']
    offset = count(q, 'offset', 0)
    mine = sorted((c for c in checkins.values() if c['user'] == q.get('userId') and may_see(me, c)), key=lambda c: c['id'], reverse=True)
    page = mine[offset:offset + count(q, 'limit', PAGE)]
    return {'checkins': {c['id']: checkin_json(c) for c in page}, 'placesData': {c['place']: place_json(places[c['place']]) for c in page}}


@api('place.getCheckIn')
def get_check_in(q, port):
    me, c = checkin_of(q)
    return {'usersData': {c['user']: user_json(users[c['user']])}, 'placesData': {c['place']: place_json(places[c['place']])},
            'checkins': checkin_json(c)}


@api('user.addCheckInComment')
def add_check_in_comment(q, port):
    me, c = checkin_of(q)
    text = (q.get('comment') or '').strip()
    if not text:
        raise ApiError(19, 'Comment is empty')
    rid = '%08d' % (len(remarks) + 1)
    remarks[rid] = {'id': rid, 'checkin': c['id'], 'user': me, 'text': text, 't': now()}
    if c['user'] != me:
        push(c['user'], {'type': 'checkInComment', 'user': me, 'checkIn': c['id'], 'message': text})
    return rid


@api('user.getCheckInComments')
def get_check_in_comments(q, port):
    me, c = checkin_of(q)
    mine = sorted((r for r in remarks.values() if r['checkin'] == c['id']), key=lambda r: r['id'])
    return {'usersData': {r['user']: user_json(users[r['user']]) for r in mine},
            'commentsData': {r['id']: {'commentId': r['id'], 'ts': stamp(r['t']), 'value': r['text'], 'user': r['user'], '__order': i}
                             for i, r in enumerate(mine)}}


@api('socialNetwork.shareCheckIn')
def share_check_in(q, port):
    """Shares the caller's present check-in at the place to their social networks (kept on the check-in)."""
    u, p = user_of(q), place_of(q)
    c = checkins.get(u.get('checkin') or '')
    if c is None or c['place'] != p['id']:
        return False
    c['shared'] = True
    return True


@api('place.sendInvite')
def send_invite(q, port):
    """Invites friends to a place; an invitation already waiting is not sent twice."""
    me, p = user_of(q)['id'], place_of(q)
    sent = False
    for uid in ids(q.get('userId')):
        if (me, uid) in friends:
            if not any(i['from'] == me and i['to'] == uid and i['place'] == p['id'] and i['state'] == 'send' for i in invites.values()):
                iid = str(len(invites) + 1)
                invites[iid] = {'id': iid, 'from': me, 'to': uid, 'place': p['id'], 't': now(), 'state': 'send'}
                push(uid, {'type': 'invite', 'user': me, 'place': p['id']})
            sent = True
    return sent


@api('place.getInvites')
def get_invites(q, port):
    me = user_of(q)['id']
    mine = [i for i in invites.values() if i['to'] == me and i['state'] in ids(q.get('states'))]
    return {'usersData': {i['from']: user_json(users[i['from']]) for i in mine},
            'placesData': {i['place']: place_json(places[i['place']]) for i in mine},
            'invitesData': {i['id']: {'id': i['id'], 'ts': stamp(i['t']), 'userIdFrom': i['from'], 'place': i['place']} for i in mine}}


def answer_invite(q, state):
    me = user_of(q)['id']
    i = invites.get(q.get('id') or '')
    if i is None or i['to'] != me or i['state'] != 'send':
        return False
    i['state'] = state
    return True


@api('place.approveInvite')
def approve_invite(q, port):
    return answer_invite(q, 'approved')


@api('place.declineInvite')
def decline_invite(q, port):
    return answer_invite(q, 'declined')


# ---------------------------------------------------------------- Chat
chats = {}  # chat id -> {'id', 'user', 'jid', 'state'}: each user's chats with a user or a place room; state active|history|deleted


@api('chat.add')
def chat_add(q, port):
    """The caller's chat with a user's or a place's JID, made or made active again."""
    me = user_of(q)['id']
    jid = q.get('jabberId') or ''
    if jid not in [u['jabberLogin'] for u in users.values()] + [place_json(p)['jabberConference'] for p in places.values()]:
        raise ApiError(20, 'Unknown JID')
    # A deleted chat is gone: adding it again starts a new one.
    c = next((c for c in chats.values() if c['user'] == me and c['jid'] == jid and c['state'] != 'deleted'), None)
    if c is None:
        cid = str(len(chats) + 1)
        c = chats[cid] = {'id': cid, 'user': me, 'jid': jid}
    c['state'] = 'active'
    return {'result': True, 'id': c['id']}


@api('chat.setStatus')
def chat_set_status(q, port):
    me = user_of(q)['id']
    c = chats.get(q.get('chatId') or '')
    if c is None or c['user'] != me or q.get('state') not in ('active', 'history', 'deleted'):
        return False
    c['state'] = q['state']
    return True


@api('chat.groupOfflineMessage')
def group_offline_message(q, port):
    """A place room's message for the checked-in users who are not in the room: owed to their devices."""
    me = user_of(q)['id']
    p = places.get(q.get('placeId') or '')
    if p is None:
        raise ApiError(15, 'Unknown place')
    for uid in ids(q.get('userId')):
        if uid in users and uid != me:
            push(uid, {'type': 'groupMessage', 'user': me, 'place': p['id'], 'message': q.get('message') or ''})
    return True


@api('user.userByJabberLogin')
def user_by_jabber_login(q, port):
    """The users with these XMPP logins (node@domain), as chat partners are named."""
    user_of(q)
    logins = set(ids(q.get('login')))
    return {u['id']: user_json(u) for u in users.values() if u['jabberLogin'] in logins}


@api('place.placeByJabberLogin')
def place_by_jabber_login(q, port):
    """The places of these rooms (their jabberConference), with their mayors, as place chats are named."""
    user_of(q)
    rooms = set(ids(q.get('login')))
    return {p['id']: dict(place_json(p), mayor=elect(p['id']) or '0') for p in places.values()
            if place_json(p)['jabberConference'] in rooms}


@api('place.checkInNow')
def place_check_in_now(q, port):
    """Who is checked in at the place now, as its room's header lists them."""
    user_of(q)
    return {uid: user_json(users[uid]) for uid in here(place_of(q)['id'])}


# ---------------------------------------------------------------- People and profiles
PAGES = {'vk': 'https://vk.com/%s', 'ok': 'https://ok.ru/%s', 'fb': 'https://www.facebook.com/%s',
         'twi': 'https://twitter.com/%s', 'mw': 'https://my.mail.ru/%s'}


def profile_of(q):
    """The user named by userId; the caller must be signed in."""
    user_of(q)
    u = users.get(q.get('userId') or '')
    if u is None:
        raise ApiError(11, 'Unknown user')
    return u


def accounts(uid):
    """The user's social accounts by network, with their page and whether the app's token still works."""
    sn = {'vkstandalone': 'vk', 'ok': 'ok', 'fb': 'fb', 'twi': 'twi', 'mw': 'mw'}
    return {sn[t['app']]: {'login': t['account'], 'userPage': PAGES[sn[t['app']]] % quote(t['account']),
                           'liveToken': 1 if t['live'] else 0}
            for t in app_tokens.values() if t['user'] == uid}


@api('user.listSocialNetworkAccounts')
def list_social_network_accounts(q, port):
    return accounts(profile_of(q)['id'])


@api('user.find')
def find(q, port):
    """Registered users other than the caller whose login or name holds the query."""
    me, text = user_of(q)['id'], (q.get('query') or '').strip().lower()
    found = [u for u in users.values() if u['id'] != me and u['login'] and text and
             any(text in u[k].lower() for k in ('login', 'firstName', 'lastName'))]
    return {u['id']: user_json(u) for u in sorted(found, key=lambda u: u['login'].lower())}


@api('user.getPrivacy')
def get_privacy(q, port):
    return privacy(user_of(q))


@api('user.setPrivacy')
def set_privacy(q, port):
    """Each flag is 1 or 0; friends' maps learn of the change at their next poll."""
    u = user_of(q)
    flags = {k: q.get(k) for k in privacy(u)}
    if any(v not in ('0', '1') for v in flags.values()):
        raise ApiError(17, 'Bad privacy flag')
    u['privacy'] = {k: int(v) for k, v in flags.items()}
    touch(u['id'])
    return True


def photos_of(viewer, uid):
    """The user's photos, newest first, seen by the user and their friends only."""
    if viewer != uid and (viewer, uid) not in friends:
        return []
    return sorted((ph for ph in photos.values() if ph['user'] == uid), key=lambda ph: -int(ph['id']))


@api('user.getUserPhoto')
def get_user_photo(q, port):
    me, u = user_of(q)['id'], profile_of(q)
    offset = count(q, 'offset', 0)
    return {'photos': {ph['id']: photo_json(ph, offset + i) for i, ph in enumerate(photos_of(me, u['id'])[offset:offset + PAGE])}}


@api('friend.getNews')
def get_news(q, port):
    """What the caller's friends did, newest first, a page at a time: their check-ins, their comments on
    check-ins the caller sees, reviews, photos and new friends. A next page starts at lastDate, the time
    of the oldest item the app holds: items of that very second come again, and the app drops those."""
    me = user_of(q)['id']
    mine = {b for a, b in friends if a == me}
    items = [(c['t'], 'c' + c['id'], {'type': 'checkIn', 'user': c['user'], 'checkInId': c['id']})
             for c in checkins.values() if c['user'] in mine]
    items += [(r['t'], 'k' + r['id'], {'type': 'addCheckInComment', 'user': r['user'], 'checkInId': r['checkin'], 'commentId': r['id']})
              for r in remarks.values() if r['user'] in mine and may_see(me, checkins[r['checkin']])]
    items += [(r['t'], 'r' + r['id'], {'type': 'addPlaceComment', 'user': r['user'], 'commentId': r['id'], 'placeId': r['place']})
              for r in reviews.values() if r['user'] in mine]
    items += [(ph['t'], 'p' + ph['id'], {'type': 'addPlacePhoto', 'user': ph['user'], 'photoId': ph['id'], 'placeId': ph['place']})
              for ph in photos.values() if ph['user'] in mine]
    items += [(t, 'f%s-%s' % pair, {'type': 'addFriend', 'user': pair[0], 'userId': pair[1]})
              for pair, t in since.items() if pair[0] in mine and pair[1] != me and pair in friends]
    last = q.get('lastDate')
    page = sorted((i for i in items if not last or stamp(i[0]) <= last), key=lambda i: (-i[0], i[1]))[:PAGE]
    data = {k: {} for k in ('news', 'usersData', 'placesData', 'checkInsData', 'checkinCommentsData', 'commentsData', 'photosData')}

    def user(uid):
        data['usersData'][uid] = user_json(users[uid])

    def place(pid):
        data['placesData'][pid] = place_json(places[pid])

    for t, nid, n in page:
        data['news'][nid] = dict(n, ts=stamp(t))
        user(n['user'])
        if 'checkInId' in n:
            c = checkins[n['checkInId']]
            data['checkInsData'][c['id']] = checkin_json(c)
            user(c['user'])
            place(c['place'])
        if n['type'] == 'addCheckInComment':
            r = remarks[n['commentId']]
            data['checkinCommentsData'][r['id']] = {'commentId': r['id'], 'ts': stamp(r['t']), 'value': r['text'], 'user': r['user']}
        if n['type'] == 'addPlaceComment':
            data['commentsData'][n['commentId']] = review_json(reviews[n['commentId']])
        if n['type'] == 'addPlacePhoto':
            data['photosData'][n['photoId']] = photo_json(photos[n['photoId']])
        if 'placeId' in n:
            place(n['placeId'])
        if 'userId' in n:
            user(n['userId'])
    return data


# ---------------------------------------------------------------- Settings, photos, invitations and pushes
photo_comments = {}  # photo comment id -> {'id', 'photo', 'user', 'text', 't'}; ids are fixed width, in the order written
invitations = []     # invitations to the app: {'from', 'to' (a social network's code or an e-mail address), 't'}
NETWORKS = {'vk': 'vkstandalone', 'ok': 'ok', 'fb': 'fb', 'twi': 'twi', 'mw': 'mw'}  # network code -> its social application


def photo_of(q):
    """The photo named by photoId; place photos are public, so any signed-in user reaches them."""
    user_of(q)
    ph = photos.get(q.get('photoId') or '')
    if ph is None:
        raise ApiError(21, 'Unknown photo')
    return ph


@api('photo.getComments')
def photo_get_comments(q, port):
    ph = photo_of(q)
    mine = sorted((c for c in photo_comments.values() if c['photo'] == ph['id']), key=lambda c: c['id'])[:count(q, 'limit', PAGE)]
    return {c['id']: {'ts': stamp(c['t']), 'comment': c['text'], 'user': user_json(users[c['user']]), '__order': i}
            for i, c in enumerate(mine)}


@api('photo.addComment')
def photo_add_comment(q, port):
    me, ph = user_of(q)['id'], photo_of(q)
    text = (q.get('comment') or '').strip()
    if not text:
        return False
    cid = '%08d' % (len(photo_comments) + 1)
    photo_comments[cid] = {'id': cid, 'photo': ph['id'], 'user': me, 'text': text, 't': now()}
    return True


@api('photo.delete')
def photo_delete(q, port):
    """Only the photo's owner deletes it; a review that showed it keeps its text."""
    me, ph = user_of(q)['id'], photo_of(q)
    if ph['user'] != me:
        return False
    del photos[ph['id']]
    for r in reviews.values():
        if r['photo'] == ph['id']:
            r['photo'] = None
    return True


@api('socialNetwork.invite')
def social_network_invite(q, port):
    """Posts the app's invitation on one of the caller's social networks, which needs the app's live token there."""
    u = user_of(q)
    app = NETWORKS.get(q.get('socialNetwork') or '')
    if not any(t['user'] == u['id'] and t['app'] == app and t['live'] for t in app_tokens.values()):
        return False
    invitations.append({'from': u['id'], 'to': q['socialNetwork'], 't': now()})
    return True


@api('instrument.inviteFriend')
def invite_friend(q, port):
    """Mails the app's invitation to each address of mailList (a POST field); none goes if one is no address."""
    me = user_of(q)['id']
    mails = ids(q.get('mailList'))
    if not mails or any('@' not in m for m in mails):
        return False
    invitations.extend({'from': me, 'to': m, 't': now()} for m in mails)
    return True


def sign_in(q, port):
    """The end of the sign-in flow: finds or creates the user of a social account."""
    app, account = q.get('app') or '', (q.get('account') or '').strip()
    if not account:
        raise ApiError(10, 'Account is empty')
    uid = q.get('bind') or identities.get((app, account))
    if uid is None:
        uid = str(len(users) + 1)
        users[uid] = {'id': uid, 'login': '', 'firstName': account, 'lastName': '', 'sex': 'undefined',
                      'phone': '', 'email': '', 'photo': '', 'birthDay': '', 'jabberLogin': '%s@%s' % (uid, XMPP_DOMAIN),
                      'jabberPassword': secrets.token_hex(8), 'token': secrets.token_hex(16)}
        subprocess.run(shlex.split(os.environ['PROSODYCTL']) + ['register', uid, XMPP_DOMAIN, users[uid]['jabberPassword']],
                       check=True, stdout=subprocess.DEVNULL)
    identities[(app, account)] = uid
    u = users[uid]
    tokens[u['token']] = uid
    if q.get('device'):
        devices[q['device']] = uid
    for t in app_tokens.values():  # an account bound to this user leaves the user it belonged to
        if t['app'] == app and t['account'] == account and t['user'] != uid:
            t['user'] = None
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

    def form(self):
        """The fields of a form POST (instrument.inviteFriend sends mailList so)."""
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        return dict(parse_qsl(body, keep_blank_values=True))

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
                    if post and method is not upload_file:
                        q.update(self.form())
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
            elif path == '/gcm':
                # A device's GCM connection (the test host plays it) takes the pushes owed to its registration id.
                self.send(200, json.dumps(pushes.pop(q.get('device') or '', [])))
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
