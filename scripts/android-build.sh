#!/usr/bin/env bash
# Build step, run by Maven in generate-sources after the AARs are copied to target/aar/<scope>:
# unpacks their classes into target/classes (compile scope) or target/test-classes (test scope),
# then links the app's resources and the libraries' with aapt into target/resources.ap_ and the
# R classes in target/generated-sources/r.
set -euo pipefail
t=target
res=(-S src/main/res)
packages=()
for scope in compile test; do
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    mkdir -p "$out"
    for aar in "$t/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aar/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qq -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" || [ $? -eq 11 ]
        unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]
        if [ "$scope" = compile ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
