#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies that maven-dependency-plugin copied into $1/aar, puts their
# classes on the class path and runs Debian's aapt once over the app's res/ and every library's res/
# to make R for each package. Also writes Robolectric's test_config.properties.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/assets"
res=(-S "$root/src/main/res")
pkgs=()
for f in "$out"/aar/*.aar "$out"/aar/*.apklib; do
  [ -e "$f" ] || continue
  d=${f%.*}
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out/classes"; rm -rf "$out/classes/META-INF"; fi
    rm -rf "$d/libs"
    # the apklib's private hasDividerBeforeChildAt clashes with the SDK's LinearLayout method of that name
    if [ -f "$d/src/com/viewpagerindicator/IcsLinearLayout.java" ]; then
      sed -i 's/hasDividerBeforeChildAt/icsHasDividerBeforeChildAt/g' "$d/src/com/viewpagerindicator/IcsLinearLayout.java"
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$out/assets
android_custom_package=com.ralvazo.poem
PROPS
