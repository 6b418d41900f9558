#!/bin/bash
# Starts the Parse backend of the app: PostgreSQL 15 (Debian), the role and database, then
# parse-server (index.js) in the background on http://127.0.0.1:1337/parse.
# Safe to run again: nothing is started twice. Log: server/logs/server.log.
# Stop the server: kill "$(cat server/server.pid)"   (PostgreSQL: pg_ctlcluster 15 main stop)
set -euo pipefail
cd "$(dirname "$0")"

DB_USER=lanvovex
DB_PASS=lanvovex
DB_NAME=lanvovex
HEALTH=http://127.0.0.1:1337/parse/health

# 1. PostgreSQL
if ! pg_ctlcluster 15 main status >/dev/null 2>&1; then
  pg_ctlcluster 15 main start
fi
for _ in $(seq 1 30); do
  pg_isready -q -h 127.0.0.1 -p 5432 && break
  sleep 1
done
pg_isready -q -h 127.0.0.1 -p 5432 || { echo "PostgreSQL does not answer" >&2; exit 1; }

# 2. role and database
psql_pg() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ "$(psql_pg -c "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" != "1" ]; then
  psql_pg -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASS'"
fi
if [ "$(psql_pg -c "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'")" != "1" ]; then
  psql_pg -c "CREATE DATABASE $DB_NAME OWNER $DB_USER"
fi

# 3. parse-server
if curl -fsS -m 5 "$HEALTH" >/dev/null 2>&1; then
  echo "parse-server already running: $HEALTH"
  exit 0
fi
if [ ! -d node_modules ]; then
  npm ci --no-audit --no-fund
fi
mkdir -p logs
setsid nohup node index.js >>logs/server.log 2>&1 </dev/null &
echo $! >server.pid

for _ in $(seq 1 60); do
  if curl -fsS -m 5 "$HEALTH" >/dev/null 2>&1; then
    echo "parse-server running (pid $(cat server.pid)): $HEALTH"
    exit 0
  fi
  if ! kill -0 "$(cat server.pid)" 2>/dev/null; then
    break
  fi
  sleep 1
done
echo "parse-server did not answer at $HEALTH; see $(pwd)/logs/server.log" >&2
tail -n 20 logs/server.log >&2 || true
exit 1
