#!/usr/bin/env bash
# Build step run by Maven: unpacks the AARs that Maven copied to target/aar, puts their classes where
# compile (target/classes) and tests (target/test-classes, androidx.test only) see them, then makes R
# and the binary resources (target/resources.ap_) that Robolectric reads, with Debian's aapt.
set -e
cd "$(dirname "$0")/target"
res=() packages=()
mkdir -p aars gen test-classes/com/android/tools
for aar in aar/*.aar; do
  dir=aars/$(basename "$aar" .aar) out=classes
  case $dir in aars/androidx.test.*) out=test-classes ;; esac
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
  [ $out = classes ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J gen -F resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_resource_apk=%s\nandroid_custom_package=com.zm.game.kxcy\n' "$PWD/resources.ap_" \
  > test-classes/com/android/tools/test_config.properties
