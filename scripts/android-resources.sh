#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars onto the class paths and runs Debian's aapt
# over the app's and the libraries' resources: R classes for every package, and the resource
# package and test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
pkgs=()
for aar in $t/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    out=$t/test-classes
    [ -f "$t/aars/main/$name.aar" ] && out=$t/classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    rm -rf "$out/META-INF" "$out/module-info.class"
    if [ "$out" = $t/classes ] && [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.quavoza.cbgallery
PROPS
