#!/usr/bin/env bash
# Android resource step: unpacks the AndroidX AARs (classes into target/classes), runs aapt over the
# project's and the AARs' resources to make R and a resource apk, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
MANIFEST=003_com/src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
# R packages that the code imports, beside the manifest package
PACKAGES="jaldalix.plugin.share:jaldalix.plugin.cloudgame:com.netease.epay.sdk.base:com.netease.epay.sdk.base0"
PACKAGES="$PACKAGES:com.netease.epay.sdk.base_card:com.netease.epay.sdk.base_pay:com.netease.epay.sdk.card"
PACKAGES="$PACKAGES:com.netease.epay.sdk.h5c:com.netease.epay.sdk.messenger:com.netease.epay.sdk.ocr"
PACKAGES="$PACKAGES:com.netease.epay.sdk.passwdfreepay:com.netease.epay.sdk.pay:com.netease.epay.sdk.risk"
PACKAGES="$PACKAGES:com.netease.epay.sdk.wallet:com.netease.mpay:com.netease.mobile.link"
PACKAGES="$PACKAGES:com.netease.ntunisdk.netease_douyinlink:com.bytedance.ttgame.tob.doulink"
RES_ARGS=()
for d in 003_com/src/main/res 001_jaldalix/src/main/res 002_com/src/main/res; do
  [ -d "$d" ] && RES_ARGS+=(-S "$d")
done
ASSETS=()
[ -d 003_com/src/main/assets ] && ASSETS=(-A 003_com/src/main/assets)
[ -d stubs/src/main/assets ] && ASSETS+=(-A stubs/src/main/assets)
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    RES_ARGS+=(-S "$dir/res")
  fi
  pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
done
# AARs that only the tests use (androidx.test): their classes go to the test class path
for aar in "$T"/test-aars/*.aar; do
  [ -e "$aar" ] && [ ! -e "$T/aars/$(basename "$aar")" ] || continue
  dir="$T/aar-unpacked/test-$(basename "$aar" .aar)"
  unzip -q -o "$aar" classes.jar -d "$dir"
  unzip -q -o "$dir/classes.jar" -d "$T/test-classes" -x 'META-INF/*' 2>/dev/null || true
done
# aapt2: the pinned ids of the first commit's R classes need a type order that aapt 1 refuses
# (anim is type 1 there). Each -S dir is compiled and overlaid, the lowest-priority (last) first.
FLATS=()
for ((k=${#RES_ARGS[@]}-1; k>0; k-=2)); do
  aapt2 compile --dir "${RES_ARGS[k]}" -o "$T/aapt2-res-$k.zip"
  FLATS+=(-R "$T/aapt2-res-$k.zip")
done
aapt2 link --auto-add-overlay --warn-manifest-validation --manifest "$MANIFEST" "${FLATS[@]}" ${ASSETS[@]+"${ASSETS[@]}"} \
  -I "$FRAMEWORK" --java "$T/generated-sources/r" --extra-packages "$PACKAGES" -o "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.netease.race
PROPS
