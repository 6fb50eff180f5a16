#!/usr/bin/env bash
# Android resources and AAR classes for a plain Maven build. Run by exec-maven-plugin (generate-sources)
# after dependency:build-classpath wrote the AAR paths, in pom order (dependents before dependencies):
# target/aars-main.txt (compile+runtime scope) and target/aars-all.txt (all scopes).
#  1. unpacks each AAR to target/aar/; its classes.jar (+ libs/*.jar) is unzipped into target/classes
#     (test-only AARs: target/test-classes), so every plugin sees them without further configuration
#  2. compiles each AAR's res/ with aapt2 (adapted to Android 10's aapt2 by fix_res) and links them with
#     the app's res/ and assets/ into target/app.ap_; writes R.java for the app and, from each AAR's
#     R.txt, for each library package into target/generated-sources/r
#  3. writes com/android/tools/test_config.properties, which points Robolectric at that resource APK
# Needs Debian's aapt2 and API 29 framework resources: apt-get install -y aapt android-framework-res
set -euo pipefail
cd "$(dirname "$0")"
T=target APP_PKG=com.norbelia.music.player
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-/usr/lib/android-sdk/build-tools/debian/aapt2}
[ -x "$AAPT2" ] && [ -f "$FW" ] || { echo "android-res.sh needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# Android 10's aapt2 knows API 29 resources only and predates <macro>: adapt a library's res/
fix_res() {
  # -v30+ qualified dirs name resources API 29 lacks (and only refine newer devices): drop them
  find "$1" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  # androidx.core (1.7+) names android:lStar (API 31) in a styleable; a local attr keeps the
  # R.styleable.ColorStateListItem_android_lStar field that core's code reads
  sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' "$1"/values*/*.xml 2>/dev/null || true
  sed -i 's# android:lStar="[^"]*"##' "$1"/color*/*.xml 2>/dev/null || true
  # expand <macro>s (material 1.9+) in place
  if grep -qs '<macro ' "$1"/values*/*.xml; then perl -e '
    my ($dir) = @ARGV; my %m; my @f = glob("$dir/*/*.xml");
    for (@f) { open my $h, "<", $_; local $/; my $t = <$h>; $m{$1} = $2 while $t =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g }
    for (@f) { open my $h, "<", $_; local $/; my $t = <$h>; close $h; my $o = $t;
      $t =~ s/\s*<macro name="[^"]+">[^<]*<\/macro>//g; 1 while $t =~ s/\@macro\/(\w+)/$m{$1}/g;
      if ($t ne $o) { open $h, ">", $_; print $h $t } }' "$1"; fi
}

mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
main=":$(cat $T/aars-main.txt):"
overlays=() assets=() declare -A rtxt=()
IFS=: read -ra aars < $T/aars-all.txt || true   # (the file has no trailing newline)
for aar in "${aars[@]}"; do
  v=${aar%/*} a=${v%/*} g=${a%/*}; d=$T/aar/${g##*/}.${a##*/}-${v##*/}   # e.g. target/aar/core.core-1.13.1
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
    out=$T/classes; [[ $main == *":$aar:"* ]] || out=$T/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $out
      # built against the old support library: its class names are mapped to AndroidX's
      if unzip -p "$j" | grep -ca 'android/support/' >/dev/null; then
        unzip -Z1 "$j" '*.class' | sed "s#^#$out/#" | xargs python3 tools/jetify.py; fi; fi; done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then fix_res "$d/res"; "$AAPT2" compile --dir "$d/res" -o "$d/res.flata"; fi
  fi
  if [ -f "$d/res.flata" ]; then overlays=(-R "$d/res.flata" "${overlays[@]}"); fi  # dependents override dependencies
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ]; then rtxt[$pkg]+=" $d/R.txt"; fi
done
if [ -d src/main/assets ]; then assets=(-A src/main/assets "${assets[@]}"); fi
rm -rf $T/generated-sources/r/* $T/app-res
cp -r src/main/res $T/app-res && fix_res $T/app-res   # the app's own -v30+ dirs can't link against API 29 either
"$AAPT2" compile --dir $T/app-res -o $T/app-res.flata
"$AAPT2" link -o $T/app.ap_ -I "$FW" --manifest src/main/AndroidManifest.xml "${overlays[@]}" -R $T/app-res.flata \
  "${assets[@]}" --auto-add-overlay --java $T/generated-sources/r --output-text-symbols $T/R.txt
# a library's R class: the symbols of its R.txt with the app's final ids (as the Android Gradle plugin does)
for pkg in "${!rtxt[@]}"; do
  [ "$pkg" = "$APP_PKG" ] && continue
  f=$T/generated-sources/r/${pkg//.//}/R.java; mkdir -p "$(dirname "$f")"
  awk -v pkg="$pkg" 'FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    ($2 " " $3) in val && !seen[$2 " " $3]++ {
      v = val[$2 " " $3]; body[$2] = body[$2] "    public static " ($1 == "int[]" ? "int[] " $3 " = new int[] " : "int " $3 " = ") v ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]; print "}" }' $T/R.txt ${rtxt[$pkg]} > "$f"
done
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$APP_PKG
PROPS
# the framework's code (com.norbelia.total) reads the same resources through its own R
mkdir -p $T/generated-sources/r/com/norbelia/total
sed 's/^package com\.norbelia\.music\.player;/package com.norbelia.total;/' \
  $T/generated-sources/r/com/norbelia/music/player/R.java > $T/generated-sources/r/com/norbelia/total/R.java
