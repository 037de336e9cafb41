#!/bin/bash
# Starts the app's services on this machine: PostgreSQL, the Parse Server, the file server for the lessons'
# audio and images, and the dictionary replacement (stubs/dictionary); then loads the sample lessons.
# Everything runs from a fresh state folder; backend/stop.sh stops it all by PID.
set -e
cd "$(dirname "$0")"
RUN=${BACKEND_RUN:-/tmp/bbcenglish-backend}
PG_BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
PG_PORT=54329
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
[ ! -f "$RUN/pids" ] || ./stop.sh
rm -rf "$RUN" && mkdir -p "$RUN/files" && chmod 755 "$RUN"
install -d -o postgres "$RUN/pg"
su postgres -s /bin/sh -c "$PG_BIN/initdb -D $RUN/pg -A trust -U postgres" > "$RUN/initdb.log"
su postgres -s /bin/sh -c "$PG_BIN/pg_ctl -D $RUN/pg -l $RUN/pg/log -w -o '-p $PG_PORT -k $RUN/pg -c listen_addresses=127.0.0.1' start" > /dev/null
"$PG_BIN/createdb" -h 127.0.0.1 -p $PG_PORT -U postgres bbcenglish

MASTER_KEY=$(head -c 16 /dev/urandom | od -An -tx1 | tr -d ' \n')
export PARSE_APP_ID=YOUR_PARSE_APP_ID PARSE_MASTER_KEY=$MASTER_KEY
export PARSE_URL=http://127.0.0.1:1337/parse/bbcenglish FILES_URL=http://127.0.0.1:8000
(PARSE_SERVER_LOGS_FOLDER="$RUN/logs" exec node node_modules/parse-server/bin/parse-server --appId $PARSE_APP_ID --clientKey YOUR_PARSE_CLIENT_KEY \
  --masterKey "$MASTER_KEY" --databaseURI postgres://postgres@127.0.0.1:$PG_PORT/bbcenglish \
  --mountPath /parse/bbcenglish --port 1337 --host 127.0.0.1 --serverURL $PARSE_URL \
  --allowClientClassCreation true > "$RUN/parse.log" 2>&1) &
echo $! >> "$RUN/pids"
(exec python3 -m http.server 8000 --bind 127.0.0.1 --directory "$RUN/files" > "$RUN/files.log" 2>&1) &
echo $! >> "$RUN/pids"
(exec node ../stubs/dictionary/server.js 8085 > "$RUN/dictionary.log" 2>&1) &
echo $! >> "$RUN/pids"

for i in $(seq 1 120); do
  curl -sf $PARSE_URL/health > /dev/null && curl -sf "http://127.0.0.1:8085/gapi_v0_1/translate?dest=fr&phrase=brave" > /dev/null && break
  sleep 0.5
done
curl -sf $PARSE_URL/health > /dev/null || { cat "$RUN/parse.log"; exit 1; }
node seed.js "$RUN/files"
echo "backend up: $PARSE_URL, files at $FILES_URL, dictionary at http://127.0.0.1:8085"
