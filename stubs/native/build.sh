#!/bin/sh
# Builds the native stand-ins (C, JNI) into $1 as lib<Name>.so.
set -e
D=$(dirname "$0"); O=$1; mkdir -p "$O"
[ -n "$JAVA_HOME" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
I="-I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
gcc -shared -fPIC -O2 $I -o "$O/libPPData.so" "$D/PPData.c"
gcc -shared -fPIC -O2 $I -o "$O/libh264coder.so" "$D/h264coder.c" -lx264
