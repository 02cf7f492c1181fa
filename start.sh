#!/bin/bash
# Starts the service from this folder together with a local SMTP server, Debian's python3-aiosmtpd
# (the stand-in for the real mail server), which prints every mail it receives.
set -e
cd "$(dirname "$0")"
if ! /usr/bin/python3 -c "import aiosmtpd" 2>/dev/null; then
    apt-get update && apt-get install -y python3-aiosmtpd
fi
/usr/bin/python3 -m aiosmtpd -n -l localhost:2525 &
trap 'kill $!' EXIT
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath
mkdir -p logs
java -cp "target/classes:$(cat target/classpath)" FenneRa.Main
