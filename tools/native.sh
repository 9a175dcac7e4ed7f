#!/usr/bin/env bash
# Builds the app's JNI libraries for the host into $OUT/native (put on java.library.path by surefire):
# libCutfmpeg.so, the WAV reader and mixer, and libVideoUtils.so, AudioNativeUtils' natives linked to it.
set -euo pipefail
SRC=${1:?basedir}/src/main/jni; OUT=${2:?build dir}/native; JDK=${3:?jdk home}
command -v gcc >/dev/null || { echo "gcc not found: apt-get install gcc libc6-dev" >&2; exit 1; }
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -o "$OUT/libCutfmpeg.so" "$SRC/cutfmpeg.c" -lm
gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/libVideoUtils.so" \
    "$SRC/video_utils.c" -L"$OUT" -lCutfmpeg -Wl,-rpath,'$ORIGIN'
