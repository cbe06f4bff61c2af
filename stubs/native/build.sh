#!/bin/sh
# Builds the device's native libraries as stand-ins: each stubs/native/NAME.c into OUT/libNAME.so.
# Usage: build.sh SRC_DIR OUT_DIR JAVA_HOME
set -e
mkdir -p "$2"
for c in "$1"/*.c; do
	n=$(basename "$c" .c)
	gcc -shared -fPIC -O2 -Wall -I"$3/include" -I"$3/include/linux" -o "$2/lib$n.so" "$c"
done
