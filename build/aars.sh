#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that the build copied into
# target/aars (main ones into target/classes, test ones into target/test-classes), then runs
# Debian's aapt over the app's resources and theirs, giving R.java for the app and for each
# library package that reads its own R, and the resource APK that Robolectric loads.
set -euo pipefail
base=$1 target=$2 framework=$3
work=$target/aars/unpacked
res_args=() packages=()

for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target/aars/$scope"/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] || continue
    unzip -qo "$dir/classes.jar" -d "$classes"
    if [ "$scope" = main ] && [ -n "$(find "$dir/res" -type f 2>/dev/null)" ]; then
      res_args+=(-S "$dir/res")
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      if [ "$(unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$")" != 0 ]; then
        packages+=("$pkg")
      fi
    fi
  done
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
