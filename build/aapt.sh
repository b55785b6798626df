#!/usr/bin/env bash
# Android resources + AAR classes for a Maven build. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin has copied the AAR files to target/aar-files/{main,test}/.
#
# Needs Debian's aapt v1 and the Android 10 framework resources (as root, once per machine):
#   apt-get update && apt-get install -y aapt android-framework-res
#
#  1) unzips every AAR to target/aar/<group.artifact-version>/ (test-only ones to target/aar-test/)
#     and rewrites the bits of aapt2-era values XML that aapt v1 rejects;
#  2) puts the AARs' classes.jar (and libs/*.jar) on the class path by unzipping them into
#     target/classes (test-only AARs, e.g. androidx.test:monitor: into target/test-classes);
#  3) compiles src/main/res + every AAR's res/ (+ src/main/assets) with aapt into
#     target/resources.ap_ (read by Robolectric, see test_config.properties) and writes R.java for
#     the app package and, with the same ids, for every AAR's package (--extra-packages) into
#     target/generated-sources/r (added as a source root by build-helper-maven-plugin).
# Optional: build/android-compat/{AndroidManifest.xml,res/} = framework attributes newer than
# API 29 (android:lStar for androidx.core >= 1.7); built into a second "android" package and passed
# to aapt as an extra -I.
set -euo pipefail
BASEDIR=$(cd "${1:?usage: aapt.sh BASEDIR [TARGET_DIR]}" && pwd)
mkdir -p "${2:-$BASEDIR/target}"
T=$(cd "${2:-$BASEDIR/target}" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"
COMPAT="$BASEDIR/build/android-compat"
GEN="$T/generated-sources/r"

command -v "$AAPT" >/dev/null 2>&1 || { echo "aapt.sh: '$AAPT' not found; as root: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "aapt.sh: $FRAMEWORK_RES missing; as root: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null 2>&1 || { echo "aapt.sh: unzip not found; as root: apt-get install -y unzip" >&2; exit 1; }
shopt -s nullglob

pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# aapt v1 rejects some syntax that aapt2-built AARs use in res/values*/:
#  - <id name="x"/>  -> <item type="id" name="x"/>       ("Found tag id where item is expected")
#  - <attr format="..." name="android:x"/> in a styleable -> <attr name="android:x"/>
#                    ("Attribute "android:x" has already been defined", constraintlayout 2.x)
fix_values() { # res-dir
  local f
  for f in "$1"/values*/*.xml; do
    sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' \
      "$f"
  done
}

# --- 1) unzip the AARs (only new or changed ones); drop dirs of AARs no longer copied ----------
unzip_aars() { # from-dir to-dir
  local a n d
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    n=$(basename "$a" .aar)
    if [ ! -d "$2/$n" ] || [ "$a" -nt "$2/$n" ]; then
      rm -rf "$2/$n"; unzip -qo "$a" -d "$2/$n"
      [ -d "$2/$n/res" ] && fix_values "$2/$n/res"
      touch "$2/$n"
    fi
  done
  for d in "$2"/*/; do
    n=$(basename "$d"); [ -f "$1/$n.aar" ] || rm -rf "$d"
  done
}
unzip_aars "$T/aar-files/main" "$T/aar"
unzip_aars "$T/aar-files/test" "$T/aar-test"

# --- 2) AAR classes onto the class path ----------------------------------------------------------
unpack_classes() { # aar-dir dest
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || true
  done
}
mkdir -p "$T/classes" "$T/test-classes"
for d in "$T"/aar/*/; do unpack_classes "$d" "$T/classes"; done
for d in "$T"/aar-test/*/; do
  [ -d "$T/aar/$(basename "$d")" ] && continue   # already on the main class path
  unpack_classes "$d" "$T/test-classes"
done

# --- 3) resources -------------------------------------------------------------------------------
APP_PKG=$(pkg_of "$MANIFEST")
res_args=(-S "$APP_RES")              # the first -S wins: app resources override the libraries'
extra=()
for d in "$T"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "${d%/}/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(pkg_of "$d/AndroidManifest.xml")
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then extra+=("$p"); fi
  fi
done
extra_list=$( ((${#extra[@]})) && printf '%s\n' "${extra[@]}" | sort -u | paste -sd: - || true)
asset_args=(); [ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

include_args=(-I "$FRAMEWORK_RES")
if [ -d "$COMPAT/res" ]; then
  "$AAPT" package -f -x -M "$COMPAT/AndroidManifest.xml" -S "$COMPAT/res" -F "$T/android-compat.apk"
  include_args+=(-I "$T/android-compat.apk")
fi

rm -rf "$GEN"; mkdir -p "$GEN"
cmd=("$AAPT" package -f --auto-add-overlay
     -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" "${include_args[@]}"
     -m -J "$GEN")
[ -n "$extra_list" ] && cmd+=(--extra-packages "$extra_list")
cmd+=(-F "$T/resources.ap_")
printf '%q ' "${cmd[@]}" > "$T/aapt-command.txt"; echo >> "$T/aapt-command.txt"

# the android-compat package makes aapt log harmless "ResourceType W ..." lines: drop them
if ! out=$("${cmd[@]}" 2>&1); then
  echo "aapt.sh: aapt failed; command in $T/aapt-command.txt" >&2
  printf '%s\n' "$out" | grep -v '^ResourceType W' >&2
  exit 1
fi
printf '%s\n' "$out" | grep -v '^ResourceType W' | grep -v '^[[:space:]]*$' >&2 || true
