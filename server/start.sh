#!/usr/bin/env bash
# Starts the local RapidLove backend: a private PostgreSQL 15 + PostGIS cluster (127.0.0.1:5433,
# data in server/pgdata) and parse-server (http://127.0.0.1:1337/parse, log server/parse-server.log).
# Idempotent: re-running it while everything runs starts nothing twice.
set -euo pipefail

SERVER_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PGBIN=/usr/lib/postgresql/15/bin
PGDATA="$SERVER_DIR/pgdata"
PGPORT=5433
DB_NAME=rapidlove
DB_ROLE=rapidlove
HEALTH_URL=http://127.0.0.1:1337/parse/health
LOG="$SERVER_DIR/parse-server.log"
PIDFILE="$SERVER_DIR/parse-server.pid"

# Postgres refuses to run as root: as root, run its tools as the postgres user.
as_pg() {
  if [ "$(id -u)" -eq 0 ]; then
    runuser -u postgres -- "$@"
  else
    "$@"
  fi
}

# (a) create the cluster if missing
if [ ! -s "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA"
  chmod 700 "$PGDATA"
  if [ "$(id -u)" -eq 0 ]; then
    chown postgres:postgres "$PGDATA"
  fi
  as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -E UTF8 --locale=C.UTF-8 \
    --auth-local=trust --auth-host=trust >/dev/null
fi

# (b) start it if it isn't running
if ! as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/postgres.log" -w \
    -o "-c listen_addresses=127.0.0.1 -c port=$PGPORT -c unix_socket_directories=$PGDATA" start
fi

# (c) role, database, postgis (idempotent)
psql_su() { PGOPTIONS='-c client_min_messages=warning' psql -X -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -p "$PGPORT" -U postgres "$@"; }
if [ -z "$(psql_su -d postgres -tAc "SELECT 1 FROM pg_roles WHERE rolname = '$DB_ROLE'")" ]; then
  psql_su -d postgres -c "CREATE ROLE $DB_ROLE LOGIN"
fi
if [ -z "$(psql_su -d postgres -tAc "SELECT 1 FROM pg_database WHERE datname = '$DB_NAME'")" ]; then
  psql_su -d postgres -c "CREATE DATABASE $DB_NAME OWNER $DB_ROLE"
fi
psql_su -d "$DB_NAME" -c "CREATE EXTENSION IF NOT EXISTS postgis"

# (d) node dependencies
if [ ! -d "$SERVER_DIR/node_modules" ]; then
  (cd "$SERVER_DIR" && npm ci --no-audit --no-fund)
fi

healthy() { curl -fsS --max-time 2 "$HEALTH_URL" 2>/dev/null | grep -q '"ok"'; }

# (e) start parse-server unless it already answers (or is still starting from an earlier run)
if ! healthy; then
  if [ -s "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "parse-server already starting (pid $(cat "$PIDFILE"))"
  else
    setsid nohup node "$SERVER_DIR/index.js" </dev/null >>"$LOG" 2>&1 &
    echo $! >"$PIDFILE"
  fi
fi

# (f) wait (at most 60 s) until healthy
deadline=$((SECONDS + 60))
while [ "$SECONDS" -lt "$deadline" ]; do
  if healthy; then
    echo "parse-server up at http://127.0.0.1:1337/parse (pid $(cat "$PIDFILE" 2>/dev/null || echo '?'))"
    exit 0
  fi
  sleep 1
done
echo "parse-server did not become healthy within 60 s; last lines of $LOG:" >&2
tail -n 40 "$LOG" >&2 || true
exit 1
