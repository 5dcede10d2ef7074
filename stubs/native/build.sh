#!/usr/bin/env bash
# Builds the plain native stand-ins of stubs/native/ (each C file says what it stands in for) with
# gcc into target/native/: libsdf.so (JNI, LIBCrypto), libsdf0018.so (GM/T 0018, LIBJNA0018Crypto
# through [Device] libjna0018path), libsplitskf.so (SKFCrypto) and libswpqcrystals.so.
# JAVA_HOME, for the JNI headers, defaults to the JDK of the javac on the PATH.
# Usage: stubs/native/build.sh
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
out=../../target/native
mkdir -p "$out"
cc="gcc -shared -fPIC -O2 -Wall"
$cc -o "$out/libsdf0018.so" sdf.c
$cc -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$out/libsdf.so" sdf_jni.c sdf.c
$cc -o "$out/libsplitskf.so" skf.c
$cc -o "$out/libswpqcrystals.so" swpqcrystals.c
