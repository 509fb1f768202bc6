#!/bin/sh
# Builds the native engine stand-in (zalbevel-jni.c) into target/native/libzalbevel-jni.so. $1: the JDK's home.
set -e
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -I"$1/include" -I"$1/include/linux" -o target/native/libzalbevel-jni.so \
  stubs/zalbevel-jni/zalbevel-jni.c -lcjson -lpthread
