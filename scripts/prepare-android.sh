#!/usr/bin/env bash
# generate-sources step: unpacks target/aar/*.aar into target/classes, runs aapt into target/resources.ap_ and R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
STAMP=$T/android-prepared.stamp
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
APP_R=$T/generated-sources/r/${APP_PKG//.//}/R.java

if [ -f "$STAMP" ] && [ -f "$APP_R" ] && [ -f $T/resources.ap_ ] &&
   [ -z "$(find pom.xml scripts src/main $T/aar -path src/main/java -prune -o -newer "$STAMP" -print -quit)" ]; then
  exit 0
fi

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
  (apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip) >/dev/null ||
    { echo "prepare-android: cannot install aapt android-framework-res unzip (needs root + apt)" >&2; exit 1; }
fi

rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/generated-sources/r $T/classes
RES=(-S src/main/res)          # first -S wins: app resources override library ones
[ -d src/main/assets ] && RES+=(-A src/main/assets)
LIB_PKGS=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then
    # library resources that aapt v1 rejects
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
  fi
  LIB_PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_

# each library package's R: empty nested classes extending the app's (non-final) ones
TYPES=$(sed -n 's/^ *public static final class \([a-z_]*\) {.*/\1/p' "$APP_R")
sed -i 's/^\( *\)public static final class /\1public static class /' "$APP_R"
for p in "${LIB_PKGS[@]}"; do
  [ "$p" = "$APP_PKG" ] && continue
  f=$T/generated-sources/r/${p//.//}/R.java
  mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$f"
done
touch "$STAMP"
