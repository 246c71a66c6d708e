#!/bin/bash
# Android resource + AAR step for a plain Maven build; exec-maven-plugin runs it in generate-sources,
# right after maven-dependency-plugin:copy-dependencies has put every AAR in target/aar/<scope>/.
#  - each AAR is unzipped to target/aar-x/<groupId.artifactId>/
#  - its classes.jar (and libs/*.jar) is unpacked into target/classes (compile scope) or
#    target/test-classes (test scope, e.g. androidx.test:monitor)
#  - every AAR res/ is merged with src/main/res by Debian's aapt, which writes R.java for the app
#    package and for each library package that has resources, plus target/resources.ap_
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unzip_to() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else python3 -m zipfile -e "$1" "$2"; fi; }

rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res=(-S src/main/res)   # first -S wins: app resources override library resources
pkgs=()
for aar in "$T"/aar/*/*.aar; do
  x="$T/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$x" && unzip_to "$aar" "$x"
  case "$aar" in */aar/test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for jar in "$x/classes.jar" "$x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip_to "$jar" "$out"; fi
  done
  if [ -n "$(ls -A "$x/res" 2>/dev/null)" ]; then
    res+=(-S "$x/res")
    pkgs+=("$(grep -m1 -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
