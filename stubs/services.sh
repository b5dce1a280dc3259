#!/usr/bin/env bash
# Runs the stand-in web services (stubs/WebServices.java) on 127.0.0.1:443.
#   bash stubs/services.sh              run the server in the foreground
#   bash stubs/services.sh CMD ARGS...  start it in the background, run CMD, stop it, exit with CMD's status
# The TLS key store and the trust store for clients are created in stubs/.tls when missing.
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")/.."

tls=stubs/.tls
hosts=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) print $i }' stubs/hosts | sort -u)
mkdir -p "$tls"
if [ ! -f "$tls/server.p12" ]; then
  rm -f "$tls/truststore.p12" "$tls/server.pem"
  san=$(printf 'dns:%s,' $hosts)ip:127.0.0.1
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san" -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null
fi
if [ ! -f "$tls/server.pem" ]; then
  keytool -exportcert -rfc -alias server -keystore "$tls/server.p12" -storepass changeit -file "$tls/server.pem" >/dev/null
fi
if [ ! -f "$tls/truststore.p12" ]; then
  keytool -importcert -noprompt -alias server -file "$tls/server.pem" \
    -keystore "$tls/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi

if [ $# -eq 0 ]; then
  exec java stubs/WebServices.java
fi

if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
  echo "services.sh: port 443 is already in use" >&2
  exit 1
fi
java stubs/WebServices.java &
server=$!
trap 'kill "$server" 2>/dev/null || true; wait "$server" 2>/dev/null || true' EXIT
for _ in $(seq 1 60); do
  if ! kill -0 "$server" 2>/dev/null; then
    echo "services.sh: the server exited before it was ready" >&2
    exit 1
  fi
  if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
    break
  fi
  sleep 0.5
done
if ! (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
  echo "services.sh: nothing accepts connections on 127.0.0.1:443 after 30 seconds" >&2
  exit 1
fi
status=0
"$@" || status=$?
exit "$status"
