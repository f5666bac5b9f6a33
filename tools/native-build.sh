#!/usr/bin/env bash
# Builds the rules engine behind Chushogi's native methods into libnative-lib.so.
# Called by the Maven build (maven-antrun-plugin) with the folders in its environment.
set -e
mkdir -p "$NATIVE_DIR"
g++ -O2 -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -o "$NATIVE_DIR/libnative-lib.so" src/main/cpp/native-lib.cpp
