#!/usr/bin/env bash
# Runs a program of the project on a native backend's plain stand-in library (stubs/native/):
# builds the libraries into target/native/ when they are missing, writes that backend's ini
# (target/native/lib.ini, jna.ini or skf.ini) and runs the given main class from the project root
# with java.library.path and jna.library.path at target/native/. The program is given the ini
# among its own arguments, e.g.
#   stubs/run-with-native.sh LIB com.quatetix.devicev4.demo.Main quatetix default target/native/lib.ini
# Usage: stubs/run-with-native.sh LIB|JNA|SKF <main class> [arguments...]
set -euo pipefail
cd "$(dirname "$0")/.."
out=$PWD/target/native
case "${1:-}" in
LIB) device="device=LIB" ;;
JNA) device="device=LIB
libjna0018path=$out/libsdf0018.so" ;;
SKF) device="device=SKF" ;;
*)
	echo "Usage: $0 LIB|JNA|SKF <main class> [arguments...]" >&2
	exit 2
	;;
esac
backend=$(echo "$1" | tr 'A-Z' 'a-z')
shift
for lib in sdf sdf0018 splitskf swpqcrystals; do
	[ -f "$out/lib$lib.so" ] || { stubs/native/build.sh; break; }
done
cat > "$out/$backend.ini" <<INI
; Written by stubs/run-with-native.sh: the $backend backend on its stand-in in target/native/.
[Device]
$device

[ErrorLog]
level=1
logfile=$backend.log
INI
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
main=$1
shift
java -cp "$CP" -Djava.library.path="$out" -Djna.library.path="$out" "$main" "$@"
