#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource package with Debian's aapt.
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project root.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t="$root/target"
rm -rf "$t/aars/unpacked" "$t/generated-sources/r"
mkdir -p "$t/aars/unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

res_args=()
packages=()
# unpack each AAR and copy its classes into the given class folder
unpack() {
    local dir=$1 classes=$2 aar name
    for aar in "$t/aars/$dir"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$t/aars/unpacked/$name"
        if [ -f "$t/aars/unpacked/$name/classes.jar" ]; then
            unzip -qo "$t/aars/unpacked/$name/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
        fi
        if [ "$dir" = main ]; then
            [ -d "$t/aars/unpacked/$name/res" ] && res_args+=(-S "$t/aars/unpacked/$name/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aars/unpacked/$name/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack main "$t/classes"
unpack test "$t/test-classes"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$t/generated-sources/r" \
    -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.calranix.easydash
PROPS
