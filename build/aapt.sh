#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into target/aar (its classes into target/classes) and runs
# Debian's aapt over the app's resources and the AARs' resources: R into
# target/generated-sources/r, the resource package into target/res/resources.ap_ for Robolectric.
set -euo pipefail
target="$1"
framework="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/res" "$target/aar-unpacked"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]:-}")
args=(package -f -m --auto-add-overlay -J "$target/generated-sources/r"
      -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}"
      -I "$framework" -F "$target/res/resources.ap_")
[ -n "$extra" ] && args+=(--extra-packages "$extra")
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi
aapt "${args[@]}"
