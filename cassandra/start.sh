#!/usr/bin/env bash
# Starts Apache Cassandra 2.2.19 (the jars of pom.xml) in the background on 127.0.0.1:9042,
# from an empty data folder, and waits until the CQL port answers. Does nothing when one already answers.
set -euo pipefail
cd "$(dirname "$0")"

answers() { (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; }

if answers; then
  echo "Cassandra already answers on 127.0.0.1:9042"
  exit 0
fi

mkdir -p target
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
rm -rf target/data target/commitlog target/saved_caches

java -Xms512m -Xmx1g \
  --add-exports java.base/jdk.internal.misc=ALL-UNNAMED --add-exports java.base/jdk.internal.ref=ALL-UNNAMED \
  --add-exports java.base/sun.nio.ch=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED \
  --add-opens java.base/java.lang.reflect=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED \
  --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED \
  --add-opens java.base/java.util.concurrent=ALL-UNNAMED --add-opens java.base/java.util.concurrent.atomic=ALL-UNNAMED \
  -Dcassandra.config="file://$PWD/cassandra.yaml" -Dcassandra-foreground=yes -Dlogback.configurationFile=logback.xml \
  -cp "$(cat target/classpath.txt)" org.apache.cassandra.service.CassandraDaemon > target/cassandra.log 2>&1 &
echo $! > target/cassandra.pid

for _ in $(seq 1 120); do
  if answers; then
    echo "Cassandra answers on 127.0.0.1:9042"
    exit 0
  fi
  if ! kill -0 "$(cat target/cassandra.pid)" 2>/dev/null; then
    echo "Cassandra exited; the end of cassandra/target/cassandra.log:"
    tail -n 40 target/cassandra.log
    exit 1
  fi
  sleep 1
done
echo "Cassandra did not answer on 127.0.0.1:9042 within 120 s"
exit 1
