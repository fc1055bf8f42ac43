#!/bin/sh
# Prepares the settings that point the app's host names at this machine (see README.md, "The server stand-in").
# Usage: setup.sh DIR   (e.g. target/server). Creates, if missing, in DIR:
#   hosts            for -Djdk.net.hosts.file (every stand-in host name -> 127.0.0.1)
#   server.crt/.key  self-signed certificate for all the names (used by server.py)
#   truststore.jks   JKS trust store holding that certificate (password "changeit")
#   jvm.args         the JVM arguments, on one line (usable as `java @DIR/jvm.args ...`)
set -e
[ -n "$1" ] || { echo "usage: $0 DIR" >&2; exit 2; }
mkdir -p "$1"
DIR=$(cd "$1" && pwd)
NAMES="m1.wallpapers.example gallery-host.example m1.gallery-host.example m1.wallpapers-gallery.example m.vendor.example"

# localhost and this machine's name stay resolvable once the JVM reads only this file.
echo "127.0.0.1 localhost $(hostname) $NAMES" > "$DIR/hosts"

if [ ! -f "$DIR/server.crt" ] || [ ! -f "$DIR/server.key" ]; then
    SAN=$(for n in $NAMES; do printf 'DNS:%s,' "$n"; done | sed 's/,$//')
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=gallery-host.example" \
        -addext "subjectAltName=$SAN" -keyout "$DIR/server.key" -out "$DIR/server.crt" 2>/dev/null
    rm -f "$DIR/truststore.jks"
fi

if [ ! -f "$DIR/truststore.jks" ]; then
    keytool -importcert -noprompt -alias wallpapers-stand-in -file "$DIR/server.crt" \
        -keystore "$DIR/truststore.jks" -storetype JKS -storepass changeit >/dev/null
fi

echo "-Djdk.net.hosts.file=$DIR/hosts -Djavax.net.ssl.trustStore=$DIR/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=JKS" > "$DIR/jvm.args"
