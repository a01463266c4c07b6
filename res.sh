#!/usr/bin/env bash
# Run by Maven (pom.xml) before compiling: Debian's aapt links the app's resources with those of
# its AARs into R classes and the resource apk that Robolectric loads, and the AARs' classes are
# unpacked onto the class paths, since Maven puts no AAR there.
set -e
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/aar/x $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=(); pkgs=()
for a in $t/aar/main/*.aar; do
  d=$t/aar/x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
for a in $t/aar/test/*.aar; do
  unzip -qo "$a" classes.jar -d $t/aar/x/test && unzip -qo $t/aar/x/test/classes.jar -d $t/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.apk
echo "android_resource_apk=$PWD/$t/resources.apk" > $t/test-classes/com/android/tools/test_config.properties
