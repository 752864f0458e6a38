#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin (copy-dependencies) has copied every AAR into
#   target/aars/main/*.aar   (compile + runtime scope)
#   target/aars/test/*.aar   (test + provided scope)
# It
#   0. unzips each AAR into target/aars-unpacked/{main,test}/<groupId>.<artifactId>-<version>/
#      (the pom's maven-clean-plugin execution empties target/aars first, so
#      a changed dependency version leaves no stale AAR behind);
#   1. extracts each AAR's classes.jar and libs/*.jar into target/classes
#      (main AARs) or target/test-classes (test AARs), because Maven puts
#      no AAR on a class path;
#   2. runs aapt (aapt1, Debian package "aapt") once over the app's
#      res/ and every AAR's res/, writing R.java for the app package and
#      for every AAR package (--extra-packages) and a resource apk that
#      Robolectric loads in binary resource mode;
#   3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
APP_PACKAGE=${3:?app package}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
MAIN_COPIES=$TARGET/aars/main
TEST_COPIES=$TARGET/aars/test
MAIN_AARS=$TARGET/aars-unpacked/main
TEST_AARS=$TARGET/aars-unpacked/test
GEN_R=$TARGET/generated-sources/r
GEN_TEST_RES=$TARGET/generated-test-resources/robolectric
OUT=$TARGET/android

command -v "$AAPT" >/dev/null 2>&1 || { echo "ERROR: '$AAPT' not found; apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "ERROR: $FRAMEWORK_RES missing; apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null 2>&1 || { echo "ERROR: unzip not found; apt-get install unzip" >&2; exit 1; }

mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$OUT"
rm -rf "$GEN_R" "$GEN_TEST_RES"
mkdir -p "$GEN_R" "$GEN_TEST_RES/com/android/tools"

# 0. unpack AARs (maven-dependency-plugin's unpack goals know no "aar" archiver)
unpack_aars() { # copies-dir unpacked-dir
  mkdir -p "$2"
  local a d n
  for d in "$2"/*/; do   # drop what is no longer a dependency
    [ -d "$d" ] || continue
    n=$(basename "$d")
    [ -f "$1/$n.aar" ] || rm -rf "$d"
  done
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    d=$2/$n
    if [ ! -f "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; touch "$d/.unpacked"
    fi
  done
}
unpack_aars "$MAIN_COPIES" "$MAIN_AARS"
unpack_aars "$TEST_COPIES" "$TEST_AARS"

# 1. classes.jar (+ libs/*.jar) of each AAR onto the class path
extract_jars() { # aar-dir dest
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    # -o overwrite, -q quiet
    unzip -qo "$j" -d "$2"
  done
}

RES_ARGS=()
PACKAGES=()
for d in "$MAIN_AARS"/*/; do
  [ -d "$d" ] || continue
  d=${d%/}
  extract_jars "$d" "$TARGET/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && PACKAGES+=("$pkg")
  fi
done
for d in "$TEST_AARS"/*/; do
  [ -d "$d" ] || continue
  extract_jars "${d%/}" "$TARGET/test-classes"
done

# R classes of packages that the app's code names but no served AAR brings
PACKAGES+=(com.devlomi.record_view com.smarteist.autoimageslider)

EXTRA_ARGS=()
if [ ${#PACKAGES[@]} -gt 0 ]; then
  EXTRA_ARGS=(--extra-packages "$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)")
fi

ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")

# 2. aapt: the app's res/ comes first (highest priority), AARs are overlays
#    (AAR order is alphabetical; with the pinned set no two AARs define the same
#    resource, only shared <attr>s, which aapt merges)
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -S "$RES" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  "${EXTRA_ARGS[@]}" \
  -J "$GEN_R" \
  -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null

# 3. Robolectric's build-system API (read by RobolectricTestRunner)
cat > "$GEN_TEST_RES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
