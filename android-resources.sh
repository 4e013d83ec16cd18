#!/usr/bin/env bash
# Unpacks the support library AARs that Maven copied into target/, puts their classes on the
# class path (target/classes, and target/test-classes for Robolectric's test AARs) and makes R
# and target/res.ap_ from src/main/res and the AARs' resources with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target
S=() P=()
unpack() { # $1 = .aar file, $2 = where its classes go
  local d=${1%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
for a in $T/aar/*.aar; do
  unpack "$a" $T/classes
  d=${a%.aar}
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
for a in $T/aar-test/*.aar; do unpack "$a" $T/test-classes; done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/res.ap_
