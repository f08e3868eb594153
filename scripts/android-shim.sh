#!/usr/bin/env bash
# Builds target/android/android-extra.apk: a resource-only "android" package (id 0x01, aapt -x)
# holding placeholder definitions, with their real public ids, of every public framework
# resource that the API 35 android.R (from the android-all jar) has and API 29 framework-res.apk
# lacks (android:lStar, @android:color/system_accent1_*, ...). Passed to aapt as a 2nd -I, it lets
# aapt v1 compile AARs built against API 31+; at run time Robolectric (SDK 35) resolves the real ones.
# Usage: android-shim.sh <android-all.jar> <framework-res.apk> <out dir> <java.home>
set -euo pipefail
jar=$1; fw=$2; out=$3; javahome=$4
apk=$out/android-extra.apk
[ -f "$apk" ] && [ "$apk" -nt "$jar" ] && [ "$apk" -nt "$0" ] && exit 0
work=$out/android-extra; rm -rf "$work"; mkdir -p "$work/res/values"
types="attr id style string dimen color array drawable integer bool fraction"
# names the API 29 framework already has, as R field names (style dots -> underscores)
aapt d resources "$fw" 2>/dev/null | grep -oE 'spec resource 0x01[0-9a-f]{6} android:[a-z]+/[A-Za-z0-9_.]+' \
  | sed -E 's#.* android:([a-z]+)/(.*)#\1 \2#; s#\.#_#g' | sort -u > "$work/have.txt"
classes=(); for t in $types; do classes+=("android.R\$$t"); done
"$javahome/bin/javap" -constants -classpath "$jar" "${classes[@]}" > "$work/r.txt"
awk -v have="$work/have.txt" -v values="$work/res/values/values.xml" -v public="$work/res/values/public.xml" '
  BEGIN { while ((getline l < have) > 0) { split(l, a, " "); h[a[1] " " a[2]] = 1 }
          print "<resources>" > values; print "<resources>" > public }
  /^public final class android\.R\$/ { t = $4; sub(/.*\$/, "", t); sub(/\{/, "", t); next }
  /public static final int [A-Za-z0-9_]+ = -?[0-9]+;/ {
    n = $5; id = $7; sub(/;/, "", id)
    if ((t " " n) in h) next
    name = n; if (t == "style") gsub(/_/, ".", name)
    if (t == "attr") {
      f = (n == "lStar") ? "float" : "reference|string|integer|boolean|color|float|dimension|fraction"
      printf "  <attr name=\"%s\" format=\"%s\"/>\n", name, f > values
    } else if (t == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", name > values
    else if (t == "style") printf "  <style name=\"%s\"/>\n", name > values
    else if (t == "string") printf "  <string name=\"%s\">%s</string>\n", name, name > values
    else if (t == "dimen") printf "  <dimen name=\"%s\">0dp</dimen>\n", name > values
    else if (t == "color") printf "  <color name=\"%s\">#ff888888</color>\n", name > values
    else if (t == "drawable") printf "  <drawable name=\"%s\">#00000000</drawable>\n", name > values
    else if (t == "integer") printf "  <integer name=\"%s\">0</integer>\n", name > values
    else if (t == "bool") printf "  <bool name=\"%s\">false</bool>\n", name > values
    else if (t == "array") printf "  <array name=\"%s\"/>\n", name > values
    else if (t == "fraction") printf "  <fraction name=\"%s\">0%%</fraction>\n", name > values
    else next
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, name, id > public
    count++
  }
  END { print "</resources>" > values; print "</resources>" > public; print "android-shim: " count " API 30+ framework resources" }
' "$work/r.txt"
printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n' > "$work/AndroidManifest.xml"
aapt package -f -x -M "$work/AndroidManifest.xml" -S "$work/res" -F "$apk"
