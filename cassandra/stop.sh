#!/usr/bin/env bash
# Stops the Cassandra that start.sh started, by its pid.
cd "$(dirname "$0")"
[ -f target/cassandra.pid ] || exit 0
pid=$(cat target/cassandra.pid)
if kill "$pid" 2>/dev/null; then
  for _ in $(seq 1 30); do
    kill -0 "$pid" 2>/dev/null || break
    sleep 1
  done
  kill -9 "$pid" 2>/dev/null
fi
rm -f target/cassandra.pid
