#!/usr/bin/env bash
# Starts the stand-ins of the client SDK's remote services (stub.sdk.SdkStandIns) on 127.0.0.1:
# token, enc, svs and secauth, and writes the trust store the SDK needs (PKCS12, password changeit).
# Runs in the foreground; stop it with Ctrl-C.
# Usage: stubs/run-sdk-stand-ins.sh [tokenPort encPort svsPort secauthPort [trustStore [accounts.properties]]]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
exec java -cp "$CP" stub.sdk.SdkStandIns "${1:-8441}" "${2:-8442}" "${3:-8443}" "${4:-8444}" \
	"${5:-target/sdk-trust.p12}" ${6:+"$6"}
