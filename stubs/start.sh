#!/usr/bin/env bash
# Starts the stand-in servers of stubs/ on local ports: the XMPP server (Debian's prosody with the
# configuration in stubs/xmpp/, on 127.0.0.1:5222, in a fresh run folder) and the app's own server
# (and VK's wall.post), which makes each new user's XMPP account. Both end when the input closes.
# Usage: stubs/start.sh [PORT]; prints "api port=N" once both listen.
set -e
cd "$(dirname "$0")"
if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
	echo "127.0.0.1:5222 is taken: another XMPP server runs there" >&2
	exit 1
fi
RUN="$(mktemp -d /tmp/renrenix-xmpp.XXXXXX)"
PROSODY=
trap '[ -z "$PROSODY" ] || { kill $PROSODY 2>/dev/null; wait $PROSODY; }; rm -rf "$RUN"' EXIT
trap 'exit 1' INT TERM HUP
AS=()
if [ "$(id -u)" = 0 ]; then
	# prosody does not run as root: it runs as nobody.
	AS=(setpriv --reuid="$(id -u nobody)" --regid="$(id -g nobody)" --clear-groups)
fi
sed -e "s#@DIR@#$RUN#g" xmpp/prosody.cfg.lua.in > "$RUN/prosody.cfg.lua"
cp xmpp/mod_auth_jidlogin.lua "$RUN/"
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=localhost \
	-addext subjectAltName=DNS:localhost,DNS:conference.localhost \
	-keyout "$RUN/key.pem" -out "$RUN/cert.pem" 2>/dev/null
[ ${#AS[@]} = 0 ] || chown -R nobody "$RUN"
"${AS[@]}" prosody --config "$RUN/prosody.cfg.lua" -F >"$RUN/stdout.log" 2>&1 &
PROSODY=$!
until (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; do
	kill -0 $PROSODY 2>/dev/null || { cat "$RUN/stdout.log" "$RUN/prosody.log" >&2; exit 1; }
	sleep 0.05
done
export PROSODYCTL="${AS[*]} prosodyctl --config $RUN/prosody.cfg.lua"
python3 -u server.py "${1:-0}"
