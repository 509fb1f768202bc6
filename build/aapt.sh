#!/bin/sh
# generate-sources step (exec-maven-plugin, from the project folder, after maven-dependency-plugin wrote the AAR
# paths to target/aars.txt):
# 0. copy src/main/java less the files of build/pending.txt (not compiling yet) to target/src, which both compilers read,
# 1. unpack each AAR to target/aar/NAME and its classes.jar (+ libs/*.jar) into target/classes,
# 2. patch the AAPT2-only syntax in the AARs' resources that aapt1 rejects,
# 3. one aapt1 run: R.java for the app and for every library that uses R, plus the binary resource APK,
# 4. tell Robolectric (binary resources mode) where the manifest and that APK are.
set -e
T=target; R=$T/generated-sources/r
mkdir -p $T/src
sed 's#^src/main/java/##' build/pending.txt | rsync -a --delete --delete-excluded --exclude-from=- src/main/java/ $T/src/
rm -rf $T/aar $R $T/classes; mkdir -p $T/aar $R $T/classes/com/android/tools
for a in $(tr : ' ' < $T/aars.txt); do
  d=$T/aar/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
done
sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
  $T/aar/*/res/values/values.xml
sed -i 's#"@id/#"@+id/#g' $T/aar/*/res/layout*/*.xml
rm -rf $T/aar/*/res/*-v3[1-9]*        # API 31+ resources cannot link against API-29 framework-res
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  $(for d in $T/aar/*/res; do printf ' -S %s' $d; done) \
  $([ -d src/main/assets ] && printf -- '-A src/main/assets') \
  --extra-packages $(for d in $T/aar/*; do [ -s $d/R.txt ] && sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml; done | paste -sd: -) \
  -I /usr/share/android-framework-res/framework-res.apk -J $R -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" \
  > $T/classes/com/android/tools/test_config.properties
