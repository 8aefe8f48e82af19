#!/usr/bin/env bash
# Android build steps Maven lacks, run in generate-sources: unpack the AARs' classes onto the class path,
# compile the AIDL files, link the resources with aapt (R.java and target/resources.ap_) and tell
# Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
GEN=$T/generated-sources/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN" "$T/aar-res" "$T/public-res"
mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-res" "$T/public-res/values"

# 1. AARs: classes.jar (and libs/*.jar) into the class path; res dirs and manifest packages for aapt
res_args=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$T/classes
  case "$name" in androidx.test*) dest=$T/test-classes ;; esac
  work=$T/aar-res/$name
  mkdir -p "$work"
  unzip -qo "$aar" -d "$work"
  for jar in "$work"/classes.jar "$work"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qqo "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: the jar has no META-INF
  done
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    res_args+=(-S "$work/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# 2. AIDL
if [ -d src/main/aidl ]; then
  echo 'parcelable android.os.Bundle;' > "$T/bundle.aidl"
  find src/main/aidl stubs -name '*.aidl' | while read -r f; do
    grep -q '^parcelable' "$f" && continue
    aidl -p"$T/bundle.aidl" -Isrc/main/aidl -Istubs -o"$GEN" "$f"
  done
fi

# 3. Resources. Every resource that common R names keeps common R's id: a first pass lists what res
# defines, and public.xml pins each of those names to its id in common R for the second pass.
extra=$(IFS=:; echo "${packages[*]:-}")
link() {
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "$@" "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_"
}
link
R=$GEN/com/samsung/android/weather/R.java
awk '
  FNR == 1 { file++ }
  /public static final class/ { type = $5 }
  /public static final int [a-zA-Z0-9_]+ *= *[0-9a-fx]+;/ {
    split($0, p, "="); n = p[1]; sub(/.*int /, "", n); gsub(/ /, "", n)
    v = p[2]; gsub(/[ ;]/, "", v)
    if (type == "styleable") next
    if (file == 1) have[type "/" n] = 1
    else if (have[type "/" n]) printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, n, v
  }' "$R" src/main/java/com/samsung/android/weather/common/R.java > "$T/public.lines"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat "$T/public.lines"; echo '</resources>'; } \
  > "$T/public-res/values/public.xml"
link -S "$T/public-res"
# a <permission> in the manifest makes aapt write its own Manifest.java beside the committed one
rm -f "$GEN/com/samsung/android/weather/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
