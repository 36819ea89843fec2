#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aar
# (classes into target/classes) and target/test-aar (classes into target/test-classes), then
# links the app's resources with theirs into R classes and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"

res=(-S src/main/res)
packages=()
for aar in "$t"/aar/*.aar "$t"/test-aar/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    case "$aar" in
        "$t"/test-aar/*) classes="$t/test-classes" ;;
        *) classes="$t/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    [ "$classes" = "$t/classes" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
