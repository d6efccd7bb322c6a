#!/bin/bash
# Android resource + AAR step for a Maven-only build (run by exec-maven-plugin in generate-sources).
#   $1 = classpath of jetifier-processor (exec-maven-plugin <classpath/> of its plugin dependencies)
#   $2 = build directory (default: target)
# Input : target/aar/*.aar       main AARs   (maven-dependency-plugin copy-dependencies, prependGroupId)
#         target/aar-test/*.aar  test AARs   (androidx.test monitor, espresso-idling-resource)
# Output: target/classes/**              classes.jar (+ libs/*.jar) of every main AAR
#         target/test-classes/**         classes.jar of every test AAR + com/android/tools/test_config.properties
#         target/generated-sources/r     R.java for the app package and every AAR package (one resource table)
#         target/app.ap_                 resource APK (resources.arsc + binary XML + manifest) for Robolectric
set -euo pipefail
JETIFIER_CP="$1"
T=$(realpath -m "${2:-target}")
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf $T/jetified $T/aar-x $T/generated-sources/r $T/assets
mkdir -p $T/jetified $T/aar-x $T/generated-sources/r $T/assets $T/classes $T/test-classes/com/android/tools

# 1. Jetify every non-androidx AAR (betterpickers was built against android.support.*).
legacy=()
for a in $T/aar/*.aar; do case $(basename $a) in androidx.*) ;; *) legacy+=("$a");; esac; done
if [ ${#legacy[@]} -gt 0 ]; then
  java -cp "$JETIFIER_CP" tools/Jetify.java $T/jetified "${legacy[@]}"
fi

# 2. Unpack AARs; classes go straight into the output dirs so javac and surefire see them.
res_args=(); pkgs=()
unpack() { # aar dest-classes-dir
  local n d; n=$(basename "$1" .aar); d=$T/aar-x/$n
  unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' -d "$2" 2>/dev/null; fi
  done
  # R class for every AAR whose R.txt is non-empty (as the Android Gradle plugin does)
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) does not know the <id name="x"/> shorthand that newer AARs use in values.xml
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/assets/; fi
}
for a in $T/aar/*.aar; do
  if [ -f "$T/jetified/$(basename $a)" ]; then a=$T/jetified/$(basename $a); fi
  unpack "$a" $T/classes
done
for a in $T/aar-test/*.aar; do if [ -f "$a" ]; then unpack "$a" $T/test-classes; fi; done

# 3. One resource table for app + libraries: app res first (wins), libraries as overlays.
extra=(); if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi  # app assets win
aapt package -f -m --auto-add-overlay \
  -M $MANIFEST -I "$FRAMEWORK_RES" -S src/main/res "${res_args[@]}" -A $T/assets \
  -J $T/generated-sources/r "${extra[@]}" -F $T/app.ap_

# 4. Tell Robolectric (binary resources mode) where things are.
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_merged_resources=$PWD/src/main/res
android_merged_assets=$T/assets
android_resource_apk=$T/app.ap_
android_custom_package=$pkg
PROPS
echo "android-build: ${#pkgs[@]} library resource packages, R.java in $T/generated-sources/r, $T/app.ap_"
