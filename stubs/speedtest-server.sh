#!/usr/bin/env bash
# Starts and stops the stand-in for the speed test servers (stubs/SpeedTestServer.java), for the
# tests and the start example. Needs a JDK 17 (java, keytool) and root for port 443.
#
#   bash stubs/speedtest-server.sh start      # (re)start it, wait until 443 and 8080 answer
#   bash stubs/speedtest-server.sh stop
#   bash stubs/speedtest-server.sh run CMD... # start, run CMD, stop, exit with CMD's status
#
# Everything goes to target/stub-server/ under the repo root: server.p12 (key), truststore.p12,
# hosts (for -Djdk.net.hosts.file), server.pid, server.log. A JVM that talks to it needs:
#   -Djdk.net.hosts.file=target/stub-server/hosts
#   -Djavax.net.ssl.trustStore=target/stub-server/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
DIR="$ROOT/target/stub-server"
PASS=changeit
WAIT_SECONDS=60
PID=""

port_open() {
    (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

is_our_server() {
    [ -n "$1" ] && [ -r "/proc/$1/cmdline" ] && tr '\0' ' ' <"/proc/$1/cmdline" | grep -q SpeedTestServer
}

make_files() {
    mkdir -p "$DIR"
    if [ ! -f "$DIR/server.p12" ] || [ ! -f "$DIR/truststore.p12" ]; then
        rm -f "$DIR/server.p12" "$DIR/truststore.p12" "$DIR/server.crt"
        keytool -genkeypair -alias speedtest-stub -keyalg RSA -keysize 2048 -validity 3650 \
            -dname "CN=www.speedtest.net, O=speed test stand-in" \
            -ext "SAN=dns:www.speedtest.net,dns:cdn.jsdelivr.net,dns:localhost,ip:127.0.0.1" \
            -storetype PKCS12 -keystore "$DIR/server.p12" -storepass "$PASS" -keypass "$PASS"
        keytool -exportcert -rfc -alias speedtest-stub -keystore "$DIR/server.p12" \
            -storepass "$PASS" -file "$DIR/server.crt"
        keytool -importcert -noprompt -alias speedtest-stub -file "$DIR/server.crt" \
            -storetype PKCS12 -keystore "$DIR/truststore.p12" -storepass "$PASS"
    fi
    # The JVM reads only this file when -Djdk.net.hosts.file is set; names not in it don't resolve.
    {
        echo "127.0.0.1 localhost"
        echo "127.0.0.1 www.speedtest.net"
        echo "127.0.0.1 cdn.jsdelivr.net"
        echo "127.0.0.1 speedtest.example.net"
        echo "127.0.0.1 $(hostname)"
    } >"$DIR/hosts"
}

stop() {
    local pid="${PID:-}"
    if [ -f "$DIR/server.pid" ]; then
        pid="$(cat "$DIR/server.pid")"
    fi
    if is_our_server "$pid"; then
        kill "$pid" || true
        for _ in $(seq 1 50); do
            [ -e "/proc/$pid" ] || break
            sleep 0.1
        done
        if is_our_server "$pid"; then
            kill -9 "$pid" || true
            sleep 0.2
        fi
        echo "speed test stand-in stopped (pid $pid)"
    fi
    rm -f "$DIR/server.pid"
    PID=""
}

start() {
    stop
    make_files
    nohup java "$ROOT/stubs/SpeedTestServer.java" "$DIR" "$PASS" >"$DIR/server.log" 2>&1 </dev/null &
    PID=$!
    echo "$PID" >"$DIR/server.pid"
    for _ in $(seq 1 $((WAIT_SECONDS * 5))); do
        if ! kill -0 "$PID" 2>/dev/null; then
            echo "speed test stand-in exited; log:" >&2
            cat "$DIR/server.log" >&2
            rm -f "$DIR/server.pid"
            return 1
        fi
        if port_open 443 && port_open 8080; then
            echo "speed test stand-in running (pid $PID), log $DIR/server.log"
            return 0
        fi
        sleep 0.2
    done
    echo "speed test stand-in did not answer on 443 and 8080 within ${WAIT_SECONDS}s" >&2
    stop
    return 1
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    run)
        shift
        [ $# -gt 0 ] || { echo "usage: $0 run CMD..." >&2; exit 2; }
        start
        trap stop EXIT
        status=0
        "$@" || status=$?
        exit "$status"
        ;;
    *)
        echo "usage: $0 start | stop | run CMD..." >&2
        exit 2
        ;;
esac
