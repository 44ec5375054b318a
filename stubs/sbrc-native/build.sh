#!/bin/sh
# Builds the stand-in for the SBRC native library (libsbrc.so) that the project does not hold.
# usage: build.sh OUTPUT_DIR [JDK_HOME]   (JDK_HOME defaults to $JAVA_HOME, else the JDK of javac)
# Needs only gcc and the JDK's JNI headers; works on Arm and x86 alike.
set -e
out=$1
jdk=${2:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$jdk")   # a JRE inside a JDK
src=$(dirname "$0")
mkdir -p "$out"
gcc -std=gnu11 -O2 -fPIC -shared -Wall -Wextra -D_GNU_SOURCE \
    -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libsbrc.so" "$src/wire.c" "$src/client.c" "$src/server.c" -lpthread -lm
