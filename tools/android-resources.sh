#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies put in target/aars:
# their classes go into target/classes (javac's and the tests' class path), their resources into
# aapt's build beside the app's. aapt writes the R classes and the resource package, and
# test_config.properties tells Robolectric where the manifest, resources and assets are.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
rm -rf target/aar
mkdir -p target/aar target/classes target/generated-sources/aapt target/test-classes/com/android/tools
res=()
packages=
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/aapt -F target/resources.ap_ --extra-packages "${packages#:}"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.brarivan.eyeprotector
PROPERTIES
