#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs listed in target/aars.txt, puts their classes
# into target/classes (those only the tests use into target/test-classes), and compiles the app's
# and the libraries' resources with Debian's aapt v1 into target/generated-sources/r (R classes)
# and target/resources.ap_ (read by Robolectric).
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
target=target
aar_dir=$target/aar
mkdir -p "$aar_dir" "$target/classes" "$target/generated-sources/r"

res_args=(-S src/main/res)
asset_args=(-A src/main/assets)
packages=()

IFS=: read -r -a aars < "$target/aars.txt" || true
for aar in "${aars[@]}"; do
  name=$(basename "$aar" .aar)
  dir=$aar_dir/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 (API 29) can't read newer resource syntax or folders.
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    fi
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# Robolectric's own AARs go with the tests' classes only.
mkdir -p "$target/test-classes"
IFS=: read -r -a test_aars < "$target/test-aars.txt" || true
for aar in "${test_aars[@]}"; do
  if [[ ":${aars[*]}:" != *"$aar"* ]]; then
    unzip -q -o -d "$target/test-classes" "$aar" classes.jar && unzip -q -o "$target/test-classes/classes.jar" -d "$target/test-classes"
    rm -f "$target/test-classes/classes.jar"
  fi
done

# Every @id/ that a layout names before its @+id/ must be declared beforehand.
ids_res=$target/ids-res
mkdir -p "$ids_res/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_]+' src/main/res "$aar_dir"/*/res 2>/dev/null | sed 's#@id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$ids_res/values/ids.xml"
res_args+=(-S "$ids_res")

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework_res" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
