#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for, run by pom.xml before compiling:
# unpacks the AARs (their classes go on the class path, their res to aapt), makes R and the
# resource package with Debian's aapt, tells Robolectric where the app's manifest and resources are,
# and makes the certificate of the API stand-in in stubs/.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() pkgs=()
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "../../aars/$(basename "$f")")
  (cd $t/classes && jar xf "../aar/$(basename "$d")/classes.jar")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=rgv.project.youtubesearch\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
[ -f $t/standin.p12 ] || keytool -genkeypair -keystore $t/standin.p12 -storetype PKCS12 \
  -storepass standin -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=www.googleapis.com -ext SAN=dns:www.googleapis.com,dns:i.ytimg.com
