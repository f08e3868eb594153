#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin has copied every
# AAR of the dependency tree to target/aar-files/main/*.aar (compile+runtime) and
# target/aar-files/test/*.aar (test only).
#  1. unpacks each AAR to target/aars/{main,test}/<name>/ and extracts its classes.jar
#     (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  2. compiles app res + all main AARs' res with aapt v1 into target/android/resources.ap_ and
#     generates R.java (final ints) for the app package and every AAR package.
#  (aapt gets -I framework-res.apk (API 29) plus -I android-extra.apk from android-shim.sh)
# Usage: android-prep.sh <basedir> <build dir> <framework-res.apk> <java.home> <android-all.jar>
set -euo pipefail
base=$1; target=$2; framework=$3; javahome=$4; androidall=$5
out=$target/android
gen=$target/generated-sources/r
mkdir -p "$out" "$target/classes" "$target/test-classes"

# 0. the compiled source tree: src/main/java and stubs/java as links, less the files (or folders,
#    ending in /) that excluded-sources.txt names; kotlinc and javac both read target/src-active
src=$target/src-active
rm -rf "$src"; mkdir -p "$src"
grep -v '^\s*\(#\|$\)' "$base/excluded-sources.txt" 2>/dev/null | sed 's/\s*#.*//; s/\s*$//' > "$target/excluded.list" || true
for root in src/main/java stubs/java; do
  [ -d "$base/$root" ] || continue
  (cd "$base" && find "$root" -type f \( -name '*.java' -o -name '*.kt' \)) \
    | awk -v list="$target/excluded.list" 'BEGIN { while ((getline l < list) > 0) { if (l ~ /\/$/) dirs[l] = 1; else files[l] = 1 } }
        { if ($0 in files) next; for (d in dirs) if (index($0, d) == 1) next; print }' \
    | while IFS= read -r f; do
        rel=${f#"$root"/}; mkdir -p "$src/$(dirname "$rel")"; ln -s "$base/$f" "$src/$rel"
      done
done

unzip_to() { # $1 zip, $2 dest dir  (unzip if present, else the JDK's jar tool)
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -qo "$1" -d "$2"
  else
    (cd "$2" && "$javahome/bin/jar" xf "$1")
  fi
}
unpack_all() { # $1 kind (main|test), $2 classes dest
  local f name d j
  for f in "$target/aar-files/$1"/*.aar; do
    [ -f "$f" ] || continue
    name=$(basename "$f" .aar); d=$target/aars/$1/$name
    [ -f "$d/.done" ] && continue   # names carry versions
    rm -rf "$d"; unzip_to "$f" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip_to "$j" "$2"
    done
    # aapt v1 doesn't take some aapt2-isms found in newer AARs' values: rewrite them
    #   <id name="x"/>                              -> <item type="id" name="x"/>
    #   <attr format="f" name="android:x"/> (in a declare-styleable) -> <attr name="android:x"/>
    #   <dimen name="x">30%</dimen>                 -> <item type="dimen" name="x" format="fraction">30%</item>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="\([^"]*\)"\s*></id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
        -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' \
        -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\?\)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g' {} +
      #   <macro name="m">v</macro> + "@macro/m" (aapt2 macros, material >= 1.6) -> v inlined
      if grep -rqs '<macro ' "$d/res"; then
        grep -rhs '<macro ' "$d/res" --include='*.xml' \
          | sed -nE 's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1\\b|\2|g#p' > "$d/macros.sed"
        find "$d/res" -name '*.xml' -exec sed -i -f "$d/macros.sed" -e '/<macro /d' {} +
      fi
      #   forward references "@id/x" (aapt2 collects ids first; aapt v1 doesn't) -> "@+id/x"
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.done"
  done
  rm -f "$2/META-INF/MANIFEST.MF" "$2/module-info.class"
}
t0=$(date +%s.%N)
# the set of AARs changed (a version bump without mvn clean): start over, or stale res/classes stay
list=$(ls "$target/aar-files/main" "$target/aar-files/test" 2>/dev/null | sort)
if [ -d "$target/aars" ] && [ "$list" != "$(cat "$target/aars/.list" 2>/dev/null)" ]; then
  echo "android-prep: AAR set changed, re-extracting"
  rm -rf "$target/aars" "$target/classes" "$target/test-classes"
  mkdir -p "$target/classes" "$target/test-classes"
fi
mkdir -p "$target/aars"; printf '%s' "$list" > "$target/aars/.list"
unpack_all main "$target/classes"
# arouter-api's support-library names to AndroidX, as the Android build's jetifier does
python3 "$(dirname "$0")/arouter-jetify.py" --dir "$target/classes/com/alibaba/android/arouter"
unpack_all test "$target/test-classes"
t1=$(date +%s.%N)

S=(-S "$base/src/main/res")
A=()
[ -d "$base/src/main/assets" ] && A+=(-A "$base/src/main/assets")
for d in "$target/aars/main"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && S+=(-S "$d/res")
done
rm -rf "$gen"; mkdir -p "$gen" "$out/assets"
cp "$base/src/main/AndroidManifest.xml" "$out/AndroidManifest.xml"
bash "$(dirname "$0")/android-shim.sh" "$androidall" "$framework" "$out" "$javahome"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${S[@]}" "${A[@]}" \
  -I "$framework" -I "$out/android-extra.apk" \
  --output-text-symbols "$out" \
  -J "$gen" \
  -F "$out/resources.ap_" \
  2>&1 | { grep -v 'ResourceType W' || true; }  # the shim sharing package id 0x01 makes aapt warn per lookup
{ set +x; } 2>/dev/null
# the app's modules each had an R of their own holding the whole app's resources: one copy each,
# with the module's own resources under its hidden names (scripts/module-r.py)
python3 "$base/scripts/module-r.py" "$gen" "$base/scripts/r-packages.txt"
# R.java for each library package: only that library's symbols (from its R.txt), final values
# from the app's R.txt (aapt --extra-packages would copy the app's whole R into every package)
declare -A rtxts=()
for d in "$target/aars/main"/*/; do
  d=${d%/}
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] || continue
  if [ -s "$d/R.txt" ]; then rtxts[$p]="${rtxts[$p]:-} $d/R.txt"
  elif [ ! -e "$d/R.txt" ] && [ -d "$d/res" ]; then rtxts[$p]="${rtxts[$p]:-} $out/R.txt"  # res, no R.txt: all
  fi
done
for p in "${!rtxts[@]}"; do
  mkdir -p "$gen/${p//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$p" -f "$(dirname "$0")/rjava.awk" ${rtxts[$p]} "$out/R.txt" > "$gen/${p//.//}/R.java"
done
t2=$(date +%s.%N)
awk -v a="$t0" -v b="$t1" -v c="$t2" -v n="$(find "$gen" -name R.java | wc -l)" 'BEGIN{printf "android-prep: unpack %.1fs, aapt %.1fs, %d R.java files\n", b-a, c-b, n}'
