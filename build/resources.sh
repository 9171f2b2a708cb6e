#!/usr/bin/env bash
# Run by Maven after the AARs are copied into target/aars: unpacks them, puts their classes into
# target/classes, links the app's resources with every AAR's through Debian's aapt into R.java and
# target/resources.ap_, and writes the file through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
res=() packages=()
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes/com/android/tools"
for file in "$t"/aars/*.aar; do
    aar=$t/aar/$(basename "$file" .aar)
    rm -rf "$aar" && unzip -q "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$t/classes"
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1))
    [ -d "$aar/res" ] || continue
    # aapt v1 reads neither <id name=".."/> nor the API 31 attribute android:lStar.
    find "$aar/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res+=(-S "$aar/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/classes/com/android/tools/test_config.properties"
