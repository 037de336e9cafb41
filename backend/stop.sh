#!/bin/bash
# Stops what backend/start.sh started, by PID.
RUN=${BACKEND_RUN:-/tmp/bbcenglish-backend}
PG_BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
[ -f "$RUN/pids" ] && kill $(cat "$RUN/pids") 2> /dev/null
rm -f "$RUN/pids"
[ -f "$RUN/pg/postmaster.pid" ] && su postgres -s /bin/sh -c "$PG_BIN/pg_ctl -D $RUN/pg -m fast -w stop" > /dev/null
exit 0
