#!/usr/bin/env bash
# Build step: unpacks the AARs that Maven copied, links the resources with aapt into R.java and
# target/resources.ap_, and tells Robolectric where they are.
# Usage: bash aapt.sh <target folder> <R source folder>
set -euo pipefail
target=$1
rdir=$2
mkdir -p "$rdir" "$target/classes" "$target/test-classes/com/android/tools"
res=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    case $(basename "$aar") in
        monitor-*|espresso-idling-resource-*) classes=$target/test-classes ;;
        *) classes=$target/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
    --extra-packages androidx.appcompat:androidx.core:androidx.coordinatorlayout \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$rdir" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.veldavia.paulmorphy
EOF
