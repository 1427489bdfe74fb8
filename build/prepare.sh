#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the androidx AARs onto the class paths,
# compiles the app's resources together with theirs into one resources apk (aapt, making R), and
# builds the RGCore stand-in (stubs/rgcore) with gcc.
# Arguments: the build folder, java.home, framework-res.apk.
set -euo pipefail
target=$1; java_home=$2; framework=$3
base=$(cd "$(dirname "$0")/.." && pwd)
log=$target/prepare.log
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r" "$target/native"
: > "$log"
fail() { cat "$log" >&2; echo "prepare.sh: $1" >&2; exit 1; }

res_args=(); packages=()
for scope in compile runtime test; do
    for aar in "$target"/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar/$(basename "$aar" .aar)
        classes=$target/classes
        [ "$scope" = test ] && classes=$target/test-classes
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir" >>"$log" 2>&1 || fail "cannot unpack $aar"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && { unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' >>"$log" 2>&1 || fail "cannot unpack $jar"; }
        done
        [ "$scope" = test ] && continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt v1 does not take <id name="x"/> in values files
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$dir/res")
        fi
        pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" -F "$target/resources.ap_" >>"$log" 2>&1 \
    || fail "aapt failed"

gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libRGCore.so" "$base/stubs/rgcore/rgcore.c" -lm >>"$log" 2>&1 \
    || fail "gcc failed"
