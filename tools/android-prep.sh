#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase initialize) after dependency:copy-dependencies put
# every AAR into target/aar-files (main) and target/aar-files-test (test only).
#  1. unpack each AAR to target/aars/<name>/ and its classes.jar (+ libs/*.jar) into
#     target/classes or target/test-classes, which every compiler and surefire put on the class path;
#  2. aapt1: app res + each AAR's res -> target/resources.ap_ and R.java for the app and for
#     every AAR package that has resources (--extra-packages).
#  0. copy src/main/java, less the files named in excluded-sources.txt, to target/included-src,
#     the source root of kotlinc and javac.
# usage: android-prep.sh <basedir> <build dir>
set -euo pipefail
B=$1; T=$2

rm -rf "$T/included-src"; mkdir -p "$T"
cp -rp "$B/src/main/java" "$T/included-src"
sed -e 's/#.*//' -e '/^[[:space:]]*$/d' "$B/excluded-sources.txt" | while read -r f; do rm -f "$T/included-src/$f"; done
FW=/usr/share/android-framework-res/framework-res.apk

unpack() {  # <dir of .aar files> <classes dir>
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    o=$T/aars/$(basename "$a" .aar)
    [ "$o/.done" -nt "$a" ] && continue            # warm build: already unpacked
    rm -rf "$o"; mkdir -p "$o"
    unzip -qo "$a" -d "$o"
    # aapt1 can't read three things newer AARs contain: <id name=../> (lifecycle 2.3, savedstate 1.1),
    # a format on a redeclared android: attr (constraintlayout 2.x) and a layout's @id/x used
    # before its @+id/x (material 1.4). Rewrite the unpacked copies.
    [ -d "$o/res" ] && find "$o/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    [ -d "$o/res" ] && find "$o/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    for j in "$o"/classes.jar "$o"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF'
    done
    touch "$o/.done"
  done
}
unpack "$T/aar-files" "$T/classes"
unpack "$T/aar-files-test" "$T/test-classes"

GEN=$T/generated-sources/r
mkdir -p "$GEN"
args=(-S "$B/src/main/res")          # first -S wins on conflicts: app res first
pkgs=(com.gartedor.easyandroid com.gartedor.easyandroid.ui)   # own code imports R from these too
for a in "$T"/aar-files/*.aar; do
  d=$T/aars/$(basename "$a" .aar)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
[ -d "$B/src/main/assets" ] && args+=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$GEN" -F "$T/resources.ap_"
