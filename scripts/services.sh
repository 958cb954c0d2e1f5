#!/usr/bin/env bash
# Brings up what the app talks to on this machine, unless it already runs: PostgreSQL and a
# Parse Server (npm parse-server@7) on 127.0.0.1:1337/parse with the app id the app's
# parse_app_id setting names. Installing them is .ci/run's work.
set -euo pipefail
cd "$(dirname "$0")/.."

PARSE_PORT=1337
PARSE_URL="http://127.0.0.1:$PARSE_PORT/parse"
DB_URI="postgres://mybabysbeat:mybabysbeat@127.0.0.1:5432/mybabysbeat"

if ! curl -sf "$PARSE_URL/health" >/dev/null; then
    if ! pg_isready -q -h 127.0.0.1; then
        pg_ctlcluster 15 main start
        until pg_isready -q -h 127.0.0.1; do sleep 0.5; done
    fi
    su postgres -c "psql -q -c \"CREATE ROLE mybabysbeat LOGIN SUPERUSER PASSWORD 'mybabysbeat'\"" 2>/dev/null || true
    su postgres -c "createdb -O mybabysbeat mybabysbeat" 2>/dev/null || true
    mkdir -p target
    PARSE_SERVER_LOGS_FOLDER=target/parse-logs nohup ./node_modules/.bin/parse-server --appId mybabysbeat --masterKey mybabysbeat-master \
        --databaseURI "$DB_URI" --host 127.0.0.1 --port "$PARSE_PORT" --mountPath /parse \
        --allowClientClassCreation true > target/parse-server.log 2>&1 &
    echo $! > target/parse-server.pid
    for _ in $(seq 1 60); do
        curl -sf "$PARSE_URL/health" >/dev/null && break
        sleep 1
    done
    curl -sf "$PARSE_URL/health" >/dev/null || { cat target/parse-server.log; exit 1; }
fi
