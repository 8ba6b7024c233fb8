#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar and target/test-aar, puts their classes on the
# class path (target/classes, target/test-classes) and runs Debian's aapt: R for the app and for
# every library package, and target/resources.ap_, the resource package that Robolectric loads.
set -euo pipefail
cd target
packages=()
resources=(-S ../src/main/res)
for kind in aar test-aar; do
    classes=classes
    [ "$kind" = test-aar ] && classes=test-classes
    mkdir -p "$classes"
    for aar in "$kind"/*.aar; do
        [ -f "$aar" ] || continue
        dir="unpacked-$kind/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # Exit code 11: the jar holds nothing outside META-INF (support-v4 28.0.0).
            [ -f "$jar" ] && { unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
        done
        if [ "$kind" = aar ]; then
            [ -d "$dir/res" ] && resources+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${resources[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
