#!/bin/bash
# Build step run by Maven before compiling: opens the support library AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class path
# (target/classes) and runs Debian's aapt over the app's and the AARs' resources, making R
# (target/generated-sources/r) and the resource package Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath --relative-to=. "${1:-target}")
rm -rf "$T/aar-open" "$T/generated-sources/r"
mkdir -p "$T/aar-open" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=com.elrovo.ossfromalilibrary
for aar in "$T"/aar/*.aar; do
  d="$T/aar-open/$(basename "$aar" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar")
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$OLDPWD/$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$pkg"
  fi
done
rm -rf "$T/classes/META-INF"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.elrovo.express
PROPS
