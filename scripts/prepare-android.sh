#!/usr/bin/env bash
# Runs before Maven: fetches the androidx/Material AARs, unpacks them, makes R and the binary
# resource package with Debian's aapt, and merges the AARs' classes into build/android-libraries.jar.
set -euo pipefail
cd "$(dirname "$0")/.."
B=build
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }

if [ ! -f "$B/aar/.unpacked" ]; then
    rm -rf "$B/aar"
    mvn -q -B -f android/pom.xml dependency:copy
    for f in "$B"/aar/*.aar; do
        d="${f%.aar}"
        mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$f")")
        # Debian's aapt (v1) rejects <id name="x"/> in values; the item form means the same.
        [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    done
    touch "$B/aar/.unpacked"
fi

res_args=() packages=()
for d in "$B"/aar/*/; do
    d="${d%/}"
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done

rm -rf "$B/generated" && mkdir -p "$B/generated"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$B/generated" -F "$B/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

if [ ! -f "$B/android-libraries.jar" ]; then
    rm -rf "$B/classes" && mkdir -p "$B/classes"
    for d in "$B"/aar/*/; do
        for j in "$d"classes.jar "$d"libs/*.jar; do
            [ -f "$j" ] && (cd "$B/classes" && jar xf "../../$j")
        done
    done
    rm -rf "$B/classes/META-INF"
    jar cf "$B/android-libraries.jar" -C "$B/classes" .
    rm -rf "$B/classes"
fi
