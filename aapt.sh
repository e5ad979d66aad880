# Unpacks the support AARs and makes R (app, libraries, stubs) with Debian's aapt.
set -e
cd target/aar
res='' pkgs=''
for a in *.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d ../classes
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
pkgs="$pkgs:com.lyrebirdstudio.lyrebirdlibrary:com.lyrebirdstudio.beautylib"
mkdir -p ../generated-sources/r
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -S ../../src/main/res -S ../../stubs/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J ../generated-sources/r -A ../../src/main/assets \
  -F ../resources.ap_ --extra-packages "${pkgs#:}"
