#!/bin/bash
# Android build steps Maven lacks; run by maven-antrun-plugin (phase generate-sources)
# from the project folder.
#   android.sh unpack : unpack the AARs that maven-dependency-plugin copied to target/aar-files
#                       (Maven has no 'aar' unarchiver) into target/aars/<name>/, and put their
#                       classes.jar (+ libs/*.jar) classes into target/classes (test AARs:
#                       target/test-classes), so javac and the test class path see them.
#   android.sh aapt   : link app + AAR resources with Debian's aapt (apt-get install aapt) against
#                       the framework resources in android-all 14 (API 34; target/android-framework.jar,
#                       copied by maven-dependency-plugin): R.java for the app package and for every
#                       AAR package (--extra-packages), and
#                       target/resources.ap_ (resources.arsc + binary manifest) for Robolectric.
set -euo pipefail
B=target
unpack() { # $1 folder of .aar files, $2 folder for unpacked AARs, $3 classes folder
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$3"; fi
    done
    if [ -d "$d/res" ]; then
      # aapt1 lacks the <id name=".."/> shorthand of newer AARs, takes a format on an android:
      # attr inside a styleable for a second definition, and wants "@+id/" where a layout names
      # an id before defining it: rewrite these three
      sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
             -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
             "$d"/res/values*/*.xml 2>/dev/null || true
      sed -i 's#"@id/#"@+id/#g' "$d"/res/layout*/*.xml 2>/dev/null || true
    fi
  done
}
case "$1" in
unpack)
  unpack $B/aar-files $B/aars $B/classes
  unpack $B/test-aar-files $B/test-aars $B/test-classes
  ;;
aapt)
  # com.ixletix.android.dieastereggview: DIEasterEggView reads its own package's R
  res=(); pkgs=(com.ixletix.android.dieastereggview); assets=()
  if [ -d src/main/assets ]; then assets+=(-A src/main/assets); fi
  for d in $B/aars/*/; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  done
  mkdir -p $B/generated-sources/r
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M $B/merged/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I $B/android-framework.jar \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
    -J $B/generated-sources/r -F $B/resources.ap_ 2>&1 | { grep -v 'nothing matches overlay' || true; }
  # the app's permission names stand in src/main/java/com/ixletix/Manifest.java: build that copy
  rm -f $B/generated-sources/r/com/ixletix/Manifest.java
  # two libraries' R classes also stand, generated long ago, in src/main/java: the pom leaves those
  # out and compiles aapt's copies from r-libs in a compile step of their own
  for r in androidx/work me/dm7/barcodescanner/zbar; do
    mkdir -p $B/generated-sources/r-libs/$r
    mv $B/generated-sources/r/$r/R.java $B/generated-sources/r-libs/$r/R.java
  done
  test -s $B/resources.ap_
  ;;
esac
