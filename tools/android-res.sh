#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project dir as
#   bash tools/android-res.sh ${project.build.directory}
# after maven-dependency-plugin copied every AAR to target/aars/<scope>/. It
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes
#     (target/test-classes for test-scope AARs such as androidx.test:monitor);
#  2. runs aapt over src/main/res plus every AAR's res/, writing R.java for the app package and for
#     every library package that has an R.txt, and the resource apk target/app.ap_ (with src/main/assets);
#  3. writes target/test-classes/com/android/tools/test_config.properties, which points Robolectric at it.
set -euo pipefail
T=$1
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
res=() pkgs=()
for a in "$T"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$a")") d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  out=$T/classes; if [ "$scope" = test ]; then out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ "$scope" = test ]; then continue; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(manifest_package "$d/AndroidManifest.xml")"); fi
done
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
# the project's own packages that use R
own=(com.melmeno.weex com.alibaba.emas.xcomponent.patternlock)
extra=$(printf '%s\n' "${pkgs[@]}" "${own[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -I "$FW" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" ${extra:+--extra-packages "$extra"} \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/app.ap_
android_custom_package=$(manifest_package src/main/AndroidManifest.xml)
PROPS
