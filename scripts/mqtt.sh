#!/usr/bin/env bash
# Installs mosquitto (Debian's package) if missing and starts it on 127.0.0.1:1883, the broker of
# application.yml's mqtt.broker. Safe to run again.
set -eu
command -v mosquitto >/dev/null 2>&1 || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mosquitto >/dev/null; }
(echo > /dev/tcp/127.0.0.1/1883) 2>/dev/null || { mosquitto -d; sleep 1; }
echo "mosquitto up on 127.0.0.1:1883"
