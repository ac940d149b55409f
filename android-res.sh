#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
#   compile/runtime AARs to $BUILD/aar/main/*.aar and test-only AARs to $BUILD/aar/test/*.aar.
# 1. unzips each AAR; its classes.jar (+ libs/*.jar) -> $BUILD/classes (main) or $BUILD/test-classes (test)
# 2. aapt: app res + every AAR's res -> R.java for the app package and each AAR package,
#    and $BUILD/resources.ap_ (the resource APK Robolectric loads).
set -euo pipefail
shopt -s nullglob
BASE=$1; BUILD=$2
APP_PKG=com.xk.span.zutuan
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$BUILD/generated-sources/r
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

explode() {  # explode <aar file> <dest classes dir>; prints the unpacked dir
  local aar=$1 dest=$2 d=${1%.aar} j
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"; touch "$d"
  fi
  mkdir -p "$dest"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
  echo "$d"
}

res_args=(-S "$BASE/src/main/res")
pkgs=()
for aar in "$BUILD"/aar/main/*.aar; do
  d=$(explode "$aar" "$BUILD/classes")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then pkgs+=("$p"); fi
done
for aar in "$BUILD"/aar/test/*.aar; do
  explode "$aar" "$BUILD/test-classes" >/dev/null
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  --custom-package "$APP_PKG" --extra-packages "$extra" \
  -J "$GEN" \
  -F "$BUILD/resources.ap_"
