#!/bin/bash
# Unpacks the AARs (classes -> target/classes), compiles the app's res with every AAR's res through
# Debian's aapt (aapt1), writes R.java for the app (com.velmero.app), the core (com.dalsazo.core) and
# each library package, resources.ap_, and Robolectric's test_config.properties.
# androidx.cardview is left out: its R.java is in src/main/java.
set -euo pipefail; cd "$(dirname "$0")"
T=$PWD/target APP=com.velmero.app
res=(-S src/main/res) pkgs=com.dalsazo.core
for f in "$T"/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    # aapt1 quirks: no <id .../> tag, no format= on android: attrs inside declare-styleable
    if [ -d "$d/res" ]; then find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
    done
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -s "$d/R.txt" ] && [ "$p" != androidx.cardview ]; then pkgs="$pkgs:$p"; fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
if [ -d src/main/assets ]; then res+=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --custom-package $APP --extra-packages "$pkgs" -F "$T/resources.ap_"
rm -rf "$T/generated-sources/r/androidx/cardview"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP
P
