#!/bin/sh
# Construye src/main/assets/habanatrans.db a partir de habanatrans.sql.
set -e
cd "$(dirname "$0")"
bd=../assets/habanatrans.db
rm -f "$bd"
if command -v sqlite3 >/dev/null; then
    sqlite3 -bail "$bd" < habanatrans.sql
else
    python3 -c 'import sqlite3,sys; c=sqlite3.connect(sys.argv[1]); c.executescript(open("habanatrans.sql",encoding="utf-8").read()); c.commit()' "$bd"
fi
