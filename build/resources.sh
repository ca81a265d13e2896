#!/bin/bash
# Runs Debian's aapt over src/main/res and the AARs' res: writes target/resources.apk (what
# Robolectric reads), the R classes of ly.img.android and of the other R packages the code imports
# (com/altanix/app/R.java is given and not generated), and Robolectric's test_config.properties.
set -e
root=$1; target=$2; libs=$3
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen" "$target/test-classes/com/android/tools"
res=(-S "$root/src/main/res")
packages=$(cat "$root/build/r-packages.txt" | tr '\n' ':')
for lib in "$libs"/*/; do
  res+=(-S "$lib/res")
  packages+=$(cat "$lib/package"):
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --custom-package ly.img.android --extra-packages "${packages%:}" \
  -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.altanix.app
PROPS
