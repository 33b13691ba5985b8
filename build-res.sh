#!/bin/sh
# Unpacks the AAR dependencies, puts their classes on the class path, makes R with Debian's aapt
# and builds the native stand-ins of stubs/native into target/native.
set -e
cd "$(dirname "$0")"
T=target; S=""; PK=""
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/native
for f in $T/aar/*.aar; do
  a=${f%.aar}; mkdir -p $a; (cd $a && unzip -qo ../$(basename $f))
  [ -f $a/classes.jar ] && (cd $T/classes && unzip -qo ../../$a/classes.jar -x 'META-INF/*')
  if [ -d $a/res ] && [ -n "$(ls $a/res)" ]; then S="$S -S $a/res"; PK="$PK:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1)"; fi
done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $A $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${PK#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.daldevik.ycsfrz
P
[ -f stubs/native/build.sh ] && sh stubs/native/build.sh $T/native
exit 0
