#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aars: their classes.jar (and libs/*.jar)
# into $1/classes, their res/ and manifest package into $1/aar-res/<name>/.
set -e
target=$1
rm -rf "$target/aar-res" "$target/aar-tmp"
mkdir -p "$target/classes" "$target/aar-res"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  tmp="$target/aar-tmp/$name"
  mkdir -p "$tmp"
  unzip -q -o "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    # Kotlin's module files name the top-level functions (extensions such as View.isVisible).
    [ -f "$jar" ] && unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true
  done
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    mkdir -p "$target/aar-res/$name"
    cp -r "$tmp/res" "$target/aar-res/$name/res"
    # aapt2's <id name="x"/> is written as aapt's <item type="id" name="x"/>
    find "$target/aar-res/$name/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "$target/aar-res/$name/package"
  fi
done
rm -rf "$target/aar-tmp"
