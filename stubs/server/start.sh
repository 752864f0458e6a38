#!/usr/bin/env bash
# Starts the stand-in for the app's PHP server (src/main/java/standin/Server.java) if it does not run yet:
# builds it when needed, makes sure MariaDB answers on 127.0.0.1:3306 and has the database tcms, then starts the
# server on https://127.0.0.1:443 in the background and waits until it answers. Log: stubs/server/server.log.
set -euo pipefail
DIR="$(cd "$(dirname "$0")" && pwd)"
LOG="$DIR/server.log"

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() {
  for _ in $(seq 1 120); do answers "$1" && return 0; sleep 0.5; done
  echo "start.sh: nothing answers on 127.0.0.1:$1" >&2; return 1
}

if answers 443; then echo "server stand-in already answers on 127.0.0.1:443"; exit 0; fi

JAR="$DIR/target/tcms-server-standin.jar"
if [ ! -f "$JAR" ] || [ ! -d "$DIR/target/lib" ] || [ -n "$(find "$DIR/src" "$DIR/pom.xml" -newer "$JAR" | head -1)" ]; then
  mvn -B -q -f "$DIR/pom.xml" package
fi

if ! answers 3306; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  wait_for 3306
fi
mariadb -h127.0.0.1 -uroot -e "CREATE DATABASE IF NOT EXISTS tcms CHARACTER SET utf8mb4"

cd "$DIR"
setsid nohup java -cp "$JAR:$DIR/target/lib/*" standin.Server "$DIR" >>"$LOG" 2>&1 < /dev/null &
PID=$!
for _ in $(seq 1 120); do
  answers 443 && { echo "server stand-in answers on https://127.0.0.1:443 (pid $PID, log $LOG)"; exit 0; }
  kill -0 "$PID" 2>/dev/null || break
  sleep 0.5
done
echo "start.sh: the server stand-in did not start; end of $LOG:" >&2
tail -n 30 "$LOG" >&2
exit 1
