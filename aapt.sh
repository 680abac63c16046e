#!/bin/bash
# Compiles res/ with the AARs' resources into R classes and a resource apk for Robolectric.
set -e
cd "$(dirname "$0")"
aars=libs/target/aar
args=() pkgs=()
for d in "$aars"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt 1 knows <item type="id">, not the <id> shorthand that newer AARs use
sed -i -E 's|<id name="([^"]*)" */>|<item name="\1" type="id"/>|g' "$aars"/*/res/values/values.xml
# API 29 framework attributes lack android:lStar (API 31)
sed -i '/<attr name="android:lStar"\/>/d' "$aars"/*/res/values/values.xml
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
