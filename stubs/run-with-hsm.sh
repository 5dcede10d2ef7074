#!/usr/bin/env bash
# Runs a program of the project against the HSM stand-in: starts stub.hsm.HSMStandIn on port 8008
# with the password that swsds.ini names, runs the given main class with its arguments from the
# project root (where it finds swsds.ini), and stops the stand-in when the program ends.
# Usage: stubs/run-with-hsm.sh <main class> [arguments...]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" stub.hsm.HSMStandIn 8008 11111111 </dev/null &
HSM=$!
trap 'kill $HSM 2>/dev/null || true' EXIT
for i in $(seq 100); do
	(echo > /dev/tcp/127.0.0.1/8008) 2>/dev/null && break
	sleep 0.1
done
main=$1
shift
java -cp "$CP" "$main" "$@"
