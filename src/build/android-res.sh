#!/bin/bash
# Called by exec-maven-plugin in generate-sources.
# usage: android-res.sh <basedir> <builddir> <framework-res.apk> <app-package>
# In: target/aar-files/*.aar (from dependency:copy-dependencies, prependGroupId=true)
# Out: target/aar/<name>/ (unpacked AARs), AAR classes in target/classes (androidx.test.* in
#      target/test-classes), R.java for app + libraries in target/generated-sources/r,
#      compiled resources + assets in target/resources.ap_
set -euo pipefail
BASE=$1; T=$2; FW=$3; APP_PKG=$4
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=(); pkgs=()
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  unzip -q -o "$f" -d "$d"
  case $n in androidx.test.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # a library whose R.txt is non-empty references its own <manifest package>.R
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"   # jar manifests of the AARs' classes.jar
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
# -S order: leftmost wins, so the app's res comes first
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" \
  --extra-packages "$extra"
