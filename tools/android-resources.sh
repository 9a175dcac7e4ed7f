#!/usr/bin/env bash
# Android resource step for a plain-Maven build (runs in generate-sources).
#  1. unzips every AAR listed in $AAR_LIST (a ':'-separated class path written by
#     dependency:build-classpath) to target/aar/<name>/ and copies the classes of its
#     classes.jar and libs/*.jar into target/classes (so javac and surefire see them);
#  2. runs aapt over the app's res/ (and assets/) plus every AAR's (app first: with aapt1
#     the first -S wins), writing R.java for the app package, the packages in
#     $EXTRA_PACKAGES and every library whose R.txt is not empty, and a binary resources apk;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where the
#     manifest and the resources apk are.
set -euo pipefail
BASEDIR=${1:?basedir}; OUT=${2:?build dir}; AAR_LIST=${3:?aar list file}; EXTRA_PACKAGES=${4:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

pkg_of() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'; }
APP_PKG=$(pkg_of "$MANIFEST")

res_args=(-S "$RES")
asset_args=(); if [ -d "$ASSETS" ]; then asset_args=(-A "$ASSETS"); fi
packages=()
if [ -n "$EXTRA_PACKAGES" ]; then IFS=':,' read -r -a packages <<< "$EXTRA_PACKAGES"; fi
mkdir -p "$OUT/aar" "$OUT/classes"
IFS=':' read -r -a entries < "$AAR_LIST" || true   # no trailing newline
for aar in "${entries[@]}"; do
  [[ $aar == *.aar ]] || continue
  # <last groupId segment>.<artifactId>-<version>, from the repository layout
  name=$(awk -F/ '{print $(NF-3) "." $NF}' <<< "${aar%.aar}")
  dir=$OUT/aar/$name
  mark=$OUT/classes/META-INF/aar/$name
  if [ ! -f "$mark" ] || [ "$aar" -nt "$mark" ]; then
    rm -rf "$dir"; mkdir -p "$dir" "$(dirname "$mark")"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$OUT/classes"; fi
    done
    # make AAR resources that aapt2 accepts palatable to aapt1:
    #  - no format on a re-used android: attr in a styleable (constraintlayout 2.x:
    #    "Attribute "android:alpha" has already been defined")
    #  - <id name="x"/> -> <item type="id" name="x"/> (lifecycle 2.3+, savedstate 1.1+:
    #    "Found tag id where item is expected")
    #  - @id/x -> @+id/x in layouts (material 1.3+: "No resource found ... '@id/...'")
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<id name="([^"]*)"( *)\/>/<item type="id" name="\1"\2\/>/g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    fi
    touch "$mark"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then asset_args+=(-A "$dir/assets"); fi
  # a library with a non-empty R.txt may read <its package>.R at run time
  if [ -s "$dir/R.txt" ]; then packages+=("$(pkg_of "$dir/AndroidManifest.xml")"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v -x -F "$APP_PKG" | sort -u | paste -sd: -)

rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
  -J "$OUT/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-resources: $((${#res_args[@]} / 2)) res dirs, R for $APP_PKG${extra:+:$extra}"
