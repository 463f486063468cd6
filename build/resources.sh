#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs that Maven copied to
# target/aars, puts their classes where javac and surefire see them, makes R and the resource
# package with aapt, and writes the file by which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/classes $out/aar $out/generated-sources/r $out/test-classes/com/android/tools
res=()
packages=()
for aar in $out/aars/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $out/classes; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  -F $out/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The Graph API stand-in's certificate for graph.facebook.com: its key store and the tests' trust store.
if [ ! -f $out/graph-stub.p12 ]; then
  keytool -genkeypair -alias graph -keyalg RSA -keysize 2048 -validity 3650 -dname CN=graph.facebook.com \
    -ext san=dns:graph.facebook.com -storetype PKCS12 -keystore $out/graph-stub.p12 -storepass changeit \
    -keypass changeit 2>/dev/null
fi
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.drarevia
PROPS
