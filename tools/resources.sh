#!/usr/bin/env bash
# Build step (run by maven-antrun at generate-sources): unpacks the support-library AARs that
# maven-dependency-plugin copied into target/aar, puts their classes.jar on the class path
# (target/classes), and runs Debian's aapt once for the app and every AAR to make R and
# target/resources.ap_ for Robolectric.
set -eu
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-unpacked" "$T/generated-sources/r"
res_args=()
packages=(com.fanzhou.core io.vov.vitamio)
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "../../aar/$name.aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$T/classes" && jar xf "../aar-unpacked/$name/classes.jar"); fi
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# an apklib (ViewPagerIndicator) brings sources, not classes: the ones the app uses go to
# generated-sources/apklib (its other indicators call APIs gone since, e.g. android.util.FloatMath)
mkdir -p "$T/generated-sources/apklib"
for apklib in "$T"/aar/*.apklib; do
  [ -e "$apklib" ] || continue
  name=$(basename "$apklib" .apklib)
  dir="$T/aar-unpacked/$name"
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "../../aar/$name.apklib")
  fi
  (cd "$dir/src" && cp --parents com/viewpagerindicator/PageIndicator.java \
    com/viewpagerindicator/CirclePageIndicator.java "../../../generated-sources/apklib/")
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
