#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AAR libraries that the copy-dependencies step put in
# target/aars, puts their classes on the class paths and compiles the app's and the libraries'
# resources with Debian's aapt into com.fenvidex.coloring.R and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1 = aar, $2 = folder for its classes
  local name dir
  name=$(basename "$1" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$2" -x 'META-INF/*' >/dev/null || [ $? = 11 ] # 11: nothing in META-INF
  done
  return 0
}
for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do
  [ -e "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# aapt1 reads neither <id name=".."/> nor format= on android: attributes nor forward @id references.
res_args=() packages=()
for dir in "$T"/aar/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -d "$dir/res" ] || continue
  find "$dir/res" -name '*.xml' -exec sed -i \
    -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
  find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
  res_args+=(-S "$dir/res")
  packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${assets[@]}" -S src/main/res "${res_args[@]}" \
  --custom-package com.fenvidex.coloring --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
