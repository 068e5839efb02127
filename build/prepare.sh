#!/usr/bin/env bash
# Runs in generate-sources. Maven puts no AAR on a class path, so this opens each AAR that
# maven-dependency-plugin copied to target/aars: its classes go into target/classes, its res folder
# and package into one aapt run. aapt makes R for the app and for each library package, and packs
# res and assets into target/resources.ap_, the resource file Robolectric reads
# (com/android/tools/test_config.properties points it there).
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
root=$PWD
t=$root/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$t"/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$t/classes" && jar xf "$dir/classes.jar")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
# Stale copies would give aapt duplicate resources on the next run.
rm -rf "$t/aars" "$t/classes/META-INF"
aapt package -f -m --auto-add-overlay --no-version-vectors -I "$framework" \
    -M src/main/AndroidManifest.xml "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -A src/main/assets -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.mivorio.dev385961.app736336
PROPS
