#!/bin/bash
# Generate R.java for the app package and every AAR package, and a resources APK for Robolectric, with Debian's aapt.
# usage: gen-r.sh AAR_FILES_DIR FRAMEWORK_APK APP_MANIFEST APP_RES_DIR APP_ASSETS_DIR OUT_DIR TEST_CLASSES_DIR
#  AAR_FILES_DIR   directory of *.aar (maven-dependency-plugin copy-dependencies, includeTypes=aar)
#  FRAMEWORK_APK   Debian's /usr/share/android-framework-res/framework-res.apk (package android-framework-res, API 29)
# needs: aapt and android-framework-res (Debian packages), unzip, python3
set -euo pipefail
AARS=$1; FW=$2; MANIFEST=$3; APPRES=$4; ASSETS=$5; OUT=$6; TESTCLASSES=$7
HERE=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$OUT"
# 1. each AAR's res/ and AndroidManifest.xml -> OUT/aars/<name>/
rm -rf "$OUT/aars" && mkdir -p "$OUT/aars"
for a in "$AARS"/*.aar; do
  n=$(basename "$a" .aar); mkdir -p "$OUT/aars/$n"
  unzip -qo "$a" AndroidManifest.xml 'res/*' -d "$OUT/aars/$n" 2>/dev/null || unzip -qo "$a" AndroidManifest.xml -d "$OUT/aars/$n"
done
# 2. rewrite the AAPT2-only constructs that aapt 10 rejects
python3 "$HERE/prep-aar-res.py" "$OUT/aars" "$OUT/prepped" >/dev/null
# 3. link: app res first (it overrides), then every library res; R classes for the app and all library packages
S=(); PK=()
while read -r d pkg r; do [ "$r" = res ] && S+=(-S "$OUT/prepped/$d/res"); PK+=("$pkg"); done < "$OUT/prepped/packages.txt"
EXTRA=$(printf '%s\n' "${PK[@]}" ${EXTRA_PACKAGES:-} | sort -u | paste -sd: -)
rm -rf "$OUT/gen" && mkdir -p "$OUT/gen"
APPS=(); [ -d "$APPRES" ] && APPS=(-S "$APPRES"); [ -d "$ASSETS" ] && APPS+=(-A "$ASSETS")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${APPS[@]}" "${S[@]}" -I "$FW" --extra-packages "$EXTRA" \
  -J "$OUT/gen" -F "$OUT/resources.ap_"
python3 "$HERE/prep-aar-res.py" --restore "$OUT/prepped" "$OUT/gen"
# 4. tell Robolectric where the resources are (what AGP's includeAndroidResources writes)
mkdir -p "$TESTCLASSES/com/android/tools"
cat > "$TESTCLASSES/com/android/tools/test_config.properties" <<P
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
P
echo "gen-r: $(find "$OUT/gen" -name R.java | wc -l) R.java files, $(stat -c %s "$OUT/resources.ap_") bytes of resources"
