#!/usr/bin/env bash
# Android steps that Maven has no plugin for: unpack the support AARs that Maven copied to
# target/aars (their classes for the class path, their res/ for aapt), then let
# Debian's aapt make R for the app and each library package and package the resources that
# Robolectric reads.
# The AAR classes go straight into target/classes, which is on every class path.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/generated-test-resources/com/android/tools
res_args=() packages=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$t/aar/$name"
    [ -f "$t/aar/$name/classes.jar" ] && unzip -q -o "$t/aar/$name/classes.jar" -d $t/classes
    for lib in "$t/aar/$name"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d $t/classes; done
    if [ -d "$t/aar/$name/res" ] && [ -n "$(ls -A "$t/aar/$name/res")" ]; then
        res_args+=(-S "$t/aar/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$name/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
    -I $framework -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover
PROPS
