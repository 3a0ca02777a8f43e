#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes into target/classes (the compilers'
# and the tests' class path), links the app's resources (src/main/res) over theirs with Debian's aapt2
# into target/resources.ap_ for Robolectric, and writes the R classes of the AAR packages.
# Each resource keeps the id that the given R classes write (aapt2 --stable-ids); those R classes are kept as given.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aapt
gen=target/generated-sources/aapt
rm -rf "$out" "$gen"
mkdir -p "$out/flat" "$gen"

# "package:type/name = 0x7f......" for each field of the given R classes
# (the resource package is the manifest's, the application id; the app's R class stays in jp.co.galmemex.bizsd.v1)
app=jp.co.galmemex.bizsd.v1
manifest_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
for r in src/main/java/jp/co/galmemex/bizsd/v1/R.java src/main/java/com/zebra/ai/vision/R.java \
         src/main/java/jp/co/galmemex/biz/lib/externalserviceprotocolstack/R.java; do
  awk -v pkg="$manifest_package" '
    /static final class [a-z]+/ { for (i = 1; i <= NF; i++) if ($i == "class") type = $(i + 1) }
    type != "styleable" && /static int [A-Za-z0-9_]+ = [0-9]+;/ { sub(/;/, "", $NF); printf "%s:%s/%s = 0x%08x\n", pkg, type, $(NF - 2), $NF }
  ' "$r"
done | sort -u > "$out/stable-ids.txt"

# Debian's framework-res.apk is API 29; the AARs name one later framework attribute, android:attr/lStar (API 31).
# A one-attribute package "android" beside it gives that attribute its framework id.
shim=$out/framework-shim
mkdir -p "$shim/res/values"
echo '<manifest package="android"/>' > "$shim/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > "$shim/res/values/attrs.xml"
aapt2 compile --dir "$shim/res" -o "$shim/res.zip"
aapt2 link -x -o "$shim/shim.apk" --manifest "$shim/AndroidManifest.xml" "$shim/res.zip"

overlays=()
packages=()
mkdir -p target/classes
for file in target/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=target/aar/$name
  rm -rf "$aar"
  unzip -q -o "$file" 'classes.jar' 'res/*' AndroidManifest.xml -d "$aar" 2>/dev/null || true
  if [ -f "$aar/classes.jar" ]; then unzip -q -o "$aar/classes.jar" -d target/classes; fi
  if [ -f "$aar/AndroidManifest.xml" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
  if [ -d "$aar/res" ]; then
    aapt2 compile --dir "$aar/res" -o "$out/flat/$name.zip"
    overlays+=(-R "$out/flat/$name.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$out/flat/app.zip"

# Debian's aapt2 predates the manifest's <queries> (API 30), so it only warns of it
# the bundled AsLicense SDK (com.garmetra.aslicensesdk) reads its layouts and ids through its own R class
extra=$(printf '%s\n' "${packages[@]}" com.garmetra.aslicensesdk | grep -v "^$app\$" | sort -u | paste -sd: -)
aapt2 link -o target/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk -I "$shim/shim.apk" \
  --manifest src/main/AndroidManifest.xml --warn-manifest-validation --auto-add-overlay --stable-ids "$out/stable-ids.txt" \
  --java "$gen" --custom-package "$app" --extra-packages "$extra" $([ -d src/main/assets ] && echo -A src/main/assets) "${overlays[@]}" -R "$out/flat/app.zip"
# the app's own R class is the given one
rm -rf "$gen/jp/co/galmemex/bizsd/v1"
