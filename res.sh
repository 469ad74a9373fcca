#!/bin/bash
# Unpacks the AAR libraries that Maven copied to target/aars, puts their classes into
# target/classes, has Debian's aapt build R.java and the resource package from src/main/res and
# the libraries' resources, and writes BuildConfig for the flavour given as $1.
set -e
cd "$(dirname "$0")"
T=target
FLAVOR=${1:-pocketsalon}
rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes/com/android/tools $T/generated-sources/r
S="-S src/main/res"; P=""
[ -d src/$FLAVOR/res ] && S="-S src/$FLAVOR/res $S"
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar); unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/MANIFEST.MF'
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "${P#:}" -F $T/resources.ap_
mkdir -p $T/generated-sources/r/com/sollalio/pocketsalon
cat > $T/generated-sources/r/com/sollalio/pocketsalon/BuildConfig.java <<J
package com.sollalio.pocketsalon;

public final class BuildConfig {
  public static final String FLAVOR = "$FLAVOR";
}
J
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.sollalio.pocketsalon
P
