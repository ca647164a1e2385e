#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AAR dependencies that Maven copied to
# target/aars, puts their classes on the class path, merges their resources and runs
# Debian's aapt to write R for the app and every library, plus target/resources.ap_.
set -euo pipefail
shopt -s nullglob
base=$1; target=$2
aars=$target/aars; work=$target/aar-unpacked; merged=$target/merged-res; gen=$target/generated-sources/r
rm -rf "$work" "$merged" "$gen"; mkdir -p "$work" "$merged" "$gen" "$target/classes" "$target/test-classes"
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar); dir=$work/$name
    unzip -q -o "$aar" -d "$dir"
    # Robolectric's own AARs go on the test class path only.
    case $name in androidx.test.*) unzip -q -o "$dir/classes.jar" -d "$target/test-classes"; continue ;; esac
    classes=$target/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    [ -d "$dir/res" ] || continue
    for sub in "$dir"/res/*/; do
        folder=$(basename "$sub"); mkdir -p "$merged/$folder"
        for f in "$sub"*; do
            case $folder in values*) cp "$f" "$merged/$folder/$name-$(basename "$f")" ;; *) cp "$f" "$merged/$folder/" ;; esac
        done
    done
done
# support-compat and appcompat-v7 both define these two colours, identically: keep appcompat's.
sed -i -e '/<color name="ripple_material_light">/d' -e '/<color name="secondary_text_default_material_light">/d' \
    "$merged/values/com.android.support.support-compat-values.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$merged" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$extra"
