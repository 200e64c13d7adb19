#!/usr/bin/env bash
# The Android part of the Maven build (run by Maven in generate-sources): unpacks each AAR that
# Maven copied into target/aar (compile) and target/aar-test (test only), puts their jars on the
# class path, makes R with Debian's aapt from src/main/res and every library's resources, and tells
# Robolectric where the manifest and the resource package are.
set -euo pipefail
cd "$(dirname "$0")"
t=target

unpack() { # copied AARs, unpack folder, classes folder
  mkdir -p "$2" "$3"
  find "$1" -name '*.aar' 2>/dev/null | sort | while read -r aar; do
    d="$2/$(echo "${aar#"$1"/}" | tr / _)"
    rm -rf "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$3"; fi
    done
  done
  rm -f "$3"/META-INF/MANIFEST.MF "$3"/META-INF/*.SF "$3"/META-INF/*.RSA "$3"/META-INF/*.DSA
}
unpack $t/aar $t/aar-unpacked $t/classes
unpack $t/aar-test $t/aar-test-unpacked $t/test-classes

res=() packages=()
for d in $t/aar-unpacked/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.ap_

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.garmelia.rapidlove
PROPS
