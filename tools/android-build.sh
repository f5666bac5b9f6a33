#!/usr/bin/env bash
# Unpacks the AARs and makes R and the resource apk with aapt.
# Called by the Maven build (maven-antrun-plugin) with the folders in its environment.
set -e
mkdir -p "$CLASSES" "$R_DIR"
res=() pkgs=()
for aar in "$AAR_DIR"/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$CLASSES" -x 'META-INF/*'
  if [ -d "$dir/res" ]; then
    [ -f "$dir/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/' "$dir/res/values/values.xml"
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$R_DIR" -F "$RES_APK" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
