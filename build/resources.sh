#!/bin/bash
# Puts the AAR libraries' classes on the class path and compiles the app's resources with Debian's
# aapt into the R classes and the resources apk that Robolectric reads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes/com/android/tools"
res=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    # aapt 1 knows <item type="id" name=.../> but not <id name=.../>
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # support-compat serves PermissionHelper's classes; its resources repeat androidx.core's
    if [ "$pkg" = android.support.compat ]; then continue; fi
    # androidx.recyclerview's R classes are the project's own (src/main/java/androidx/recyclerview)
    # and no id that a layout names before it declares it
    find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
    if [ "$pkg" != androidx.recyclerview ]; then pkgs+=("$pkg"); fi
  fi
done
rm -rf "$T/classes/META-INF"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S stubs/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -m -J "$T/generated-sources/r" -F "$T/resources.ap_"
python3 build/pin_types.py "$T/resources.ap_" "$T/generated-sources/r"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.alledor.masjidi
PROPS
