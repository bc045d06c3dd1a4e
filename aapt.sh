#!/usr/bin/env bash
# Makes R.java (app, lib and every AAR package) and the binary resources with Debian's aapt,
# and unpacks each AAR's classes into target/classes. Run by Maven in generate-sources.
set -e
T=target
pk="com.garvevex.lib"; S=""
for f in $T/aar/*.aar; do d=${f%.aar}; mkdir -p $d; (cd $d && unzip -qo ../$(basename $f));
  if [ -f $d/classes.jar ]; then (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*'); fi
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S="$S -S $d/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pk="$pk:$p"; fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets --extra-packages $pk -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# Robolectric needs androidx.test classes that come only as AARs: unpack them for the tests.
mkdir -p $T/test-aar-classes
for f in $T/test-aar/*.aar; do [ -f "$f" ] && unzip -p "$f" classes.jar > $T/test-aar.jar && (cd $T/test-aar-classes && unzip -qo ../test-aar.jar -x 'META-INF/*'); done
mkdir -p $T/classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.vellevan.wallet\n' $PWD/src/main/AndroidManifest.xml $PWD/$T/resources.ap_ > $T/classes/com/android/tools/test_config.properties
