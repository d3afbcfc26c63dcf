#!/usr/bin/env bash
# Starts the stand-ins of stubs/ (server.py: backend, geo look-up, public-IP service), runs a command, stops them.
#   stubs/run.sh mvn -q test   build and run the tests
#   stubs/run.sh app           start the app under Robolectric, driven by typed commands (AppShell)
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stubs
mkdir -p "$out"
# the certificate of the stand-ins' https names, and a trust store holding it for the app's JVM
if [ ! -f "$out/trust.p12" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=api.ipify.org \
    -addext subjectAltName=DNS:api.ipify.org,DNS:api.example,DNS:app-backend.example \
    -keyout "$out/key.pem" -out "$out/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias ipify -file "$out/cert.pem" -keystore "$out/trust.p12" -storetype PKCS12 \
    -storepass changeit >/dev/null 2>&1
fi
python3 stubs/server.py stubs/data.json "$out/cert.pem" "$out/key.pem" > "$out/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do grep -q listening "$out/server.log" && break; kill -0 $server || { cat "$out/server.log"; exit 1; }; sleep 0.1; done

if [ "${1:-}" = app ]; then
  mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt < /dev/null
  jvm_args=$(mvn -q -B help:evaluate -Dexpression=app.jvm.args -DforceStdout < /dev/null | sed 's/\x1b\[[0-9;]*m//g')
  # shellcheck disable=SC2086
  java $jvm_args -cp "target/test-classes:target/classes:target/aar-classes:target/test-aar-classes:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore com.midazo.s88gasia.AppShell
else
  "$@"
fi
