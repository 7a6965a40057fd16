#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs and the apklib that Maven copied to target/libs,
# puts their classes in target/classes, and makes the R sources and the resource apk with aapt.
set -e
T=target
rm -rf $T/aar $T/apklib
mkdir -p $T/aar $T/apklib $T/classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=eclipse:com.viewpagerindicator
for a in $T/libs/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
for a in $T/libs/*.apklib; do unzip -qo "$a" -d $T/apklib; done
# the apklib predates LinearLayout's own protected hasDividerBeforeChildAt, which its private one now clashes with
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' $T/apklib/src/com/viewpagerindicator/IcsLinearLayout.java
res+=(-S $T/apklib/res)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$pkgs"
