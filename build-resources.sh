#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt (run by Maven in generate-sources).
# Usage: build-resources.sh BUILD_DIR
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
out=$1
framework=/usr/share/android-framework-res/framework-res.apk

# Unpack each AAR once: its classes into the class folder, its resources mended for aapt 1.
mkdir -p "$out/aar" "$out/classes"
for aar in "$out"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    [ -d "$dir" ] && continue
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr [^>]*name="android:[^"]*")\s*format="[^"]*"#\1#g' \
            -e 's#(<attr )format="[^"]*"\s*(name="android:[^"]*")#\1\2#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
done

resdirs=()
packages=()
for dir in "$out"/aar/*/; do
    [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" "${resdirs[@]}" \
    -A "$top/src/main/assets" \
    -I "$framework" \
    -J "$out/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$out/resources.ap_"

# Where Robolectric finds the app's resources, manifest and assets.
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=jp.garrivan.cryanalyzer
EOF
