#!/bin/sh
# Unpacks the AndroidX AARs (classes onto the class path, res/ for aapt) and compiles the app's resources into R and target/resources.ap_.
set -e
mkdir -p target/classes target/generated-sources/r
for a in target/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"
  (cd "$d" && jar xf "../$(basename "$a")")
  (cd target/classes && jar xf "../aar/$(basename "$d")/classes.jar")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  $(for d in target/aar/*/res; do [ -d "$d" ] && printf -- '-S %s ' "$d"; done) $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' target/aar/*/AndroidManifest.xml | sort -u | paste -sd:)"
