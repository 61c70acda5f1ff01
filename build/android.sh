#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project directory, after
# maven-dependency-plugin has copied every resolved AAR to target/aar/*.aar.
#   $1 = project test class path (only used to find ASM for Jetify.java)
# 1. unzips each AAR to target/aar/<name>/ and extracts its classes.jar and libs/*.jar into
#    target/classes (build/Jetify.java; rewrites old android.support references to androidx)
# 2. compiles app + library resources with aapt -> target/resources.ap_ and
#    target/generated-sources/r/**/R.java (one R per library package, and one for the video
#    library com.lanrazo.weixinrecorded, which shares the app's res)
# 3. writes com/android/tools/test_config.properties so Robolectric finds the manifest and resource apk
set -eu
CP="$1"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=()
pkgs=()
jars=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}/
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  # aapt 1 does not know the <id name=".."/> shorthand that newer AARs use
  find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then jars+=("$j"); fi
  done
  if [ -d "$d"res ]; then   # only libraries with resources need an R class
    res+=(-S "$d"res)
    pkgs+=("$(pkg_of "$d"AndroidManifest.xml)")
  fi
done
java -cp "$CP" build/Jetify.java $T/classes "${jars[@]}"

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK \
  --extra-packages "$(printf '%s\n' com.lanrazo.weixinrecorded "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(pkg_of src/main/AndroidManifest.xml)
PROPS
