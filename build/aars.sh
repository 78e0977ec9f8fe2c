#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the AARs that maven-dependency-plugin copied into
# target/aar/main and target/aar/test, puts their classes into target/classes and
# target/test-classes, and runs aapt once over the app's resources and the libraries' (R.java and
# target/resources.ap_). The com.android.support AARs keep their classes but not their resources,
# which clash with androidx's. Usage: build/aars.sh <framework-res.apk>
set -euo pipefail
t=target
res=(-S src/main/res)
packages=()
for kind in main test; do
  out=$t/classes
  [ $kind = test ] && out=$t/test-classes
  mkdir -p $out
  for aar in $t/aar/$kind/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $out
    done
    case $(basename "$aar") in com.android.support.*) continue ;; esac
    if [ $kind = main ] && [ -s "$dir/R.txt" ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
  done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$1" \
  -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
