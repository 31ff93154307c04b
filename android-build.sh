#!/usr/bin/env bash
# Run by the pom (generate-sources): the Android part of the build that Maven has no plugin for here.
# - unpacks the aars that Maven fetched (target/aar, target/test-aar) and puts their classes on the classpath;
# - compiles src/main/res and the aars' res with aapt2 and links them against Debian's framework-res.apk
#   into target/resources.ap_ and the R classes (target/generated-sources/r), keeping the fixed ids of
#   src/main/stable-ids.txt;
# - writes Robolectric's test_config.properties;
# - builds the audio engine stand-in (stubs/native) and the backend stand-in's https key.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/res $T/generated-sources/r

packages=()
overlays=()
for aar in $T/aar/*.aar $T/test-aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        case "$aar" in
            $T/test-aar/*) dest=$T/test-classes ;;
            *) dest=$T/classes ;;
        esac
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*' >/dev/null
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
        fi
        touch "$dir/.done"
    fi
    case "$aar" in $T/test-aar/*) continue ;; esac
    if [ -f "$dir/res.zip" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        overlays+=(-R "$dir/res.zip")
    fi
done

aapt2 compile --dir src/main/res -o $T/res/app.zip
rm -rf $T/generated-sources/r/*
aapt2 link -o $T/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
    --java $T/generated-sources/r --auto-add-overlay --stable-ids src/main/stable-ids.txt \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "${overlays[@]}" -R $T/res/app.zip
# the app's Manifest class is in the sources (src/main/java/com/pelvevex/karaokefull/Manifest.java)
rm $T/generated-sources/r/com/pelvevex/karaokefull/Manifest.java

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pelvevex.karaokefull
EOF

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/native
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o $T/native/libSuperpoweredExample.so stubs/native/SuperpoweredExample.c -lpthread
[ -f $T/karaoke.jks ] || keytool -genkeypair -keystore $T/karaoke.jks -storetype PKCS12 -storepass changeit -keypass changeit \
    -alias karaoke -keyalg RSA -keysize 2048 -dname CN=karaoke-api.example -validity 3650 \
    -ext SAN=$(sed -n 's/^127.0.0.1 /dns:/p' stubs/hosts | paste -sd,)
